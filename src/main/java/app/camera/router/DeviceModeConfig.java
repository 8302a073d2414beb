/*
 * Builds a camera feature configuration for a device: motion is always on, while the wdr and GPS
 * flags follow the app mode and the device's sp, brand and model.
 */
package app.camera.router;

import app.camera.config.DeviceCameraConfig;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

public class DeviceModeConfig extends DeviceCameraConfig {

    public DeviceModeConfig(Device camera) {
        super(camera);
        this.motionEnabled = true;
        // Feature flags depend on the app flavour and the device's vendor
        if (DalterexSDK.appMode == AppMode.honourrobot || DalterexSDK.appMode == AppMode.peztio ||
                DalterexSDK.appMode == AppMode.navycrest || DalterexSDK.appMode == AppMode.hpmizhi ||
                DalterexSDK.appMode == AppMode.kroad ||  DalterexSDK.appMode == AppMode.kycam2 ||
                DalterexSDK.appMode == AppMode.helloxd || "FH".equals(camera.sp)||"zhizheng".equals(camera.sp)
                ) {
            this.wdrEnabled = true;
            this.gpsEnabled = true;
            // Reached here only through the sp checks, as lingjing is not among the listed modes.
            if (DalterexSDK.appMode == AppMode.lingjing) {
                this.gpsEnabled = false;
            }

            if("pasens".equalsIgnoreCase(camera.brand) && "A88".equalsIgnoreCase(camera.model)) {
                this.wdrEnabled = false;
            }
        }

        // Runs last and for any app mode, so these sp values turn both flags back on even after
        // the A88 or lingjing exceptions.
        if ("LIANTE".equalsIgnoreCase(camera.sp) || "HAOWEI".equalsIgnoreCase(camera.sp)) {
            this.wdrEnabled = true;
            this.gpsEnabled = true;
        }
    }
    public static DeviceModeConfig create(Device device) {
        return new DeviceModeConfig(device);
    }
}
