/*
 * Converts between a device's stored settings in device.params and the text values its config
 * commands send and receive. For most settings buildPath reads a stored index, looks up the
 * matching options array and sends that option string. handleResponse does the reverse: it maps
 * the reply's "value" back to an index or flag and stores it in the same field. Both directions
 * rely on the options arrays being filled before use. A full-config reply goes to ConfigHelper
 * only when the camera registry adapter has caching enabled.
 */
package app.camera.api.handler;

import app.bootstrap.AppBootstrap;
import app.camera.api.helper.ConfigHelper;

import app.util.StringUtils;
import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.JsonResponse;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.util.Map;

public class ConfigCommandHandler extends BaseCommandHandler {

    /**
     * Used only for the full-config reply.
     */
    public ConfigHelper configHelper = new ConfigHelper();

    @Override
    public String buildPath(AbsApi api, ApiRequest request) {
        Device device = (Device) request.device;
        switch (api) {
            case Config_Parking_Mode:
                // The stored index must lie inside parkModeOptions, or
                // ArrayIndexOutOfBoundsException is thrown. Every options lookup below depends on
                // the same condition.
                return device.params.parkModeOptions[device.params.parkMode];
            case Config_Volgate_level_items:
                return device.params.voltageOptions[device.params.voltageIndex];
            case Config_Video_WideDynamic:
                return device.params.wdrSwitchOptions[device.params.wdrSwitch];
            case Config_Video_RecordResolution:
                // Resolution is sent by its name rather than by an index.
                return device.params.videoGraphicQC.name;
            case Config_ANTI_FLICKER:
                return device.params.antiFlickerOptions[device.params.antiFlicker];
            case Config_Video_Horizontal_MIRROR:
                // Only a stored 1 sends "ON". Zero and the -1 that handleResponse stores for an
                // unrecognised reply both send "OFF".
                return device.params.horizontalMirrorMode == 1 ? "ON" : "OFF";
            case Config_Video_Vertical_FLIP:
                return device.params.verticalMirrorMode == 1 ? "ON" : "OFF";
            case Config_Video_ENC:
                return device.params.videoEncodeOptions[device.params.videoEncode];
            case Config_Parking_Sensor:
                return device.params.parkingSensorOptions[device.params.parkingSensor];
            case Config_Device_ScreenLight:
                return device.params.screenLightOptions[device.params.screenLight];
            case Config_Parking_RecFrame:
                return device.params.timelapseRecFrameRateOptions[device.params.timelapseRecFrameRate];
            case Config_Parking_TimeLapseSwitch:
                // For the one matched sp value, the switch is sent as ON/OFF text. Every other
                // device, including one with a null sp, gets the raw number, so a mode of 2 sends
                // "2".
                if ("JUNTAIDA".equalsIgnoreCase(device.sp))
                    return device.params.timelapseRecMode == 1 ? "ON" : "OFF";
                return String.valueOf(device.params.timelapseRecMode);
            case Config_Parking_DurationLimit:
            case Config_Parking_DurationLimit_1:
                // papago and gocam apps and GK devices take the duration label instead of the raw value
                if (DalterexSDK.appMode != AppMode.papago && AppMode.gocam != DalterexSDK.appMode
                        && !"GK".equalsIgnoreCase(device.soc))
                    return String.valueOf(device.params.timelapseRecDuration);
                // Here timelapseRecDuration is treated as an index into the labels, so a value of
                // 1 sends the second label. handleResponse accepts either the label or the plain
                // number in reply.
                return device.params.timelapseRecDurationLabels[device.params.timelapseRecDuration];
            case Config_Video_FileDuration:
                return device.params.recordFileDurationOptions[device.params.recordFileDuration];
            case Config_Snapshot_SensorLevel:
                return device.params.gSensorOptions[device.params.gSensor];
            case Config_Video_Watermark:
                return String.valueOf(device.params.videoOsd);
            case Config_Video_Watermark_Items:
                return device.params.videoOsdItemOptions[device.params.videoOsdItem];
            case Config_Snapshot_ImageSize:
                return device.params.captureResolutionOptions[device.params.captureResolution];
            case Config_Voice_Microphone:
                return String.valueOf(device.params.voiceMicrophone);
            case Config_Voice_Tone:
                return String.valueOf(device.params.toneSwitch);
            case Config_Voice_StartUp:
                return String.valueOf(device.params.startupVoiceSwitch);
            case Config_Voice_SpeakerLevel:
                // The speaker level is taken from the Integer in request.param, not from the
                // stored voiceSpeaker. The caller chooses the level to send, and it must be a
                // valid index into voiceSpeakerOptions.
                return device.params.voiceSpeakerOptions[(Integer) request.param];
            case Config_Voice_Ctrl_Switch:
                return String.valueOf(device.params.voiceCtrlSwitch);
            case Config_Rear_Mirror:
                return device.params.rearMirror == 1 ? "ON" : "OFF";
        }
        // Config APIs not handled above send an empty argument.
        return "";
    }

    @Override
    public void handleResponse(AbsApi api, ApiResult data) {
        // Only successful JSON replies with a value map update device.params.
        if (!(data instanceof JsonResponse) || data.code != 0)
            return;
        Map<String, String> values = ((JsonResponse) data).values;
        if (null == values)
            return;
        Device device = (Device) data.device;
        switch (api) {
            case Config_Volgate_level_items:
                // The reply's text is turned back into its position within the same options array
                // that buildPath reads from.
                device.params.voltageIndex = DeviceParamInfo.indexOf(
                        device.params.voltageOptions,
                        values.get("value"));
                break;
            case Config_Parking_Mode:
                device.params.parkMode = DeviceParamInfo.indexOf(
                        device.params.parkModeOptions,
                        values.get("value"));
                break;
            case Config_Parking_Sensor:
                device.params.parkingSensor = DeviceParamInfo.indexOf(
                        device.params.parkingSensorOptions,
                        values.get("value"));
                break;
            case Config_Video_FileDuration:
                device.params.recordFileDuration = DeviceParamInfo.indexOf(
                        device.params.recordFileDurationOptions,
                        values.get("value"));
                break;
            case Config_Parking_TimeLapseSwitch:
                if ("JUNTAIDA".equalsIgnoreCase(device.sp))
                    device.params.timelapseRecMode = "ON".equals(values.get("value")) ? 1 : 0;
                else
                    device.params.timelapseRecMode = Integer.parseInt(values.get("value"));
                break;
            case Config_Parking_DurationLimit:
            case Config_Parking_DurationLimit_1:
                String strValue = values.get("value");
                // A numeric reply is stored directly, so "3" stores 3. Otherwise the reply is
                // treated as a label and stored as its position in timelapseRecDurationLabels.
                if (StringUtils.isNumeric(strValue)) {
                    device.params.timelapseRecDuration = Integer.parseInt(strValue);
                } else {
                    device.params.timelapseRecDuration = DeviceParamInfo.indexOf(
                            device.params.timelapseRecDurationLabels, strValue);
                }
                break;
            case Config_Video_ENC:
                device.params.videoEncode = DeviceParamInfo.indexOf(
                        device.params.videoEncodeOptions,
                        values.get("value"));
                break;
            case Config_Video_RecordResolution:
                // A new object replaces videoGraphicQC on every reply. If no option has a matching
                // name, its index is left at whatever the new object starts with.
                DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
                info.name = values.get("value");
                device.params.videoGraphicQC = info;
                for (int i = 0; i < device.params.videoGraphicQCOptions.size(); i++) {
                    if (device.params.videoGraphicQCOptions.get(i).name.equals(info.name)) {
                        device.params.videoGraphicQC.index = i;
                        break;
                    }
                }
                break;
            case Config_Video_Watermark:
                device.params.videoOsd = Integer.parseInt(values.get("value"));
                break;
            case Config_Video_Watermark_Items:
                device.params.videoOsdItem = DeviceParamInfo.indexOf(
                        device.params.videoOsdItemOptions,
                        values.get("value"));
                break;
            case Config_ANTI_FLICKER:
                device.params.antiFlicker = DeviceParamInfo.indexOf(
                        device.params.antiFlickerOptions,
                        values.get("value"));
                break;
            case Config_Video_Horizontal_MIRROR:
                // This is a three-state flag: "ON" gives 1, "OFF" gives 0, and anything else,
                // including a missing value, gives -1.
                device.params.horizontalMirrorMode = "ON".equals(values.get("value")) ? 1 : "OFF".equals(values.get("value")) ? 0 : -1;
                break;
            case Config_Video_Vertical_FLIP:
                device.params.verticalMirrorMode = "ON".equals(values.get("value")) ? 1 : "OFF".equals(values.get("value")) ? 0 : -1;
                break;
            case Config_Video_WideDynamic:
                // Unlike the mirror flags, any value other than "ON" is stored as 0.
                device.params.wdrSwitch = "ON".equals(values.get("value")) ? 1 : 0;
                break;
            case Config_Snapshot_SensorLevel:
                device.params.gSensor = DeviceParamInfo.indexOf(
                        device.params.gSensorOptions,
                        values.get("value"));
                break;
            case Config_Power_Mode:
                // Parsed as a plain number, so a non-numeric reply throws NumberFormatException.
                device.params.powerSupplyMode = Integer.parseInt(values.get("value"));
                break;
            case Config_Snapshot_ImageSize:
                device.params.captureResolution = DeviceParamInfo.indexOf(
                        device.params.captureResolutionOptions,
                        values.get("value"));
                break;
            case Config_Voice_Microphone:
                device.params.voiceMicrophone = Integer.parseInt(values.get("value"));
                break;
            case Config_Voice_Tone:
                // Tone and startup voice replies use "1"/"0" rather than ON/OFF. Anything other
                // than "1" is stored as 0.
                device.params.toneSwitch = "1".equals(values.get("value")) ? 1 : 0;
                break;
            case Config_Voice_StartUp:
                device.params.startupVoiceSwitch = "1".equals(values.get("value")) ? 1 : 0;
                break;
            case Config_Voice_Ctrl_Switch:
                device.params.voiceCtrlSwitch = Integer.parseInt(values.get("value"));
                break;
            case Config_Voice_SpeakerLevel:
                device.params.voiceSpeaker = DeviceParamInfo.indexOf(
                        device.params.voiceSpeakerOptions,
                        values.get("value"));
                break;
            case Config_Device_ScreenLight:
                device.params.screenLight = DeviceParamInfo.indexOf(
                        device.params.screenLightOptions,
                        values.get("value"));
                break;
            case Config_Rear_Mirror:
                String strMirror = values.get("value");
                // Rear mirror replies use "1"/"0". Any other value is stored as -1, which
                // buildPath then sends as "OFF".
                device.params.rearMirror = "1".equals(strMirror) ? 1 : "0".equals(strMirror) ? 0 : -1;
                break;
            case Config_get_All:
                // When caching is disabled, the full-config reply is discarded and no field
                // changes.
                if (AppBootstrap.getInstance().cameraRegistry.adapter.isCacheEnabled())
                    configHelper.handleConfig(device, values);
        }
    }
}
