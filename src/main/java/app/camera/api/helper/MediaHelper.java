/*
 * Stores the camera's reported work mode on the device as given and maps it to the app's two-mode
 * state. Only "PHOTO", in any case, counts as photo; every other mode, LAPSE_REC included, counts
 * as movie.
 */
package app.camera.api.helper;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.util.Map;

/**
 * Reads a Hisilicon camera's work mode (getworkmode.cgi "workmode": PHOTO, NORM_REC, LAPSE_REC
 * ...) into the device and the app's work mode (photo 0, movie 1).
 */
public class MediaHelper {

    public void handleWorkModeState(Device device, Map<String, String> values) {
        String workMode = values.get("workmode");
        // A reply without workmode changes nothing, including the app's mode.
        if (workMode == null) {
            return;
        }
        device.status.workMode = workMode;
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        if (cameraService != null) {
            cameraService.curWorkMode = "PHOTO".equalsIgnoreCase(workMode)
                    ? CameraService.CAMERA_PHOTO_MODE : CameraService.CAMERA_MOVIE_MODE;
        }
    }
}
