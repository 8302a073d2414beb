/*
 * Wraps a camera Device as a BaseDeviceSetting by passing it to the superclass.
 */
package app.camera.gopluscmd.setting;

import com.dalterex.app.core.modules.camera.model.Device;

public class DeviceWrapper extends BaseDeviceSetting {
	public DeviceWrapper(Device device) {
		super(device);
	}
}
