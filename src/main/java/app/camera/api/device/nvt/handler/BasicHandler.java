/*
 * Builds basic commands from the device table with the caller's value appended, then routes parsed
 * replies by api. The support list, base info and capability replies go to a new
 * DeviceInfoUpdater. The model reply sets dev.model. Setting and action commands take the reply's
 * status as their result code. Any other basic query leaves the code and the device as they are.
 */
package app.camera.api.device.nvt.handler;

import app.album.remote.sync.DeviceInfoUpdater;
import app.camera.api.handler2.ApiHandler;
import app.camera.link.NvtUtils;
import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.HttpResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * NVT BASIC commands (logon, supported commands, base info, date and time, language...). The
 * caller's value follows the command ("&par=" or "&str="); a switch value goes as 1/0. The
 * supported-command list feeds DeviceInfoUpdater, the base info the card sizes, the capability
 * code the device's capacity, the model reply the device's model; the reply status of a setting
 * command becomes the result code.
 */
public class BasicHandler extends ApiHandler {

    @Override
    public String buildRequest(AbsApi api, ApiRequest req) {
        String data = resolveCmdForDevice(api, (Device) req.target);
        // A Boolean becomes "1" or "0"; for example, true after "...par=" gives "...par=1". Other
        // values go through toString, and null appends nothing.
        if (req.param instanceof Boolean) {
            data += ((Boolean) req.param) ? "1" : "0";
        } else if (req.param != null) {
            data += req.param;
        }
        req.data = data;
        return "";
    }

    @Override
    public void handleResponse(AbsApi api, ApiResult r) {
        // Nothing is read from failed or non-HTTP results.
        if (!(r instanceof HttpResponse) || r.code != 0) {
            return;
        }
        HttpResponse resp = (HttpResponse) r;
        if (resp.document == null) {
            return;
        }
        // The device is the request target carried on the result.
        Device dev = (Device) r.target;
        switch (api) {
            case Basic_Device_GetSupportCmd:
                // A new DeviceInfoUpdater is made for each reply, so nothing is kept here between
                // replies.
                new DeviceInfoUpdater().updateSupportedCommands(dev, resp.document);
                break;
            case Basic_Device_GetBaseinfo:
                new DeviceInfoUpdater().parseSdCapacity(dev, resp);
                break;
            case Basic_Device_GetCapability:
                new DeviceInfoUpdater().applyStatusText(dev, resp);
                break;
            case Basic_GetModel:
                dev.model = NvtUtils.getStringValue(resp);
                break;
            case Basic_Auth_Logon:
            case Basic_Auth_Logout:
            case Basic_Device_Reboot:
            case Basic_Device_SetDate:
            case Basic_Device_SetTime:
            case Basic_Device_SetLanguage:
            case Basic_Device_SetTheme:
            case Basic_Device_SetTimeZone:
            case Basic_Device_SetTimeFormat:
            case Basic_Device_Update_Firmware:
            case UI_Into_Playback:
            case UI_Into_Setting:
                // Commands that answer only a status report it as the code, so a non-zero status
                // turns this result into a failure.
                r.code = NvtUtils.getStatusInt(resp);
                break;
            // Other queries keep code 0 even if their reply carries a status.
            default:
                break;
        }
    }

    @Override
    public void handleEvent(Device dev, Object event, Object data) {
    }
}
