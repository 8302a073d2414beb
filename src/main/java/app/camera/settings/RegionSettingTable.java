/*
 * Builds setting items keyed by hex-style strings, with the set of items and their option order
 * depending on device.sp. GKUVISION devices get five extra rear-camera, volume, dark and plate
 * items. Every device gets the sensitivity, anti, park and language items. For FH devices the
 * populate step puts 0XD7B2 a second time, after the default entry, this time with the options
 * ordered OFF, LOW, MIDDLE, HIGH.
 */
package app.camera.settings;

import app.device.cam.SettingItem;
import app.device.cam.SettingsGroup;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;

public class RegionSettingTable extends SettingsGroup {

    public RegionSettingTable(Device dev) {
	super(dev);
	populate();
    }

    public void populate() {
        if("GKUVISION".equalsIgnoreCase(device.sp)){
                    items.put("0XD7C6", new SettingItem("0XD7C6",0x2328,1, R.string.setting_name_rear_flip, -1));
                    items.put("0XD7C7", new SettingItem("0XD7C7",0x2328,1, R.string.setting_name_rear_mirror, -1)); 
                    items.put("0XD7C8", new SettingItem("0XD7C8",0x2328,0, R.string.setting_table_name_speaker_volume, -1,new String[]{"LOW","MIDDLE","HIGH"})); 
                    items.put("0XD7C9", new SettingItem("0XD7C9",0x2328,0, R.string.setting_name_car_dark, -1,new String[]{"OFF","ON","AUTO"})); 
                    items.put("0XD7CA", new SettingItem("0XD7CA",0x2328,1, R.string.setting_name_car_plate, -1)); 
        }
                // The default sensitivity order is OFF, HIGH, MIDDLE, LOW. This put must come
                // before the FH block so that the FH version is the one written last.
                items.put("0XD7B2", new SettingItem("0XD7B2",0x232A,0, R.string.setting_table_name_sensor_sensitivity, R.string.setting_table_name_sensor_sensitivity_hit,new String[]{"OFF","HIGH","MIDDLE","LOW"})); 
        if("FH".equalsIgnoreCase(device.sp)){
                items.put("0XD7B2", new SettingItem("0XD7B2",0x232A,0,  R.string.setting_table_name_sensor_sensitivity,R.string.setting_table_name_sensor_sensitivity_hit, new String[]{"OFF", "LOW", "MIDDLE","HIGH"})); 
                items.put("0XD7DB", new SettingItem("0XD7DB",0x232A,0,  R.string.setting_table_name_parking_security,R.string.setting_table_name_parking_security_hit,new String[]{"OFF", "LOW", "MIDDLE","HIGH"})); 
        }
                items.put("0xD724", new SettingItem("0xD724",0x232A,1,  R.string.setting_table_name_anti_protect,-1));
                items.put("0XD7B3", new SettingItem("0XD7B3",0x232B,1,  R.string.setting_table_name_park_protect,-1));
                // The language item offers English, simplified and traditional Chinese labels and
                // has no separate value array.
                items.put("0XD7B5", new SettingItem("0XD7B5",0x232B,0, R.string.setting_table_name_language ,-1, new String[]{"English","中文(简体)","中文(繁體)"})); 
    }
}
