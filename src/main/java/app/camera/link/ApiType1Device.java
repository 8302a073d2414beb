/*
 * The constructor runs DeviceCameraConfig's set-up for the device, then turns on the WDR, GPS and
 * motion rows for every camera of this type.
 */
package app.camera.link;

import app.camera.config.DeviceCameraConfig;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Settings-screen features of NVT (devApiType 1) cameras. The Wi-Fi name, Wi-Fi password and
 * restore-factory rows start on; DeviceInfoUpdater turns each off when the camera's command list
 * lacks it.
 */
public class ApiType1Device extends DeviceCameraConfig {

    public ApiType1Device(Device device) {
        super(device);
        // These three flags are set after super(device), so they override whatever the parent set
        // for them.
        wdrEnabled = true;
        gpsEnabled = true;
        motionEnabled = true;
    }
}
