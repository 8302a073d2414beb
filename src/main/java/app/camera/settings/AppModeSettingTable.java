/*
 * Builds the setting items whose presence depends on the app's build mode or on the device's sp
 * field, not on what the camera reports. The constructor fills items through populate right after
 * the superclass receives the device. populate reads the static DalterexSDK.appMode, so the
 * entries match the mode in effect when the table is built. reset adds a further group of server,
 * phone and AI items only for devices whose sp is KAIYI, ignoring case.
 */
package app.camera.settings;

import app.device.cam.SettingItem;
import app.device.cam.SettingsGroup;

import lib.base.util.Logger;
import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * 本地设置项表：这些项不是由camera定义，而是由APP的模式决定，比如某个APP有的选项，不一定在其它APP有
 */
public class AppModeSettingTable extends SettingsGroup{

	public AppModeSettingTable(Device dev) {
		super(dev);
		populate();
	}

	@Override
	public void reset() {
		// equalsIgnoreCase is called on the literal, so a null sp fails the check instead of
		// throwing.
		if("KAIYI".equalsIgnoreCase(device.sp)){
			Logger.d("MstarSettingTable", "init kaiyi setting .");
			items.put("Camera.Menu.Addr", new SettingItem("Camera.Menu.Addr",0x232A,5, R.string.setting_table_server_addr,-1));
			items.put("Camera.Menu.Port", new SettingItem("Camera.Menu.Port",0x232A,5, R.string.setting_table_server_port,-1));
			items.put("Camera.Menu.Phone", new SettingItem("Camera.Menu.Phone",0x232A,5, R.string.qrcode_bind_phone,-1)); 
			SettingItem aiSetting = new SettingItem("setting.kaiyi.ai",0x232A,6, R.string.setting_table_ai_setting,-1); 
			items.put("setting.kaiyi.ai", aiSetting);
		}
	}
	
	public void populate(){
		// Every mode except papago gets the 12H/24H item. The first array holds the codes and the
		// second the text shown for them, which the language entry below makes visible by pairing
		// SCHINESE with 简体中文.
		if(DalterexSDK.appMode != AppMode.papago){
			items.put("Camera.Menu.HoursType", new SettingItem("Camera.Menu.HoursType",0x2328,1, R.string.setting_table_name_24hour,-1, new String[]{"12H","24H"},new String[]{"12H","24H"})); 
		}
		
		// Only the km99, redtiger and wolfbox modes get the language choice, and it offers just
		// two options.
		if(DalterexSDK.appMode == AppMode.km99 || DalterexSDK.appMode == AppMode.redtiger || DalterexSDK.appMode == AppMode.wolfbox){
			items.put("Camera.Menu.Language", new SettingItem("Camera.Menu.Language", 0x232A,0, R.string.setting_table_name_language ,-1, new String[]{"SCHINESE","ENGLISH"},new String[]{"简体中文","English"})); 
		}
		// The xbhk mode adds tire, temperature and speed items. The threshold items pass null
		// where the others pass option arrays, so they carry no option list here.
		if(DalterexSDK.appMode == AppMode.xbhk){
			items.put("Camera.Menu.PressureUnit", new SettingItem("Camera.Menu.PressureUnit", 0x232A,0, R.string.setting_table_tire_unit,-1,new String[]{"Bar","Psi"},new String[]{"Bar","Psi"}));
			items.put("Camera.Menu.HighPressureValue", new SettingItem("Camera.Menu.HighPressureValue", 0x232A,0, R.string.setting_table_tire_up_threshold,-1,null));
			items.put("Camera.Menu.LowPressureValue", new SettingItem("Camera.Menu.LowPressureValue", 0x232A,0, R.string.setting_table_tire_low_threshold,-1,null));
			items.put("Camera.Menu.TireInterchange", new SettingItem("Camera.Menu.TireInterchange", 0x232A,1, R.string.setting_table_tire_exchange,-1,new String[]{"OFF","ON"},new String[]{"OFF","ON"}));
			items.put("Camera.Menu.TemperatureUnit", new SettingItem("Camera.Menu.TemperatureUnit", 0x232A,0,R.string.setting_table_temp_unit,-1,new String[]{"C","F"},new String[]{"°C","°F"}));
			items.put("Camera.Menu.HighTemperatureValue", new SettingItem("Camera.Menu.HighTemperatureValue", 0x232A,0,R.string.setting_table_temp_up_threshold,-1,null));
			items.put("Camera.Menu.OverspeedAlarm", new SettingItem("Camera.Menu.OverspeedAlarm", 0x232A,0,R.string.setting_table_overspeed_promp,-1,new String[]{"OFF","30Km","40Km","50Km","60Km","80Km","100Km","110Km","120Km"},new String[]{"OFF","30Km","40Km","50Km","60Km","80Km","100Km","110Km","120Km"}));
			// The adjustment runs from -7Km to +8Km in steps of 1, which gives 16 options
			// including 0Km.
			items.put("Camera.Menu.AdjustSpeed", new SettingItem("Camera.Menu.AdjustSpeed", 0x232A,0,R.string.setting_table_speed_adjust,-1,new String[]{"-7Km","-6Km","-5Km","-4Km","-3Km","-2Km","-1Km","0Km","+1Km","+2Km","+3Km","+4Km","+5Km","+6Km","+7Km","+8Km"},new String[]{"-7Km","-6Km","-5Km","-4Km","-3Km","-2Km","-1Km","0Km","+1Km","+2Km","+3Km","+4Km","+5Km","+6Km","+7Km","+8Km"}));
		}
	}

}
