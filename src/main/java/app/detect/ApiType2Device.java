/*
 * A DeviceCameraConfig for MStar devices that differs only in switching motionEnabled on in its
 * constructor, after the base constructor has run.
 */
package app.detect;

import app.camera.config.DeviceCameraConfig;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Settings-screen features of MStar (devApiType 2) cameras: factory reset is supported
 * (BrandCameraApi FactoryReset); the CGI has no Wi-Fi name or password command.
 */
public class ApiType2Device extends DeviceCameraConfig {

    public ApiType2Device(Device device) {
        super(device);
        motionEnabled = true;
    }
}
