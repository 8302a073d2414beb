/*
 * This subclass adds nothing, so every step, including the empty id map, is the SettingBase one.
 */
package app.camera.gopluscmd.setting;

import com.dalterex.app.core.modules.camera.model.Device;

/** The settings of a GoPlus camera with no variant of its own: {@link SettingBase} as it is. */
public class BaseDeviceSetting extends SettingBase {
    public BaseDeviceSetting(Device device) {
        super(device);
    }
}
