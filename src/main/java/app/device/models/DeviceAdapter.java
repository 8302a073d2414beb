/*
 * Wraps a Device by handing it to ApiType1Device and adds nothing else.
 */
package app.device.models;

import app.camera.link.ApiType1Device;
import com.dalterex.app.core.modules.camera.model.Device;

public class DeviceAdapter extends ApiType1Device {

    public DeviceAdapter(Device device) {
        super(device);
    }

}
