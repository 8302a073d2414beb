/*
 * Concrete settings type that adds nothing to BaseDeviceSettings; its constructor forwards all six
 * arguments unchanged.
 */
package app.device.settings;

import app.device.model.base.DeviceConfig;

public class DefaultDeviceSettings extends BaseDeviceSettings {

    public DefaultDeviceSettings(String name, String serialNumber, String androidType, String appType, DeviceConfig config, String model) {
        super(name, serialNumber, androidType, appType, config, model);
    }


}
