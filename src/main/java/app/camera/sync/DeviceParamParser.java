/*
 * Fills a device's DeviceParamInfo from two JSON arrays. applyParamOptions stores the allowed
 * values and display labels for each named setting, and applyParamValues stores each setting's
 * current value. For most list-based settings, the current value is turned into a position within
 * the stored options through DeviceParamInfo.indexOf, so the options for a name must be applied
 * before its values for that lookup to have anything to search. Toggles such as mic, osd or wdr
 * are stored as raw integers instead. Both methods write straight into target.params, and names
 * they don't recognise are passed over.
 */
package app.camera.sync;

import cam.sdk.app.core.camera.device.soc.router2.CameraUtils;
import app.util.StringUtils;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state; each call works only on the Device passed in and its params object.
 */
public class DeviceParamParser {
    /**
     * Expects object to be a JSONArray whose entries each carry a name, an index array of option
     * values and an items array of labels; each recognised name overwrites its matching options
     * and labels pair in target.params.
     */
    public void applyParamOptions(Device target, Object object) {
        DeviceParamInfo paramInfo = target.params;

        JSONArray content = (JSONArray) object;
        // A null object ends the call before the loop; casting null to JSONArray does not throw,
        // so the check still takes effect.
        if (object == null) {
            return;
        }

        for (int i = 0; i < content.length(); i++) {
            JSONObject optionObj = content.optJSONObject(i);
            // Array slots that are not JSON objects are skipped rather than ending the loop.
            if (optionObj == null)
                continue;
            String paramName = optionObj.optString("name");
            // Option values come from the index array and labels from the items array, both
            // converted by CameraUtils and matched by position, so paramValues[k] is shown as
            // paramLabels[k].
            String paramValues[] = CameraUtils.toIntStringArray(optionObj.optJSONArray("index"));
            String paramLabels[] = CameraUtils.toStringArray(optionObj.optJSONArray("items"));

            // An entry without any option values leaves whatever options were stored earlier for
            // that name untouched.
            if (null == paramValues || paramValues.length <= 0) {
                continue;
            }

            // applyParamValues stores mic, osd and adas as raw integers, so no options array is
            // ever consulted for them.
            if (paramName.equals("mic") || paramName.equals("osd") || paramName.equals("adas") ) {
                // no option list is kept for these
            } else if (paramName.equals("speaker")) {
                paramInfo.voiceSpeakerOptions = paramValues;
                paramInfo.voiceSpeakerLabels = paramLabels;
            } else if (paramName.equals("rec_resolution")) {
                // Resolution is the only setting kept as objects, each pairing a label with its
                // integer index; for example, values ["0","1"] with labels ["1080P","720P"] give
                // {1080P, 0} and {720P, 1}.
                List<DeviceParamInfo.RecordResolutionInfo> optionList = new ArrayList<>();
                for (int j = 0; j < paramValues.length; j++) {
                    DeviceParamInfo.RecordResolutionInfo resoInfo = new DeviceParamInfo.RecordResolutionInfo();
                    // Labels are read at the same position as values, so the items array must be
                    // at least as long as the index array.
                    resoInfo.name = paramLabels[j];
                    // A value that is not a decimal integer makes Integer.valueOf throw
                    // NumberFormatException, which ends the whole call with earlier names already
                    // applied.
                    resoInfo.index = Integer.valueOf(paramValues[j]);
                    optionList.add(resoInfo);
                }
                // The new list replaces any earlier resolution options outright rather than
                // merging with them.
                paramInfo.videoGraphicQCOptions = optionList;
                paramInfo.videoGraphicQCLabels = paramLabels;
            } else if (paramName.equals("rec_split_duration")) {
                paramInfo.recordFileDurationOptions = paramValues;
                paramInfo.recordFileDurationLabels = paramLabels;
            } else if (paramName.equals("encodec")) {
                paramInfo.videoEncodeOptions = paramValues;
                paramInfo.videoEncodeLabels = paramLabels;
            } else if (paramName.equals("speaker")) {
                paramInfo.voiceSpeakerOptions = paramValues;
                paramInfo.voiceSpeakerLabels = paramLabels;
            } else if (paramName.equals("gsr_sensitivity")) {
                paramInfo.gSensorOptions = paramValues;
                paramInfo.gSensorLabels = paramLabels;
            } else if (paramName.equals("language")) {
                paramInfo.languageOptions = paramValues;
                paramInfo.languageLabels = paramLabels;
            } else if (paramName.equals("timelapse_rate")) {
                paramInfo.timelapseRecFrameRateOptions = paramValues;
                paramInfo.timelapseRecFrameRateLabels = paramLabels;
            }else if (paramName.equals("park_record_time")){
                paramInfo.timelapseRecDurationOption = paramValues;
                paramInfo.timelapseRecDurationLabels = paramLabels;
            }else if (paramName.equals("park_gsr_sensitivity")){
                paramInfo.parkingSensorOptions = paramValues;
                paramInfo.parkingSensorLabels = paramLabels;
            }else if (paramName.equals("light_fre")) {
                paramInfo.antiFlickerOptions = paramValues;
                paramInfo.antiFlickerLabels = paramLabels;
            } else if (paramName.equals("parking_mode")) {
                paramInfo.parkModeOptions = paramValues;
                paramInfo.parkModeLabels = paramLabels;
            } else if (paramName.equals("screen_standby")) {
                paramInfo.autoScreenSaverDurationOptions = paramValues;
                paramInfo.autoScreenSaverDurationLabels = paramLabels;
            } else if (paramName.equals("auto_poweroff")) {
                paramInfo.autoPowerOffDurationOptions = paramValues;
                paramInfo.autoPowerOffDurationLabels = paramLabels;
            }

        }
    }

    /**
     * Expects a JSONArray of entries with a name and a value describing the camera's current
     * settings; each name selects which field in target.params receives the value.
     */
    public void applyParamValues(Device target, Object object) {
        DeviceParamInfo paramInfo = target.params;

        JSONArray content = (JSONArray) object;
        if (object == null) {
            return;
        }

        for (int i = 0; i < content.length(); i++) {
            JSONObject valueObj = content.optJSONObject(i);
            // Each slot is read as an object, and its name decides which branch below handles it.
            String paramName = valueObj.optString("name");

            // Entries with no name are ignored.
            if (StringUtils.isEmpty(paramName))
                continue;

            if (paramName.equals("mic")) {
                // Toggle-style settings store the raw integer, or -1 when value is missing or not
                // numeric.
                paramInfo.voiceMicrophone = valueObj.optInt("value", -1);
            } else if (paramName.equals("osd")) {
                paramInfo.videoOsd = valueObj.optInt("value", -1);
            } else if (paramName.equals("rec_split_duration")) {
                // List-based settings store a position, not the value: the integer is turned into
                // a string and looked up with DeviceParamInfo.indexOf in the options saved by
                // applyParamOptions, so value 3 is searched for as "3".
                paramInfo.recordFileDuration = DeviceParamInfo.indexOf(paramInfo.recordFileDurationOptions,
                        String.valueOf(valueObj.optInt("value", -1)));
            } else if (paramName.equals("speaker")) {
                paramInfo.voiceSpeaker = DeviceParamInfo.indexOf(paramInfo.voiceSpeakerOptions,
                        String.valueOf(valueObj.optInt("value", -1)));
            } else if (paramName.equals("gsr_sensitivity")) {
                paramInfo.gSensor = DeviceParamInfo.indexOf(paramInfo.gSensorOptions,
                        String.valueOf(valueObj.optInt("value", -1)));
            } else if (paramName.equals("rec_resolution")) {
                // Resolution is stored as a fresh RecordResolutionInfo carrying only the raw
                // index; its name is left unset rather than being taken from the stored option
                // list.
                DeviceParamInfo.RecordResolutionInfo targetInfo = new DeviceParamInfo.RecordResolutionInfo();
                targetInfo.index = valueObj.optInt("value", -1);
                paramInfo.videoGraphicQC = targetInfo;
            } else if (paramName.equals("encodec")) {
                paramInfo.videoEncode = DeviceParamInfo.indexOf(paramInfo.videoEncodeOptions,
                        String.valueOf(valueObj.optInt("value", -1)));
            } else if (paramName.equals("language")) {
                paramInfo.language = DeviceParamInfo.indexOf(paramInfo.languageOptions,
                        String.valueOf(valueObj.optInt("value", -1)));
            } else if (paramName.equals("timelapse_rate")) {
                paramInfo.timelapseRecFrameRate = DeviceParamInfo.indexOf(paramInfo.timelapseRecFrameRateOptions,
                        String.valueOf(valueObj.optInt("value", -1)));
            }else if (paramName.equals("park_record_time")) {
                paramInfo.timelapseRecDuration = DeviceParamInfo.indexOf(paramInfo.timelapseRecDurationOption,
                        String.valueOf(valueObj.optInt("value", -1)));
            }else if (paramName.equals("park_gsr_sensitivity")) {
                paramInfo.parkingSensor = DeviceParamInfo.indexOf(paramInfo.parkingSensorOptions,
                        String.valueOf(valueObj.optInt("value", -1)));
            } else if (paramName.equals("light_fre")) {
                paramInfo.antiFlicker = DeviceParamInfo.indexOf(paramInfo.antiFlickerOptions,
                        String.valueOf(valueObj.optInt("value", -1)));
            } else if (paramName.equals("rear_mirror")) {
                // Like mic and osd, rear_mirror, wdr, voice_control, rear_first, adas,
                // parking_monitor and boot_sound have no option list and keep the raw value.
                paramInfo.rearMirror = valueObj.optInt("value", -1);
            } else if (paramName.equals("wdr")) {
                paramInfo.wdrSwitch = valueObj.optInt("value", -1);
            } else if (paramName.equals("parking_mode")) {
                paramInfo.parkMode = DeviceParamInfo.indexOf(paramInfo.parkModeOptions,
                        String.valueOf(valueObj.optInt("value", -1)));
            } else if (paramName.equals("voice_control")) {
                paramInfo.voiceCtrlSwitch = valueObj.optInt("value", -1);
            } else if (paramName.equals("screen_standby")) {
                paramInfo.autoScreenSaverDuration = DeviceParamInfo.indexOf(paramInfo.autoScreenSaverDurationOptions,
                        String.valueOf(valueObj.optInt("value", -1)));
            } else if (paramName.equals("auto_poweroff")) {
                paramInfo.autoPowerOffDuration = DeviceParamInfo.indexOf(paramInfo.autoPowerOffDurationOptions,
                        String.valueOf(valueObj.optInt("value", -1)));
            } else if (paramName.equals("rear_first")) {
                paramInfo.rearFirstPreviewSwitch = valueObj.optInt("value", -1);
            } else if (paramName.equals("adas")) {
                paramInfo.adasSwitch = valueObj.optInt("value", -1);
            } else if (paramName.equals("parking_monitor")) {
                paramInfo.parkProtect = valueObj.optInt("value", -1);
            } else if (paramName.equals("boot_sound")) {
                paramInfo.startupVoiceSwitch = valueObj.optInt("value", -1);
               }
            }

    }
}
