/*
 * Config for devApiType 5 cameras that adds nothing to DeviceCameraConfig; the constructor only
 * passes the device to the superclass.
 */
package app.nello;

import app.camera.config.DeviceCameraConfig;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Settings-screen features of Nello (devApiType 5) cameras: the DeviceCameraConfig defaults.
 */
public class ApiType5Device extends DeviceCameraConfig {

    public ApiType5Device(Device device) {
        super(device);
    }
}
