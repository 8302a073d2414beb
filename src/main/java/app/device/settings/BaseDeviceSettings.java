/*
 * Device settings type that passes all six constructor arguments unchanged to DeviceBase and
 * overrides finalize only to delegate to it.
 */
package app.device.settings;

import app.device.model.base.DeviceBase;
import app.device.model.base.DeviceConfig;

public class BaseDeviceSettings extends DeviceBase {

    public BaseDeviceSettings(String name, String serialNumber, String androidType, String appType, DeviceConfig config, String model) {
        super(name, serialNumber, androidType, appType, config, model);
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
    }
}
