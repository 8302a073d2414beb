/*
 * Maps each setting command to reflective handles on the public fields of DeviceParamInfo that
 * hold its state. The static block builds every handle once, when the class loads. Callers look a
 * command up with of, or walk every command in registration order with all. They then read or
 * write the int value and store the label and option arrays through the handles, so no caller
 * needs a switch over commands. Field names are resolved at class load, so a misspelled or missing
 * field stops class initialisation instead of failing at the first read.
 */
package com.dalterex.app.core.modules.camera.service;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Where each setting command keeps its state in {@link DeviceParamInfo}: the int field with the
 * current value (an index into the options, or 0/1 for a switch), and the fields with its labels
 * and option values when it has them. The sender writes the value through it, the NVT settings
 * parser fills all three from the camera's replies.
 */
public final class DeviceParamFields {
    /**
     * Only add writes to this map, and only the static block calls add, so the map does not change
     * after class initialisation. LinkedHashMap keeps the order of the add calls, so all() yields
     * the switches first and then the choosers. A second add for the same command would replace
     * the entry but keep its first position.
     */
    private static final Map<AbsApi, DeviceParamFields> BY_API = new LinkedHashMap<>();

    static {
        // switches (value 0/1)
        add(AbsApi.Config_Voice_Microphone, "voiceMicrophone", null, null);
        // This entry shares the voiceMicrophone field with Config_Voice_Microphone, so a value
        // written through either command is the value both of them read.
        add(AbsApi.Config_Voice_Microphone_Setting, "voiceMicrophone", null, null);
        // A switch can still have an options field. Here labels is null but options is set, so
        // hasOptions() is true, setOptions stores values and setLabels stores nothing.
        add(AbsApi.Config_Video_WideDynamic, "wdrSwitch", null, "wdrSwitchOptions");
        add(AbsApi.Config_Video_MotionCheck, "motionCheck", null, null);
        add(AbsApi.Config_Video_AutoRecord, "autoRecord", null, null);
        add(AbsApi.Config_Parking_TimeLapseSwitch, "timelapseRecMode", null, null);
        add(AbsApi.Config_Video_Watermark, "videoOsd", null, null);
        add(AbsApi.Config_Video_Horizontal_MIRROR, "horizontalMirrorMode", null, null);
        add(AbsApi.Config_Video_Vertical_FLIP, "verticalMirrorMode", null, null);
        add(AbsApi.Config_Video_ALL_MIRROR, "allMirrorMode", null, null);
        add(AbsApi.Config_Voice_Tone, "toneSwitch", null, null);
        add(AbsApi.Config_Tilt_Snapshot, "tiltSnapshootSwitch", null, null);
        add(AbsApi.Config_Power_Save, "powerSaveSwitch", null, null);
        add(AbsApi.Config_Video_OSD_Speed, "osdSpeed", null, null);
        add(AbsApi.Config_Parking_Guard, "parkProtect", null, null);
        add(AbsApi.Config_Anti_Protect, "antiProtect", null, null);
        add(AbsApi.Config_Voice_StartUp, "startupVoiceSwitch", null, null);
        add(AbsApi.Config_Voice_PowerOff, "powerOffVoiceSwitch", null, null);
        add(AbsApi.Config_ALARM_LDWS, "ldwsSwitch", null, null);
        add(AbsApi.Config_ALARM_FCWS, "fcwsSwitch", null, null);
        add(AbsApi.Config_ALARM_DMS, "dmsSwitch", null, null);
        add(AbsApi.Config_Emotion_Tip, "emotionTip", null, null);
        add(AbsApi.Config_EDog_Voice, "edogSwitch", null, null);
        add(AbsApi.Config_Voice_Speaker_Switch, "voiceSpeakerSwitch", null, null);
        add(AbsApi.Config_Voice_Ctrl_Switch, "voiceCtrlSwitch", null, null);
        add(AbsApi.Config_ALARM_ADAS, "adasSwitch", null, null);
        add(AbsApi.Config_Rear_Mirror, "rearMirror", null, null);
        add(AbsApi.Config_HeadLight_Alert, "headLightAlert", null, null);
        add(AbsApi.Config_Format_Alert, "formatAlert", null, null);
        add(AbsApi.Config_Voice_GpsReady, "gpsReadyVoiceSwitch", null, null);
        add(AbsApi.Config_Voice_Snapshot_Gesture, "snapshotVoiceGestureSwitch", null, null);
        add(AbsApi.Config_Voice_Snapshot_Gsensor, "snapshotVoiceGsensorSwitch", null, null);
        add(AbsApi.Config_Voice_Snapshot_Phone, "snapshotVoicePhoneSwitch", null, null);
        add(AbsApi.Config_Voice_Snapshot_Monitor, "snapshotVoiceMonitorSwitch", null, null);
        add(AbsApi.Config_Gps_SyncTime, "gpsSyncTime", null, null);
        add(AbsApi.Config_Capture_Sequence, "captureSequenceSwitch", null, null);
        add(AbsApi.Config_Capture_AntiShaking, "captureAntiShakingSwitch", null, null);
        add(AbsApi.Config_Phone_SyncDate, "phoneSyncDateSwitch", null, null);
        add(AbsApi.Config_Speed_Snapshot, "speedSnapshotSwitch", null, null);
        add(AbsApi.Config_Preview_Rear_first, "rearFirstPreviewSwitch", null, null);
        add(AbsApi.Config_External_Rec, "externalRecSwitch", null, null);
        add(AbsApi.Config_Vibration_Rec, "vibrationRecSwitch", null, null);
        add(AbsApi.Config_BSD_Voice_Switch, "bsdVoiceSwitch", null, null);
        add(AbsApi.Config_BackCar_Signal_Switch, "backCarSignalSwitch", null, null);
        add(AbsApi.Config_Cycle_Rec, "cycleRecSwitch", null, null);
        add(AbsApi.Config_Status_Led, "statusLedSwitch", null, null);
        add(AbsApi.Config_Video_OSD_GPS, "osdGps", null, null);
        add(AbsApi.Config_Emr_Rec_Lock, "emrRecLockSwitch", null, null);
        add(AbsApi.Config_Logo_OSD, "logoOSDSwitch", null, null);
        add(AbsApi.Config_Pre_Rec, "preRecSwitch", null, null);
        add(AbsApi.Config_Delay_Rec, "delayRecSwitch", null, null);
        add(AbsApi.Config_Double_Cam_Rec, "doubleCamRec", null, null);
        add(AbsApi.Config_Live_OSD, "displayLiveOSD", null, null);
        add(AbsApi.Config_Photo_OSD, "photoOsd", null, null);
        add(AbsApi.Config_Power_Supply_Mode, "powerSupplyMode", null, null);
        // choosers (value = index into the options)
        add(AbsApi.Config_Video_ENC, "videoEncode", "videoEncodeLabels", "videoEncodeOptions");
        add(AbsApi.Config_Snapshot_SensorLevel, "gSensor", "gSensorLabels", "gSensorOptions");
        add(AbsApi.Config_Parking_Sensor, "parkingSensor", "parkingSensorLabels", "parkingSensorOptions");
        add(AbsApi.Config_Snapshot_ImageQuality, "captureQuality", "captureQualityLabels", "captureQualityOptions");
        add(AbsApi.Config_Video_FileDuration, "recordFileDuration", "recordFileDurationLabels", "recordFileDurationOptions");
        // The options field name here is singular. field() must find exactly this public name in
        // DeviceParamInfo, or class loading fails.
        add(AbsApi.Config_Parking_DurationLimit, "timelapseRecDuration", "timelapseRecDurationLabels", "timelapseRecDurationOption");
        add(AbsApi.Config_ANTI_FLICKER, "antiFlicker", "antiFlickerLabels", "antiFlickerOptions");
        add(AbsApi.Config_Voice_SpeakerLevel, "voiceSpeaker", "voiceSpeakerLabels", "voiceSpeakerOptions");
        add(AbsApi.Config_Video_Exposure, "movieExposure", "movieExposureLabels", "movieExposureOptions");
        add(AbsApi.Config_Parking_RecFrame, "timelapseRecFrameRate", "timelapseRecFrameRateLabels", "timelapseRecFrameRateOptions");
        // There are labels here but no options field, so getOptions returns null and the stored
        // index is itself the value.
        add(AbsApi.Config_Format_Type, "formateType", "formateTypeLabels", null);
        add(AbsApi.Config_Device_WorkMode, "devWorkMode", "devWorkModeLabels", "devWorkModeOptions");
        add(AbsApi.Config_Mic_Sensitivity, "micSensitivity", "micSensitivityLabels", null);
        add(AbsApi.Config_Device_ScreenLight, "screenLight", "screenLightLabels", "screenLightOptions");
        add(AbsApi.Config_Device_ScreenSaverDuration, "autoScreenSaverDuration", "autoScreenSaverDurationLabels", "autoScreenSaverDurationOptions");
        add(AbsApi.Config_PowerOff_Delay, "autoPowerOffDuration", "autoPowerOffDurationLabels", "autoPowerOffDurationOptions");
        add(AbsApi.Config_TV_Mode, "displayMode", "displayModeLabels", null);
        add(AbsApi.Config_Snapshot_ImageSize, "captureResolution", "captureResolutionLabels", "captureResolutionOptions");
        add(AbsApi.Config_Parking_Mode, "parkMode", "parkModeLabels", "parkModeOptions");
        add(AbsApi.Config_Video_Watermark_Items, "videoOsdItem", "videoOsdItemLabels", "videoOsdItemOptions");
        add(AbsApi.Config_Gesture_Sensor, "gestureSensor", "gestureSensorLabels", null);
        add(AbsApi.Config_UNIT_SPEED, "speedUnit", "speedUnitLabels", null);
        add(AbsApi.Config_Format_TimeDuration, "formateTimeDuration", "formateTimeDurationLabels", null);
        add(AbsApi.Basic_Device_SetTheme, "theme", "themeLabels", null);
        add(AbsApi.Config_ALARM_ADAS_ITEMS, "adasItem", "adasItemLabels", null);
        add(AbsApi.Config_Volgate_level_items, "voltageIndex", "voltageLabels", "voltageOptions");
        add(AbsApi.Basic_Device_SetLanguage, "language", "languageLabels", "languageOptions");
        add(AbsApi.Config_Driving_Fatigue, "drivingFatigueDuration", "drivingFatigueDurationLabels", null);
        add(AbsApi.Basic_Device_SetTimeZone, "timeZone", "timeZoneLabels", null);
        add(AbsApi.Config_Video_FileFormat, "videoFileFormat", "videoFileFormatLabels", null);
        add(AbsApi.Basic_Device_SetTimeFormat, "timeFormat", "timeFormatLabels", null);
        add(AbsApi.Config_Capture_Exposure, "captureExposure", "captureExposureLabels", null);
        add(AbsApi.Config_Capture_Sharpness, "captureSharpness", "captureSharpnessLabels", null);
        add(AbsApi.Config_Capture_ISO, "captureISO", "captureISOLabels", null);
        add(AbsApi.Config_Capture_OSD, "captureOSDItem", "captureOSDItemLabels", null);
        add(AbsApi.Config_Capture_WhiteBalance, "captureWhiteBalance", "captureWhiteBalanceLabels", null);
        add(AbsApi.Config_Motion_Detect, "motionDetect", "motionDetectLabels", null);
        add(AbsApi.Config_Slow_Motion_Play, "slowMotionPlay", "slowMotionPlayLabels", null);
        add(AbsApi.Config_Screen_Saver_Mode, "screenSaverMode", "screenSaverModeLabels", null);
        add(AbsApi.Config_Hour_Clock, "hourClock", "hourClockLabels", null);
        add(AbsApi.Config_Video_Bitrate, "bitRate", "bitRateLabels", null);
        add(AbsApi.Config_Video_Color, "videoColor", "videoColorLabels", null);
        add(AbsApi.Config_BSD_Item, "bsd", "bsdLabels", null);
        add(AbsApi.Config_BSD_Voice_Mode, "bsdVoiceMode", "bsdVoiceModeLabels", null);
        add(AbsApi.Config_HUD_Mode, "hudMode", "hudModeLabels", null);
        add(AbsApi.Config_Capture_Delay, "captureDelay", "captureDelayLabels", null);
        add(AbsApi.Config_Screen_Saver_Sec, "autoScreenSaverSecDuration", "autoScreenSaverSecDurationLabels", null);
    }

    /**
     * Public, so code walking all() can tell which command each entry belongs to.
     */
    public final AbsApi api;
    /**
     * Never null, because the constructor resolves it without a null check. The labels and options
     * handles below stay null when no name is given; get then returns null and set ignores writes.
     */
    private final Field value;
    private final Field labels;
    private final Field options;

    /**
     * Each name is resolved immediately, so an error in the table shows up while the static block
     * runs, not at the first use.
     */
    private DeviceParamFields(AbsApi api, String value, String labels, String options) {
        this.api = api;
        this.value = field(value);
        this.labels = labels == null ? null : field(labels);
        this.options = options == null ? null : field(options);
    }

    /**
     * Builds and registers one entry. Resolving its fields can throw, which aborts the whole
     * static block.
     */
    private static void add(AbsApi api, String value, String labels, String options) {
        BY_API.put(api, new DeviceParamFields(api, value, labels, options));
    }

    /**
     * Class.getField finds only public fields, inherited ones included. A failure here inside the
     * static initializer surfaces as ExceptionInInitializerError on first use of this class, and
     * as NoClassDefFoundError on later uses.
     */
    private static Field field(String name) {
        try {
            return DeviceParamInfo.class.getField(name);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("DeviceParamInfo has no field " + name, e);
        }
    }

    /** The fields of a setting command, or null for a command that holds no setting. */
    public static DeviceParamFields of(AbsApi api) {
        // Returns null for any command that has no add call in the static block, including a null
        // argument.
        return BY_API.get(api);
    }

    public static Collection<DeviceParamFields> all() {
        // Returns the map's live values view, not a copy, and iterates in registration order.
        return BY_API.values();
    }

    /**
     * Field.getInt also widens byte, short and char fields; any other field type throws
     * IllegalArgumentException, and a null params throws NullPointerException. The checked
     * IllegalAccessException is wrapped so callers need not declare it.
     */
    public int getValue(DeviceParamInfo params) {
        try {
            return value.getInt(params);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * No range check is made. An index past the end of the options array is stored as given.
     */
    public void setValue(DeviceParamInfo params, int newValue) {
        try {
            value.setInt(params, newValue);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The option values the camera takes, or null (then the index itself is the value). */
    public String[] getOptions(DeviceParamInfo params) {
        // Returns null when there is no options field, and also when the field exists but nothing
        // has been stored yet. A field that is not a String[] fails the cast with
        // ClassCastException.
        return (String[]) get(options, params);
    }

    /**
     * Reports only that an options field exists, not that it is filled, so getOptions may still
     * return null.
     */
    public boolean hasOptions() {
        return options != null;
    }

    /** Stores the option values; a setting without an options field keeps none. */
    public void setOptions(DeviceParamInfo params, String[] newOptions) {
        set(options, params, newOptions);
    }

    /** Stores the display labels; a switch has no labels field and keeps none. */
    public void setLabels(DeviceParamInfo params, String[] newLabels) {
        set(labels, params, newLabels);
    }

    /**
     * A null handle short-circuits to null without reflection. This is what lets switches answer
     * "no options".
     */
    private static Object get(Field f, DeviceParamInfo params) {
        try {
            return f == null ? null : f.get(params);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A missing handle makes the write a silent no-op, so callers can store labels and options for
     * every command without checking the kind first.
     */
    private static void set(Field f, DeviceParamInfo params, Object v) {
        if (f == null) {
            return;
        }
        try {
            f.set(params, v);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
