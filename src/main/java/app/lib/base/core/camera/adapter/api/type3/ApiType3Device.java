/*
 * Builds the settings-feature config for devApiType 3 cameras. DeviceCameraConfig's constructor
 * sets the defaults for the device, and then WDR and GPS are switched on, overriding whatever the
 * superclass set.
 */
package app.lib.base.core.camera.adapter.api.type3;

import app.camera.config.DeviceCameraConfig;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Settings-screen features of Hisilicon (devApiType 3) cameras: the Wi-Fi name and password rows
 * are on (WifiCommandHandler).
 */
public class ApiType3Device extends DeviceCameraConfig {

    public ApiType3Device(Device device) {
        super(device);
        wdrEnabled = true;
        gpsEnabled = true;
    }
}
