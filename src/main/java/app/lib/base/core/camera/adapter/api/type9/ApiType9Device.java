/*
 * Builds the settings-feature config for devApiType 9 cameras. The superclass sets the defaults
 * for the device, and then WDR, GPS and motion are switched on; everything else keeps
 * DeviceCameraConfig's values.
 */
package app.lib.base.core.camera.adapter.api.type9;

import app.camera.config.DeviceCameraConfig;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Settings-screen features of Huiying (devApiType 9) cameras: Wi-Fi name and password and factory
 * reset are in its command map (DefaultCommandMap 301 network_ap, 309).
 */
public class ApiType9Device extends DeviceCameraConfig {

    public ApiType9Device(Device device) {
        super(device);
        wdrEnabled = true;
        gpsEnabled = true;
        motionEnabled = true;
    }
}
