/*
 * Supplies arguments for work-mode, record-status and camera-channel commands. On successful
 * replies it updates work mode through MediaHelper or rebuilds the camera channel options. APIs
 * not listed get an empty argument, and their replies are ignored.
 */
package app.camera.api.handler;

import app.camera.api.helper.MediaHelper;

import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.JsonResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

public class MediaCommandHandler extends BaseCommandHandler {

    public MediaHelper mediaHelper = new MediaHelper();

    @Override
    public String buildPath(AbsApi api, ApiRequest request) {
        switch (api) {
            case Media_Work_SetWorkMode:
                // The parameter must be a non-null Integer. 0 sends "PHOTO", 1 and 2 both send
                // "NORM_REC", and any other number sends an empty argument.
                switch ((Integer) request.param) {
                    case 0:
                        return "PHOTO";
                    case 1:
                    case 2:
                        return "NORM_REC";
                }
                return "";
            case Media_Video_SetRecordStatus:
                // Only 1 sends "start". Every other Integer sends "stop".
                return (Integer) request.param == 1 ? "start" : "stop";
            case Media_Play_SwitchCamera:
            case Media_Play_GetCameraChannel:
                return (String) request.param;
            default:
                return "";
        }
    }

    @Override
    public void handleResponse(AbsApi api, ApiResult data) {
        if (!(data instanceof JsonResponse) || data.code != 0)
            return;
        Map<String, String> values = ((JsonResponse) data).values;
        if (null == values)
            return;
        Device device = (Device) data.device;
        switch (api) {
            case Media_Work_GetWorkModeState:
                mediaHelper.handleWorkModeState(device, values);
                break;
            case Media_Play_GetCameraNum:
                // Integer.valueOf throws if "camnum" is missing or not numeric. A count of 3
                // builds {"0","1","2"}, while zero or a negative count keeps the existing options.
                int camNum = Integer.valueOf(values.get("camnum"));
                if (camNum > 0) {
                    device.params.camNumOptions = new String[camNum];
                    for (int i = 0; i < camNum; i++)
                        device.params.camNumOptions[i] = String.valueOf(i);
                }
                break;
        }
    }

}
