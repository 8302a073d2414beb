/*
 * Hands out one SettingsGroup per device type from a lazily created shared factory, caching only
 * the last table built.
 */
package app.camera.settings;

import app.device.cam.SettingsGroup;

import com.dalterex.app.core.modules.camera.model.Device;

public class SettingTableFactory {
	public static SettingTableFactory instance;

	public static SettingTableFactory getInstance() {
		if (instance == null) {
			synchronized (SettingTableFactory.class) {
				if (instance == null) {
					instance = new SettingTableFactory();
				}
			}
		}
		return instance;
	}

	public int currentDevType;
	public SettingsGroup table;
	
	/**
	 * Returns the cached table when the device type matches the last one; otherwise it records the
	 * new type and builds the table for types 1, 2, 6 or 8. For any other type, for example 3
	 * after a type 1 device, it returns the type 1 table while currentDevType now reads 3. On the
	 * very first call such a type returns null.
	 */
	public SettingsGroup getTable(Device device) {
		if (table != null && currentDevType == device.devType)
			return table;
		currentDevType = device.devType;
		// the table stays unchanged for device types without their own table
		switch (currentDevType) {
		case 1:
			table = new CaptureSettingTable(device);
			break;
		case 2:
			table = new AppModeSettingTable(device);
			break;
		case 6:
			table = new DefaultSettingTable(device);
			break;
		case 8:
			table = new RegionSettingTable(device);
			break;
        default:
            break;
		}
		return table;
	}

}
