/*
 * Builds the camera configuration for a device through the DeviceCameraConfig constructor, then
 * turns on the motion, photo, WDR and GPS features.
 */
package app.camera.device.api;

import com.dalterex.app.core.modules.camera.model.Device;

import app.camera.config.DeviceCameraConfig;

public class DeviceCapabilities extends DeviceCameraConfig {

    public DeviceCapabilities(Device device) {
        super(device);

        // features enabled for this device
        motionEnabled = true;
        photoEnabled = true;
        wdrEnabled = true;
        gpsEnabled = true;
    }

}
