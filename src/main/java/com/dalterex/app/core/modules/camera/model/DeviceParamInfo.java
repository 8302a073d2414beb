/*
 * Collects every setting a connected camera reports into parallel fields. An int holds the current
 * index or switch state, an optional Options array holds the values sent to the camera and an
 * optional Labels array holds the on-screen text, both read with the same index. The settings
 * router fills these fields, options before values. The static indexOf turns a reported value into
 * the index kept in the int field. getCamCount and isViewedFront combine the camera-count choices
 * with Device.camCount and the current camera index.
 */
package com.dalterex.app.core.modules.camera.model;

import generalplus.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;
import java.util.List;

/**
 * The settings a camera reports and their choices. An int setting is -1 while the camera has not
 * reported it (its row stays hidden); a switch is 0 off / 1 on, and 255 marks a row the camera
 * shows disabled. For a choice, {@code x} is the index of the current value in {@code xOptions}
 * (the values the camera takes) and {@code xLabels} (what the screen shows).
 */
public class DeviceParamInfo {
    /** devWorkMode values. */
    public static final int CAR_WORK_MODE = 0;
    public static final int MOTO_WORK_MODE = 1;

    public int adasItem = -1;
    public String[] adasItemLabels;
    public int adasSwitch = -1;
    public int allMirrorMode = -1;
    public int antiFlicker = -1;
    public String[] antiFlickerLabels;
    public String[] antiFlickerOptions;
    public int antiProtect = -1;
    public int autoPowerOffDuration = -1;
    public String[] autoPowerOffDurationLabels;
    public String[] autoPowerOffDurationOptions;
    public int autoRecord = -1;
    public int autoScreenSaverDuration = -1;
    public String[] autoScreenSaverDurationLabels;
    public String[] autoScreenSaverDurationOptions;
    public int autoScreenSaverSecDuration = -1;
    public String[] autoScreenSaverSecDurationLabels;
    public int backCarSignalSwitch = -1;
    public int bitRate = -1;
    public String[] bitRateLabels;
    public int bsd = -1;
    public String[] bsdLabels;
    public int bsdVoiceMode = -1;
    public String[] bsdVoiceModeLabels;
    public int bsdVoiceSwitch = -1;
    public boolean camNeedSwitchByPlugin;
    public int camNumHistoryIndex = -1;
    /**
     * Index into camNumOptions of the camera being previewed; isViewedFront counts both -1 and 0
     * as front.
     */
    public int camNumIndex = -1;
    /**
     * Its length is one of the two counts getCamCount and Device.isMultiCam compare; null counts
     * as 0.
     */
    public String[] camNumOptions;
    /**
     * Starts with three slots, all true; reading index 3 or higher throws
     * ArrayIndexOutOfBoundsException unless a larger array has been assigned.
     */
    public boolean[] camOnlineOptions = new boolean[]{true, true, true};
    public String[] camPreviewParams;
    public int captureAntiShakingSwitch = -1;
    public int captureDelay = -1;
    public String[] captureDelayLabels;
    public int captureExposure = -1;
    public String[] captureExposureLabels;
    public int captureISO = -1;
    public String[] captureISOLabels;
    public int captureOSDItem = -1;
    public String[] captureOSDItemLabels;
    public int captureQuality = -1;
    public String[] captureQualityLabels;
    public String[] captureQualityOptions;
    public int captureResolution = -1;
    public String[] captureResolutionLabels;
    public String[] captureResolutionOptions;
    public int captureSequenceSwitch = -1;
    public int captureSharpness = -1;
    public String[] captureSharpnessLabels;
    public int captureWhiteBalance = -1;
    public String[] captureWhiteBalanceLabels;
    public int cycleRecSwitch = -1;
    public int delayRecSwitch = -1;
    public int devWorkMode = -1;
    public String[] devWorkModeLabels;
    public String[] devWorkModeOptions;
    public int displayLiveOSD = -1;
    public int displayMode = -1;
    public String[] displayModeLabels;
    public int dmsSwitch = -1;
    public int doubleCamRec = -1;
    public int drivingFatigueDuration = -1;
    public String[] drivingFatigueDurationLabels;
    public int edogSwitch = -1;
    public int emotionTip = -1;
    public int emrRecLockSwitch = -1;
    public int externalRecSwitch = -1;
    public int fcwsSwitch = -1;
    public int formatAlert = -1;
    public int formateTimeDuration = -1;
    public String[] formateTimeDurationLabels;
    public int formateType = -1;
    public String[] formateTypeLabels;
    public int gSensor = -1;
    public String[] gSensorLabels;
    public String[] gSensorOptions;
    public int gestureSensor = -1;
    public String[] gestureSensorLabels;
    public int gpsReadyVoiceSwitch = -1;
    public int gpsSyncTime = -1;
    public int headLightAlert = -1;
    public int horizontalMirrorMode = -1;
    public int hourClock = -1;
    public String[] hourClockLabels;
    public int hudMode = -1;
    public String[] hudModeLabels;
    public String iccid;
    public String imei;
    public boolean isCanCopy;
    public boolean isHasEmmc;
    public int language = -1;
    public String[] languageLabels;
    public String[] languageOptions;
    public int ldwsSwitch = -1;
    public String[] liveModeRecOptions;
    public String[] liveModeSnapshotOptions;
    public int logoOSDSwitch = -1;
    public int micSensitivity = -1;
    public String[] micSensitivityLabels;
    public int motionCheck = -1;
    public int motionDetect = -1;
    public String[] motionDetectLabels;
    public int movieExposure = -1;
    public String[] movieExposureLabels;
    public String[] movieExposureOptions;
    public boolean needRebootWifi;
    public int osdGps = -1;
    public int osdSpeed = -1;
    public int parkMode = -1;
    public String[] parkModeLabels;
    public String[] parkModeOptions;
    public int parkProtect = -1;
    public int parkingSensor = -1;
    public String[] parkingSensorLabels;
    public String[] parkingSensorOptions;
    public int phoneSyncDateSwitch = -1;
    public int photoOsd = -1;
    public int powerOffVoiceSwitch = -1;
    public int powerSaveSwitch = -1;
    public int powerSupplyMode = -1;
    public int preRecSwitch = -1;
    public int rearFirstPreviewSwitch = -1;
    public int rearMirror = -1;
    public int recordFileDuration = -1;
    public String[] recordFileDurationLabels;
    public String[] recordFileDurationOptions;
    public int screenLight = -1;
    public String[] screenLightLabels;
    public String[] screenLightOptions;
    public int screenSaverMode = -1;
    public String[] screenSaverModeLabels;
    /**
     * Unlike the int settings these sizes have no -1 marker, so a size that was never reported
     * reads as 0.
     */
    public long sdFree;
    public long sdUsed;
    /**
     * Starts at 0 rather than -1, so before the camera reports, this looks like index 0 and does
     * not read as unreported.
     */
    public int sdcard = 0;
    public String[] sdcardLabels;
    public String[] sdcardOptions;
    public int slowMotionPlay = -1;
    public String[] slowMotionPlayLabels;
    public int snapshotVoiceGestureSwitch = -1;
    public int snapshotVoiceGsensorSwitch = -1;
    public int snapshotVoiceMonitorSwitch = -1;
    public int snapshotVoicePhoneSwitch = -1;
    public int speedSnapshotSwitch = -1;
    public int speedUnit = -1;
    public String[] speedUnitLabels;
    public String[] speedUnitOptions;
    public int startupVoiceSwitch = -1;
    public int statusLedSwitch = -1;
    /**
     * Null until reported; hasMultiStorage treats null and a single entry alike.
     */
    public List<DeviceSdCard> storageList;
    public int theme = -1;
    public String[] themeLabels;
    public int tiltSnapshootSwitch = -1;
    public int timeFormat = -1;
    public String[] timeFormatLabels;
    public int timeZone = -1;
    public String[] timeZoneLabels;
    public int timelapseRecDuration = -1;
    public String[] timelapseRecDurationLabels;
    public String[] timelapseRecDurationOption;
    public int timelapseRecFrameRate = -1;
    public String[] timelapseRecFrameRateLabels;
    public String[] timelapseRecFrameRateOptions;
    public int timelapseRecMode = -1;
    public int toneSwitch = -1;
    public int verticalMirrorMode = -1;
    public int vibrationRecSwitch = -1;
    public int videoColor = -1;
    public String[] videoColorLabels;
    public int videoEncode = -1;
    public String[] videoEncodeLabels;
    public String[] videoEncodeOptions;
    public int videoFileFormat = -1;
    public String[] videoFileFormatLabels;
    /**
     * The current resolution is kept as an object, not as an index; it stays null until reported,
     * as do the rear and third-camera ones below.
     */
    public RecordResolutionInfo videoGraphicQC;
    public String[] videoGraphicQCLabels;
    /**
     * Choices for videoGraphicQC as objects; their on-screen text is the separate
     * videoGraphicQCLabels array.
     */
    public List<RecordResolutionInfo> videoGraphicQCOptions;
    public int videoOsd = -1;
    public int videoOsdItem = -1;
    public String[] videoOsdItemLabels;
    public String[] videoOsdItemOptions;
    public RecordResolutionInfo videoRearGraphicQC;
    public RecordResolutionInfo videoThirdGraphicQC;
    public int voiceCtrlSwitch = -1;
    public int voiceMicrophone = -1;
    public int voiceSpeaker = -1;
    public String[] voiceSpeakerLabels;
    public String[] voiceSpeakerOptions;
    public int voiceSpeakerSwitch = -1;
    /**
     * A float with no -1 marker, so it reads 0 until set; the choice itself is voltageIndex.
     */
    public float voltage;
    public int voltageIndex = -1;
    public String[] voltageLabels;
    public String[] voltageOptions;
    public int wdrSwitch = -1;
    public String[] wdrSwitchOptions;
    public ArrayList<GPXMLParse.GPXMLCategory> xmlGategory;

    /** Number of cameras: the larger of the camera choices reported and the device's count, at least 1. */
    public int getCamCount(Device device) {
        // Takes the larger of the two sources, at least 1: options {"1","2"} with device.camCount
        // 3 gives 3; null options with a null device or camCount 0 gives 1.
        int n = camNumOptions == null ? 0 : camNumOptions.length;
        if (device != null && device.camCount > n) {
            n = device.camCount;
        }
        return Math.max(n, 1);
    }

    /** More than one storage (e.g. SD card and eMMC). */
    public boolean hasMultiStorage() {
        // Null or a single entry both give false.
        return storageList != null && storageList.size() > 1;
    }

    /** The preview shows the front camera. */
    public boolean isViewedFront() {
        // -1 (not reported) counts as front too, so the front camera is assumed until an index
        // arrives.
        return camNumIndex <= 0;
    }

    /** Index of {@code value} in {@code options}, or -1. */
    public static int indexOf(String[] options, String value) {
        // A null array or value gives -1, the same "not reported" marker the int settings use.
        if (options == null || value == null) {
            return -1;
        }
        for (int i = 0; i < options.length; i++) {
            // Case-sensitive exact match; null entries never match, and with duplicate entries the
            // first one wins.
            if (value.equals(options[i])) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOf(String[] options, int value) {
        // Compares decimal text: options {"1","3","5"} with value 3 gives 1, but an entry written
        // "03" would not match.
        return indexOf(options, String.valueOf(value));
    }

    /** One recording resolution the camera offers. */
    public static class RecordResolutionInfo {
        public int index;
        public String name;
        public String format;
        public String fps;
        public String frameRate;
        public String audioSample;
        public int width;
        public int height;
        public int value;
    }
}
