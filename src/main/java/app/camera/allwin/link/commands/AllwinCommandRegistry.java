/*
 * Fills the inherited sectionMap, keyed by AbsApi constant name, with the HTTP request path for
 * each camera operation. Setting commands use setdeviceinfo paths and reading commands use
 * getdeviceinfo; each carries custom=1 and a numeric cmd code. Many entries pass that same code
 * again as a second CommandEntry argument, and the rest pass only the path. initialize adds every
 * entry and then calls load.
 */
package app.camera.allwin.link.commands;

import app.device.cam.ConfigSection;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;

import com.dalterex.app.core.custom.api.AbsApi;

/**
 * Command configuration for Allwinner firmware.
 */
public class AllwinCommandRegistry extends ConfigSection {

	/**
	 * Keys come from name(), so renaming an AbsApi constant changes its key here and lookups by
	 * the old name stop matching.
	 */
	@Override
	public void initialize() {
		// The mailbox entry has an empty path; this firmware's mail data arrives over the TCP
		// socket handled elsewhere in this package.
		sectionMap.put(AbsApi.Basic_Msg_MailBox.name(), new CommandEntry(""));

		// Settings 1001 to 1012 end in an empty par= and repeat their cmd code as the second
		// argument, for example cmd=1001 with "1001".
		sectionMap.put(AbsApi.Config_Video_RecordResolution.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1001&par=", "1001"));
		sectionMap.put(AbsApi.Config_Video_FileDuration.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1002&par=", "1002"));
		sectionMap.put(AbsApi.Config_Video_ENC.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1003&par=", "1003"));
		sectionMap.put(AbsApi.Config_Video_Exposure.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1004&par=", "1004"));
		sectionMap.put(AbsApi.Config_Parking_Guard.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1005&par=", "1005"));
		sectionMap.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1006&par=", "1006"));
		sectionMap.put(AbsApi.Config_Device_ScreenSaverDuration.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1007&par=", "1007"));
		sectionMap.put(AbsApi.Basic_Device_SetLanguage.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1008&par=", "1008"));
		sectionMap.put(AbsApi.Config_Voice_Microphone.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1009&par=", "1009"));
		sectionMap.put(AbsApi.Config_Voice_SpeakerLevel.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1010&par=", "1010"));
		sectionMap.put(AbsApi.Config_Video_MotionCheck.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1011&par=","1011"));
		sectionMap.put(AbsApi.Config_ANTI_FLICKER.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1012&par=", "1012"));
		// These codes jump to the 19000 range (19002 to 19004), with the same open par= form as
		// the 1000-range settings.
		sectionMap.put(AbsApi.Config_ALARM_ADAS.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19002&par=", "19002"));
		sectionMap.put(AbsApi.Config_Parking_DurationLimit.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19003&par=", "19003"));
		sectionMap.put(AbsApi.Config_Parking_RecFrame.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19004&par=", "19004"));

		// Read queries use getdeviceinfo with no par, and their cmd codes are in the 2000 range.
		sectionMap.put(AbsApi.Basic_Device_GetBaseinfo.name(), new CommandEntry("getdeviceinfo/?custom=1&cmd=2001", "2001"));
		sectionMap.put(AbsApi.Media_Video_GetRecordStatus.name(), new CommandEntry("getdeviceinfo/?custom=1&cmd=2005", "2005"));
		sectionMap.put(AbsApi.Media_Play_GetCameraNum.name(), new CommandEntry("getdeviceinfo/?custom=1&cmd=2006", "2006"));
		// Starting and stopping recording share cmd 1100 through an open par=, while 1101 below
		// carries a fixed par=0.
		sectionMap.put(AbsApi.Media_Video_SetRecordStatus.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1100&par=","1100"));
		sectionMap.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1101&par=0","1101"));
		// Deletion takes a string argument through str= rather than par=, and passes no second
		// argument.
		sectionMap.put(AbsApi.Album_Event_DeleteFile.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=4003&str="));

		// Codes 19005 to 19020 follow the same pattern; 19017 to 19019 are not used.
		sectionMap.put(AbsApi.Config_Device_ScreenLight.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19005&par=", "19005"));
		sectionMap.put(AbsApi.Config_BSD_Item.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19006&par=", "19006"));
		sectionMap.put(AbsApi.Config_BSD_Voice_Switch.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19007&par=", "19007"));
		sectionMap.put(AbsApi.Config_BSD_Voice_Mode.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19008&par=", "19008"));
		sectionMap.put(AbsApi.Config_HUD_Mode.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19009&par=", "19009"));
		sectionMap.put(AbsApi.Config_Rear_Mirror.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19010&par=", "19010"));
		sectionMap.put(AbsApi.Config_BackCar_Signal_Switch.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19011&par=", "19011"));
		sectionMap.put(AbsApi.Config_Parking_Mode.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19012&par=", "19012"));
		// Unlike its neighbours, the lock path ends at the cmd code with no par parameter.
		sectionMap.put(AbsApi.Media_Video_Lock.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19013", "19013"));
		sectionMap.put(AbsApi.Config_Parking_Sensor.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19014&par=", "19014"));
		sectionMap.put(AbsApi.Config_Video_OSD_Speed.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19015&par=", "19015"));
		sectionMap.put(AbsApi.Config_Video_OSD_GPS.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19016&par=", "19016"));
		sectionMap.put(AbsApi.Config_UNIT_SPEED.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=19020&par=", "19020"));

		// Logon and logout share cmd 4900 and differ only by par=1 versus par=0; neither passes a
		// code argument.
		sectionMap.put(AbsApi.Basic_Auth_Logon.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=4900&par=1"));
		sectionMap.put(AbsApi.Basic_Auth_Logout.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=4900&par=0"));

		// Date and time use str= with codes 3005 and 3006.
		sectionMap.put(AbsApi.Basic_Device_SetDate.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=3005&str=","3005"));
		sectionMap.put(AbsApi.Basic_Device_SetTime.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=3006&str=","3006"));

		// Wi-Fi name and password use str= with codes 3003 and 3004.
		sectionMap.put(AbsApi.Manage_Wifi_Name.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=3003&str=","3003"));
		sectionMap.put(AbsApi.Manage_Wifi_Password.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=3004&str=","3004"));

		// Format and reset are fixed requests with par=0 and no code argument.
		sectionMap.put(AbsApi.Manage_Sdcard_Format.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1013&par=0"));
		sectionMap.put(AbsApi.Manage_Reset_Config.name(), new CommandEntry("setdeviceinfo/?custom=1&cmd=1014&par=0"));

		// These four whole-device queries (3031, 2002, 2004, 9143) pass only the path.
		sectionMap.put(AbsApi.Config_All_Capability.name(), new CommandEntry("getdeviceinfo/?custom=1&cmd=3031"));
		sectionMap.put(AbsApi.Config_All_Items_Value.name(), new CommandEntry("getdeviceinfo/?custom=1&cmd=2002"));
		sectionMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new CommandEntry("getdeviceinfo/?custom=1&cmd=2004"));
		sectionMap.put(AbsApi.Basic_Device_GetCapability.name(), new CommandEntry("getdeviceinfo/?custom=1&cmd=9143"));

		// load is overridden below with an empty body, so this call adds nothing beyond the
		// entries above.
		load();
	}

	@Override
	public void load() {
	}
}
