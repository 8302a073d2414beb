/*
 * Builds request paths for the camera's HTTP-style API and routes its JSON replies. buildParams
 * fetches the command prefix registered for an api in the device's command map. buildPath appends
 * a per-api suffix, taken from the request parameter or from the device's current DeviceParamInfo,
 * and stores the result in apiRequest.path. handleResponse skips unsuccessful or non-JSON results
 * and passes the rest to ResponseParser, which writes the parsed state back onto the Device.
 * Several buildPath suffixes index arrays that only ResponseParser.parseParams fills, so a
 * capability query must be handled before those settings are sent.
 */
package device.response.parse;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;

import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.JsonResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.allwin.AllWinMailMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class CommandHandler implements app.camera.remote.CommandHandler {

    /**
     * One parser instance serves both directions: parsing replies and building the folder suffix
     * for delete paths.
     */
    public ResponseParser responseParser = new ResponseParser();


    @Override
    public String buildParams(AbsApi api, Device device) {

        // Returns an empty string when there is no device, no command map or no entry for this
        // api. A path built from that has only buildPath's suffix.
        if (device != null && device.cmdMap != null) {
            CommandEntry entry = (CommandEntry) device.cmdMap.getSections().get(api.name());
            if (entry != null) {
                return entry.command;
            }
        }
        return "";
    }

    @Override
    public String buildPath(AbsApi api, ApiRequest apiRequest) {
        // apiRequest.device must be a non-null Device, because device.params is read before the
        // switch, whatever the api.
        Device device = (Device) apiRequest.device;
        String path;
        DeviceParamInfo paramInfo = device.params;
        path = buildParams(api, device);
        switch (api) {
            case Media_Video_SetRecordStatus:
                // The caller's value must be an Integer here. 1 appends "1", and any other value appends "2".
                int status = ((Integer) apiRequest.param).intValue();
                path += status == 1 ? "1" : "2";
                break;
            case Manage_Wifi_Name_And_Password:
                JSONObject jObj = (JSONObject) apiRequest.param;
                // optString gives "" for a missing key, so a JSON object without "username" yields
                // ":password".
                path += (jObj.optString("username") + ":" + jObj.optString("password"));
                break;
            case Basic_Device_SetDate:
                // The pattern puts a literal '$' between date and time. The value is the phone
                // clock in its default time zone when the request is built, not anything from
                // apiRequest.param.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd$HH:mm:ss");
                path += formatter.format(new Date());
                break;
            case Album_Event_DeleteFile:
                // The param must be a RemoteFile that a file list reply filled in, since its
                // folderType and remoteUrl form the suffix.
                String fileFolder = responseParser.buildFolderParam((RemoteFile) apiRequest.param);
                path += fileFolder;
                break;
            case Config_Video_WideDynamic:
                // Only 1 sends "on". 0, and the -1 that parseParams stores for an unknown camera
                // value, both send "off". The same holds for the next three toggles.
                path += (device.params.wdrSwitch == 1 ? "on" : "off");
                break;
            case Config_Voice_Microphone:
                path += (device.params.voiceMicrophone == 1 ? "on" : "off");
                break;
            case Config_Video_ALL_MIRROR:
                path += (device.params.allMirrorMode == 1 ? "on" : "off");
                break;
            case Config_Video_Watermark:
                path += (device.params.videoOsd == 1 ? "on" : "off");
                break;
            case Config_Volgate_level_items:
                // Each array and its index come from parseParams. For example, with
                // recordFileDurationOptions {"1min","3min","5min"} and recordFileDuration 1, the
                // duration case yields "301&param=looping_video&value=3min". An index outside the
                // array throws ArrayIndexOutOfBoundsException.
                path += paramInfo.voltageOptions[paramInfo.voltageIndex];
                break;
            case Config_Video_RecordResolution:
                // videoGraphicQC must be non-null here. parseParams sets it to null when the
                // camera's current resolution is not among its options.
                path += device.params.videoGraphicQC.name;
                break;
            case Config_Snapshot_ImageSize:
                path += paramInfo.captureResolutionOptions[paramInfo.captureResolution];
                break;
            case Config_Video_Exposure:
                path += paramInfo.movieExposureOptions[paramInfo.movieExposure];
                break;
            case Config_Voice_SpeakerLevel:
                path += paramInfo.voiceSpeakerOptions[paramInfo.voiceSpeaker];
                break;
            case Config_Video_FileDuration:
                path += paramInfo.recordFileDurationOptions[paramInfo.recordFileDuration];
                break;
            case Config_ANTI_FLICKER:
                path += paramInfo.antiFlickerOptions[paramInfo.antiFlicker];
                break;
            case Config_Snapshot_SensorLevel:
                path += paramInfo.gSensorOptions[paramInfo.gSensor];
                break;
            case Config_Parking_Sensor:
                path += paramInfo.parkingSensorOptions[paramInfo.parkingSensor];
                break;
            case Config_Parking_RecFrame:
                path += paramInfo.timelapseRecFrameRateOptions[paramInfo.timelapseRecFrameRate];
                break;
        }
        // The built path is handed back through apiRequest.path. The returned string carries
        // nothing.
        apiRequest.path = path;
        return "";
    }

    @Override
    public void handleResponse(AbsApi api, ApiResult result) {
        // Only a JsonResponse with code 0 is parsed. Failures leave the Device unchanged.
        if (!(result instanceof JsonResponse) || result.code != 0) {
            return;
        }

        JSONObject obj = ((JsonResponse) result).json;
        if (obj == null) {
            return;
        }
        Device target = (Device) result.device;

        switch (api) {
            case Album_Video_FileList:
            case Album_Event_FileList:
            case Album_Photo_FileList:
            case Album_Park_FileList:
                responseParser.parseFileList(target, obj, api);
                break;
            case DEV_SDCARD_STATUS_QUERY:
                responseParser.parseSdcardState(target, obj);
                break;
            case Basic_Device_GetBaseinfo:
                responseParser.parseVersion(target, obj);
                break;
            case Config_All_Capability:
                responseParser.parseParams(target, target.params, obj);
                break;
            case Config_QUERY_Voice_Microphone:
                // optInt with -1 stores -1 when "value" is missing or not numeric. buildPath would
                // then send "off".
                int micState = obj.optInt("value", -1);
                target.params.voiceMicrophone = micState;
                break;
            case Media_Video_GetRecordStatus:
            case Basic_Msg_MailBox:
                // Value 0 marks recording as started. Any other value, including the -1 default,
                // marks it stopped.
                int status = obj.optInt("value", -1);
                target.recordInfo.isStarted = status == 0;
                break;
        }

    }

    @Override
    public void onSend(Device device, Object api, Object response) {

        // The casts require a JSONObject response and a mailbox message api, or they throw
        // ClassCastException. A missing "status" reads as -1.
        int msgID = ((JSONObject) response).optInt("status",-1);

        // The message and its status are read but not acted on
        ((AllWinMailMsg) api).ordinal();
    }
}
