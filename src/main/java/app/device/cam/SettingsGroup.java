/*
 * Holds one device's settings keyed by itemId in insertion order, plus a map of changed items.
 * refresh discards pending changes and clears each item's device values, keeping the items;
 * clearItems removes them.
 */
package app.device.cam;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.LinkedHashMap;
import java.util.Map;

public class SettingsGroup {

    public Device device;
    public Map<String, SettingItem> items = new LinkedHashMap<>();
    public Map<String, SettingItem> changedItems = new LinkedHashMap<>();
    public SettingsGroup(Device dev) {
        device = dev;
    }

    public void refresh() {
        changedItems.clear();
        for (Map.Entry<String, SettingItem> entry : items.entrySet()) {
            entry.getValue().reset();
        }
    }

    public void reset() {

    }

    public void clearItems() {
        items.clear();
    }
}
