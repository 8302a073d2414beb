/*
 * Calls initProperty from the constructor; initProperty only logs start and end debug messages,
 * using the class's simple name as tag.
 */
package app.camera.device.api;

import app.stabilization.DeviceSettingsManager;
import lib.base.util.Logger;

public class PropertyInitializer {
    public String tag = PropertyInitializer.class.getSimpleName();



    public PropertyInitializer(DeviceSettingsManager manager) {
        initProperty();
    }

    public final void initProperty() {
        Logger.debug(tag, "Start initProperty");


        Logger.debug(tag, "End initProperty");
    }
}
