/*
 * DeviceAdapter subclass that only forwards the Device to its parent.
 */
package app.device.models;

import com.dalterex.app.core.modules.camera.model.Device;

public class DeviceModelVariant extends DeviceAdapter {

    public DeviceModelVariant(Device device) {
        super(device);
    }
}
