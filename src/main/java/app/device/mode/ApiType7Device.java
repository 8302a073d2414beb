/*
 * Gives GoPlus cameras the DeviceCameraConfig feature set unchanged; the class adds only a
 * constructor and a factory that calls it.
 */
package app.device.mode;

import app.camera.config.DeviceCameraConfig;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Settings-screen features of GoPlus (devApiType 7) cameras: the DeviceCameraConfig defaults.
 */
public class ApiType7Device extends DeviceCameraConfig {

    public ApiType7Device(Device device) {
        super(device);
    }

    public static ApiType7Device newInstance(Device device) {
        return new ApiType7Device(device);
    }
}
