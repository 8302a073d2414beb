/*
 * Copies the software version (through setVersion) and the model (straight into the field) from a
 * device-attribute reply onto the Device.
 */
package app.camera.api.helper;

import app.util.StringUtils;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

/**
 * Reads a Hisilicon camera's attributes (getdeviceattr.cgi: "softversion", "model") into the
 * device; absent or empty values keep what the device had.
 */
public class BasicHelper {

    public void handleDeviceInfo(Device device, Map<String, String> values) {
        String version = values.get("softversion");
        // Empty or missing values are skipped, so a partial reply never blanks data already known.
        if (!StringUtils.isEmpty(version)) {
            device.setVersion(version);
        }
        String model = values.get("model");
        if (!StringUtils.isEmpty(model)) {
            device.model = model;
        }
    }
}
