/*
 * Configures device camera features: WDR, GPS and motion are turned on, and HDR only in the papago
 * or gocam app modes. Motion and photo are reported as enabled by fixed overrides.
 */
package app.camera.router2;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.config.DeviceCameraConfig;

public class ProDeviceRouter extends DeviceCameraConfig {

    public ProDeviceRouter(Device device) {
        super(device);
        wdrEnabled = true;
        gpsEnabled = true;
        motionEnabled = true;
        if (DalterexSDK.appMode == AppMode.papago
                || DalterexSDK.appMode == AppMode.gocam)
            hdrEnabled = true;
    }

    @Override
    public boolean isMotionEnabled() {
        // Returns true whatever the motionEnabled field holds.
        return true;
    }

    @Override
    public boolean isPhotoEnabled() {
        return true;
    }
}
