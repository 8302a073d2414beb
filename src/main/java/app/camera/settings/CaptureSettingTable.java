/*
 * Registers the capture-related setting items, each keyed by a numeric code string and paired with
 * a hex code and a label resource. The constructor calls populate right after the superclass
 * receives the device, so populate can consult that device. Only the auto power-off item is
 * conditional: it is added when DeviceRules.isSargoG10Series accepts the device.
 */
package app.camera.settings;

import app.device.capability.DeviceRules;
import app.device.cam.SettingItem;
import app.device.cam.SettingsGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;

public class CaptureSettingTable extends SettingsGroup {
	
	public CaptureSettingTable(Device dev) {
		super(dev);
		populate();
	}
	
	public void populate(){
		// These items use the shorter three-argument SettingItem form, unlike the other tables,
		// which also pass a number and a -1.
		items.put("2040", new SettingItem("2040", 0x2328, R.string.setting_name_time_lapse));
		items.put("9036", new SettingItem("9036", 0x2328, R.string.setting_table_name_cycle_rec));
		items.put("9034", new SettingItem("9034", 0x232A, R.string.setting_name_sensor_roate));
		
		// A device the rule rejects gets no 3007 entry at all, rather than a disabled one.
		if(DeviceRules.isSargoG10Series(device)){
			items.put("3007", new SettingItem("3007", 0x232A, R.string.setting_name_auto_poweroff));
		}
		items.put("9008", new SettingItem("9008", 0x232A, R.string.setting_name_quick_rec));
		items.put("9144", new SettingItem("9144", 0x232A, R.string.setting_name_vibration_reminder));
        items.put("9145", new SettingItem("9145", 0x232B, R.string.setting_table_name_qucikvideo));
        items.put("9146", new SettingItem("9146", 0x232A, R.string.setting_table_name_timezone));//时区

        // From here the items use 0x2329, while those above use 0x2328, 0x232A or 0x232B.
        items.put("9010", new SettingItem("9010", 0x2329, R.string.setting_name_delay_shapshot));
		items.put("9015", new SettingItem("9015", 0x2329, R.string.setting_name_count_shapshot));
		items.put("9037", new SettingItem("9037", 0x2329, R.string.setting_name_capture_size));
		items.put("9018", new SettingItem("9018", 0x2329, R.string.setting_name_test_light));

		items.put("9020", new SettingItem("9020", 0x2329, R.string.setting_table_name_capture_osditem));
		items.put("1009", new SettingItem("1009", 0x2329, R.string.setting_table_name_capture_iso));
		items.put("1007", new SettingItem("1007", 0x2329, R.string.setting_table_name_capture_whitebalance));
		items.put("1006", new SettingItem("1006", 0x2329, R.string.setting_table_name_capture_sharpness));
		items.put("9031", new SettingItem("9031", 0x2329, R.string.setting_table_name_capture_res));

		// The 9038 item goes back to 0x2328 even though it is registered last.
		items.put("9038", new SettingItem("9038", 0x2328, R.string.setting_table_name_fov));
	}

}
