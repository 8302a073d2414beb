/*
 * Supplies three fixed setting items, keyed 19017 to 19019, which SettingTableFactory uses for
 * device type 6. populate runs once from the constructor and has no conditions.
 */
package app.camera.settings;

import app.device.cam.SettingItem;
import app.device.cam.SettingsGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;

public class DefaultSettingTable extends SettingsGroup {
    public DefaultSettingTable(Device dev) {
	super(dev);
	populate();
    }

    public void populate() {
                // Only the OSD item passes 0 as the third argument; the flip and startup voice
                // items pass 1.
                items.put("19017", new SettingItem("19017", 0x2328,0, R.string.setting_table_name_video_osd_item,-1));
                items.put("19018", new SettingItem("19018", 0x2328,1, R.string.setting_table_name_ver_flip,-1));
                items.put("19019", new SettingItem("19019", 0x2328,1, R.string.setting_table_name_startup_voice,-1));
    }
}
