/*
 * Builds the table of settings a Jieli camera is driven by and feeds it into the device. The
 * constructor fills settingsMap in a fixed order and resets the shared hideMenuTopic set for this
 * device. loadCapability and refreshLabels then copy the option and label arrays of the
 * list-valued settings into the device parameters. loadItems asks the camera for each visible
 * setting in turn through RecordingSession.sendCommand and lets the session's handler store the
 * answers.
 */
package app.camera.router.capability;

import app.camera.router.DeviceModeConfig;
import app.camera.router.RecordingSession;
import app.cmd.json.JlCmdInfo;
import app.cmd.json.NotifyMessage;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import lib.base.util.Logger;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a Jieli camera offers in its settings screen and how its CTP topics are named.
 * <p>
 * settingsMap lists the settings, keyed by AbsApi name (as the senders name them); each entry holds
 * the topic ({@code command}), the parameter carrying the value ({@code cmd}) and, where the camera
 * reports raw values, the values in screen order ({@code options}/{@code labels}).
 * topicMap holds the topics a camera names differently (app name to camera name); JlCmdInfo
 * applies it to every command. hideMenuTopic lists the topics whose setting is hidden; their
 * notifications change nothing (CmdStateUpdater).
 */
public class Capability {
    public static final String TAG = "JlCapability";

    /** Topics of hidden settings; shared, set by the capability built last. */
    public static Collection<String> hideMenuTopic = new HashSet<>();

    /** uuid of the device this capability was built for (CapabilityFactory's cache key). */
    public String uuid;
    public Map<String, CommandEntry> topicMap = new LinkedHashMap<>();
    /**
     * Insertion order is kept, and it is the order in which loadItems queries the camera.
     */
    public Map<String, CommandEntry> settingsMap = new LinkedHashMap<>();

    public Capability(Device device) {
        uuid = device.devUuid;
        // Settings are filled before the hidden set is touched. Because the set is static,
        // building any capability replaces the hidden topics of the one built before.
        initSettings();
        hideMenuTopic.clear();
        // Wide dynamic range only where the device mode offers it (DeviceModeConfig).
        if (!DeviceModeConfig.create(device).wdrEnabled) {
            hideMenuTopic.add("VIDEO_WDR");
        }
    }

    /**
     * Returns the base class even when called through a subclass that declares no create of its
     * own.
     */
    public static Capability create(Device device) {
        return new Capability(device);
    }

    /** The settings by AbsApi name: topic, value parameter and options, as CmdStateUpdater reads them. */
    private void initSettings() {
        // Only these three settings carry raw value lists. The rest pass null, so CmdSender takes
        // their options from the device's own fields.
        addSetting(AbsApi.Config_Video_FileDuration, "VIDEO_LOOP", "cyc", new String[]{"0", "3", "5", "10"});
        addSetting(AbsApi.Config_ANTI_FLICKER, "LIGHT_FRE", "fre", new String[]{"50", "60"});
        addSetting(AbsApi.Config_Parking_RecFrame, "LAPSE_REC", "gap", new String[]{"0", "100", "200", "500"});
        addSetting(AbsApi.Config_Video_Exposure, "VIDEO_EXP", "exp", null);
        addSetting(AbsApi.Config_Voice_Tone, "KEY_VOICE", "kvo", null);
        addSetting(AbsApi.Config_Voice_Microphone, "VIDEO_MIC", "mic", null);
        addSetting(AbsApi.Config_Video_Watermark, "VIDEO_DATE", "dat", null);
        // Parameter names may repeat across topics (dat here, par below) because entries are keyed
        // by AbsApi name.
        addSetting(AbsApi.Config_Photo_OSD, "PHOTO_DATE", "dat", null);
        addSetting(AbsApi.Config_Double_Cam_Rec, "DOUBLE_VIDEO", "two", null);
        addSetting(AbsApi.Config_Video_WideDynamic, "VIDEO_WDR", "wdr", null);
        addSetting(AbsApi.Config_Video_MotionCheck, "MOVE_CHECK", "mot", null);
        addSetting(AbsApi.Config_Snapshot_SensorLevel, "GRA_SEN", "gra", null);
        addSetting(AbsApi.Config_Parking_Guard, "VIDEO_PAR_CAR", "par", null);
        addSetting(AbsApi.Config_Snapshot_ImageSize, "PHOTO_RESO", "res", null);
        addSetting(AbsApi.Config_Snapshot_ImageQuality, "PHOTO_QUALITY", "qua", null);
        addSetting(AbsApi.Config_Anti_Protect, "ANTI_TREMOR", "sok", null);
        addSetting(AbsApi.Config_TV_Mode, "TV_MODE", "tvm", null);
        addSetting(AbsApi.Config_Voice_StartUp, "BOARD_VOICE", "bvo", null);
        addSetting(AbsApi.Config_PowerOff_Delay, "AUTO_SHUTDOWN", "aff", null);
        addSetting(AbsApi.Config_Device_ScreenSaverDuration, "SCREEN_PRO", "pro", null);
        addSetting(AbsApi.Config_Parking_Sensor, "VIDEO_PAR_VSIX", "par", null);
        addSetting(AbsApi.Config_Parking_DurationLimit, "MONITOR_TIME", "gaplen", null);
        addSetting(AbsApi.Config_Volgate_level_items, "VOLTAGE_PRO", "vpr", null);
        addSetting(AbsApi.Config_EDog_Voice, "EDOG_VOICE", "evo", null);
        addSetting(AbsApi.Config_EDog_Switch, "VIDEO_EDOG", "edog", null);
        addSetting(AbsApi.Config_ALARM_DMS, "VIDEO_RDER", "rder", null);
        addSetting(AbsApi.Config_Gps_SyncTime, "VIDEO_SYNC", "statesync", null);
    }

    private void addSetting(AbsApi api, String topic, String param, String[] options) {
        // Labels are derived once, here, from the topic and the options.
        settingsMap.put(api.name(), new CommandEntry(topic, param, options, labelsOf(topic, options)));
    }

    /** Copies the value lists of the settings into the device parameters. */
    public void loadCapability(Device device) {
        DeviceParamInfo params = device.params;
        // The arrays are assigned by reference. Settings added without options, here the
        // screen-saver, duration-limit and voltage ones, set null.
        params.recordFileDurationOptions = optionsOf(AbsApi.Config_Video_FileDuration);
        params.antiFlickerOptions = optionsOf(AbsApi.Config_ANTI_FLICKER);
        params.timelapseRecFrameRateOptions = optionsOf(AbsApi.Config_Parking_RecFrame);
        params.autoScreenSaverDurationOptions = optionsOf(AbsApi.Config_Device_ScreenSaverDuration);
        params.timelapseRecDurationOption = optionsOf(AbsApi.Config_Parking_DurationLimit);
        params.voltageOptions = optionsOf(AbsApi.Config_Volgate_level_items);
    }

    /**
     * Reads every shown setting from the camera; the answers update the device parameters on the
     * way in (CmdStateUpdater). The result is the last failure, or success when all answered.
     */
    public ApiResult loadItems(Device device) {
        ApiResult result = new ApiResult();
        // Each request blocks for up to the session's reply timeout, so with 27 settings the worst
        // case is about 81 s. This must not run on the session's reader thread.
        for (CommandEntry entry : settingsMap.values()) {
            // Hidden settings are matched by topic and never queried.
            if (hideMenuTopic.contains(entry.command)) {
                continue;
            }
            NotifyMessage answer = RecordingSession.getInstance().sendCommand(JlCmdInfo.createRequest(entry.command));
            if (!answer.isSuccess()) {
                Logger.warn(TAG, "load " + entry.command + " failed: " + answer.code);
                // A later failure replaces an earlier one, and successes leave result unchanged.
                result = answer;
            }
        }
        // The device is set on whichever object is returned, a failed answer included.
        result.device = device;
        return result;
    }

    /** Copies the labels of the settings into the device parameters. */
    public void refreshLabels(Device device) {
        DeviceParamInfo params = device.params;
        // Settings without options give null labels.
        params.recordFileDurationLabels = labelsOf(AbsApi.Config_Video_FileDuration);
        params.antiFlickerLabels = labelsOf(AbsApi.Config_ANTI_FLICKER);
        params.timelapseRecFrameRateLabels = labelsOf(AbsApi.Config_Parking_RecFrame);
        params.autoScreenSaverDurationLabels = labelsOf(AbsApi.Config_Device_ScreenSaverDuration);
        params.timelapseRecDurationLabels = labelsOf(AbsApi.Config_Parking_DurationLimit);
        params.voltageLabels = labelsOf(AbsApi.Config_Volgate_level_items);
    }

    private String[] optionsOf(AbsApi api) {
        CommandEntry entry = settingsMap.get(api.name());
        return entry == null ? null : entry.options;
    }

    private String[] labelsOf(AbsApi api) {
        CommandEntry entry = settingsMap.get(api.name());
        return entry == null ? null : entry.labels;
    }

    /** Screen labels for raw values: "0" is Off, the rest carry the unit of the topic. */
    private static String[] labelsOf(String topic, String[] options) {
        // A setting with null options has no label list either.
        if (options == null) {
            return null;
        }
        String unit;
        switch (topic) {
            case "VIDEO_LOOP":
                unit = " min";
                break;
            case "LIGHT_FRE":
                unit = " Hz";
                break;
            case "LAPSE_REC":
                unit = " ms";
                break;
            default:
                unit = "";
                break;
        }
        String[] labels = new String[options.length];
        for (int i = 0; i < options.length; i++) {
            // VIDEO_LOOP {"0","3","5","10"} gives {"Off","3 min","5 min","10 min"}, and LIGHT_FRE
            // {"50","60"} gives {"50 Hz","60 Hz"}; other topics get no unit.
            labels[i] = "0".equals(options[i]) ? "Off" : options[i] + unit;
        }
        return labels;
    }
}
