/*
 * Copies a full menu reply into device.params by walking the device's command table rather than
 * the reply. Each usable entry is looked up in the reply map by its menu key. Its name is turned
 * into an AbsApi to find its DeviceParamFields, and the reported value is stored as an index.
 */
package app.camera.api.device.alarm.handler;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import app.util.StringUtils;
import lib.base.util.Logger;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.DeviceParamFields;

import java.util.Map;

/**
 * MStar (devApiType 2) handler of the CONFIG module. The menu reply ("Camera.Menu.*") sets every
 * setting the device table knows: each table entry names its menu key ({@code cmd}) and values
 * ({@code options}); the reported value's position among them becomes the setting's index.
 */
public class AlarmConfigHandler extends AlarmHandler {

    @Override
    public void apply(AbsApi api, Device device, Map<String, String> values) {
        // Only the all-items query carries the menu. A device without a command table has nothing
        // to match, so the call does nothing.
        if (api != AbsApi.Config_All_Items_Value || device.cmdMap == null) {
            return;
        }
        for (Map.Entry<String, CommandEntry> e : device.cmdMap.getSections().entrySet()) {
            CommandEntry entry = e.getValue();
            if (StringUtils.isEmpty(entry.command) || StringUtils.isEmpty(entry.cmd) || entry.options == null) {
                continue;
            }
            // Reply keys are stored in lower case, so the table's key is lowered to match. A
            // setting the reply leaves out keeps its old value.
            String value = values.get(entry.cmd.toLowerCase());
            if (value == null) {
                continue;
            }
            DeviceParamFields fields;
            try {
                // Table keys that are not AbsApi constant names make valueOf throw
                // IllegalArgumentException and are skipped. Names without a field mapping are
                // skipped just below.
                fields = DeviceParamFields.of(AbsApi.valueOf(e.getKey()));
            } catch (IllegalArgumentException ex) {
                continue;
            }
            if (fields == null) {
                continue;
            }
            // a switch (no option field; 1 on, 0 off) is on when the camera reports the table's first value (ON)
            int index = fields.hasOptions() ? DeviceParamInfo.indexOf(entry.options, value)
                    : value.equalsIgnoreCase(entry.options[0]) ? 1 : 0;
            // For example, a switch whose options are {ON, OFF} stores 1 for a reported "on" and 0
            // for "OFF", since the comparison ignores case.
            fields.setValue(device.params, index);
            Logger.d(TAG, e.getKey() + "=" + value + " -> " + index);
        }
    }
}
