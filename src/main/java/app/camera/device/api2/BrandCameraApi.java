/*
 * Builds the command table for a family of dash cameras that use a query-string protocol of set,
 * get, dir and reardir actions with property names. selectApi picks a brand subclass from the
 * device brand. initCommands and initBasicCommands then fill the inherited commandMap in order:
 * superclass entries, fixed entries, entries chosen from characters of the detector's static
 * version code, and, on the full path only, the common extras. A later put under the same key
 * comes after an earlier one, so the version-code step can replace the fixed defaults, and the
 * call order inside each init method matters.
 */
package app.camera.device.api2;

import app.detect.CommandUtil;
import app.detect.MstarCameraDetector;
import app.detect.cmdmap.CameraApi;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import app.camera.device.api1.HpApi;
import app.camera.device.api1.PasensApi;
import app.camera.device.api1.PeztioApi;
import app.camera.device.api1.WjcApi;
import lib.base.util.Logger;
import app.util.StringUtils;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * WjcApi, HpApi, PasensApi and PeztioApi must extend this class, since selectApi stores them in a
 * BrandCameraApi variable.
 */
public class BrandCameraApi extends CameraApi {
	@Override
	public CameraApi selectApi(Device device) {
		// A plain instance is the fallback: it is returned when the model or brand is empty and
		// when the brand matches no case.
		BrandCameraApi brandCameraApi = new BrandCameraApi();
		if (StringUtils.isEmpty(device.model)
				|| StringUtils.isEmpty(device.brand)) {
			return brandCameraApi;
		}

		// Matching uses String equality, so it is case-sensitive: "pasens" matches but "Pasens"
		// falls through to the plain instance. Each call builds a new object and nothing is
		// cached.
		switch (device.brand) {
		case "WJC":brandCameraApi = new WjcApi();break;
		case "HP":brandCameraApi = new HpApi();break;
		case "pasens":brandCameraApi = new PasensApi();break;
		case "PEZTIO":brandCameraApi = new PeztioApi();break;
		}
		return brandCameraApi;
	}

	@Override
	public void init(Device device){
		super.init(device);
	}

	@Override
	public void initCommands(){
		// Superclass entries go in first, so the puts below, and the version-code step after them,
		// come last for any key they share.
		super.initCommands();
		// The same three mailbox commands are also registered in initBasicCommands, so both setup
		// paths carry them.
		commandMap.put(AbsApi.Basic_Msg_MailBox.name(),new CommandEntry("set&property=StreamStatus&value=ON"));
		commandMap.put(AbsApi.Basic_Msg_MailBox_2.name(),new CommandEntry("get&property=Camera.Preview.MJPEG.status.*"));
		commandMap.put(AbsApi.Basic_Msg_MailBox_3.name(),new CommandEntry("set&property=Heartbeat"));
		commandMap.put(AbsApi.DEV_GET_VERSION.name(),new CommandEntry("get&property=Camera.menu.FWVersion"));


		// These four parking and recording settings are defaults. addOuliCommands may put new
		// entries under the same keys when a version code is present, and with an empty code these
		// stay. The two G-sensor arrays are index-aligned, pairing LEVEL4 with High through OFF
		// with OFF.
		commandMap.put(AbsApi.Config_Snapshot_SensorLevel.name(),new CommandEntry("set&property=GSensor&value=", "Camera.Menu.GSensor",
				new String[]{"LEVEL4", "LEVEL2", "LEVEL0","OFF"},new String[]{"High", "Middle", "Low", "OFF"}
		));
		commandMap.put(AbsApi.Config_Video_FileDuration.name(),new CommandEntry("set&property=VideoClipTime&value=", "Camera.Menu.VideoClipTime",
				new String[]{"1MIN", "2MIN", "3MIN"}
		));
		commandMap.put(AbsApi.Config_Parking_RecFrame.name(),new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse",
				new String[]{"1fps/s", "2fps/s", "5fps/s"}
		));
		commandMap.put(AbsApi.Config_Parking_DurationLimit.name(),new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff",
				new String[]{"OFF", "12H", "24H"}
		));

		// Each listing has a front form using dir and a rear form using reardir with the same
		// property, covering the event, normal, photo and parking folders.
		commandMap.put(AbsApi.Album_Event_FileList.name(),new CommandEntry("dir&property=Event&format=all"));
		commandMap.put(AbsApi.Album_Event_Rear_FileList.name(),new CommandEntry("reardir&property=Event&format=all"));
		commandMap.put(AbsApi.Album_Video_FileList.name(),new CommandEntry("dir&property=Normal&format=all"));
		commandMap.put(AbsApi.Album_Video_Rear_FileList.name(),new CommandEntry("reardir&property=Normal&format=all"));
		commandMap.put(AbsApi.Album_Photo_FileList.name(),new CommandEntry("dir&property=Photo&format=all"));
		commandMap.put(AbsApi.Album_Photo_Rear_FileList.name(),new CommandEntry("reardir&property=Photo&format=all"));
		commandMap.put(AbsApi.Album_Park_FileList.name(),new CommandEntry("dir&property=Parking&format=all"));
		commandMap.put(AbsApi.Album_Park_Rear_FileList.name(),new CommandEntry("reardir&property=Parking&format=all"));

		commandMap.put(AbsApi.Manage_Sdcard_Format.name(),new CommandEntry("set&property=SD0&value=format"));
		commandMap.put(AbsApi.Manage_Reset_Config.name(),new CommandEntry("set&property=FactoryReset&value=FactoryReset"));

		// Order matters here: the version-code entries must follow the defaults above to override
		// them, and the common commands are added last.
		addOuliCommands();
		addCommonCommands();
	}

	@Override
	public void initBasicCommands(){
		// This lighter path registers only the mailbox commands and the version-code entries. It
		// does not call addCommonCommands, so the wide dynamic and screen saver entries are not
		// added here.
		super.initBasicCommands();
		commandMap.put(AbsApi.Basic_Msg_MailBox.name(),new CommandEntry("set&property=StreamStatus&value=ON"));
		commandMap.put(AbsApi.Basic_Msg_MailBox_2.name(),new CommandEntry("get&property=Camera.Preview.MJPEG.status.*"));
		commandMap.put(AbsApi.Basic_Msg_MailBox_3.name(),new CommandEntry("set&property=Heartbeat"));

		addOuliCommands();
	}

	// Adjusts the command set from the characters of the device's version code
	public void addOuliCommands(){
		// The code is a static field shared by all instances and is read at call time, so it must
		// be set before either init method runs to have any effect. A non-empty code must hold at
		// least ten characters, because indexes 2 through 9 are read; a shorter one throws
		// StringIndexOutOfBoundsException.
		String ouliCode = MstarCameraDetector.ouliCode;
		Logger.d(TAG, " ouli ver code:" + ouliCode);
		if (!StringUtils.isEmpty(ouliCode)) {
			Logger.d(TAG, "use ouli's ver code.");
			// Characters 2 and 3 pick the resolution list. Unlisted pairs keep the 1080P@30 and
			// 720P@30 defaults set just below. For example, a code "AB13200310" gives "13", which
			// offers 2160P30fps, 1440P30fps and 1080P30fps.
			String resolutionCode = ouliCode.substring(2, 4);
			String[] optionValues = new String[]{"1080P@30", "720P@30"};
			String[] keyValues = new String[]{"1080P@30", "720P@30"};
			switch (resolutionCode) {
				case "00":
					optionValues = new String[]{"1080P@30", "720P@30"};
					keyValues = new String[]{"1080P@30", "720P@30"};
					break;
				case "01":
					optionValues = new String[]{"1080P@30", "1080P@25", "720P@30", "720P@25"};
					keyValues = new String[]{"1080P@30", "1080P@25","720P@30", "720P@25"};
					break;
				case "02":
					optionValues=new String[]{"1296P@30", "1080P@30", "720P@30"};
					keyValues=new String[]{"1296P@30", "1080P@30", "720P@30"};
					break;
				case "03":
					optionValues=new String[]{"1080P@30", "720P@30", "1080P@27.5", "720P@27.5"};
					keyValues=new String[]{"1080P@30", "720P@30", "1080P@27.5", "720P@27.5"};
					break;
				case "04":
					optionValues = new String[]{"1080P@30", "720P@29.1"};
					keyValues = new String[]{"1080P", "720P"};
					break;
				case "05":
					optionValues=new String[]{"1296P@30", "720P@30"};
					keyValues=new String[]{"1296P", "720P"};
					break;
				case "13":
					optionValues=new String[]{"2160P30fps", "1440P30fps", "1080P30fps"};
					keyValues=new String[]{"2160P", "1440P", "1080P"};
					break;
				case "14":
					optionValues=new String[]{"1600P30fps", "1080P30fps", "720P30fps"};
					keyValues=new String[]{"1600P", "1080P", "720P"};
					break;
				case "15":
					optionValues=new String[]{"2160P30FPS", "1440P30FPS", "1080P30FPS",
							"2160P25FPS", "1440P25FPS", "1080P25FPS"};
					keyValues=new String[]{"2160P 30fps", "1440P 30fps", "1080P 30fps",
							"2160P 25fps", "1440P 25fps", "1080P 25fps"};
					break;
				case "16":
					optionValues=new String[]{"1600P30FPS", "1440P30FPS", "1080P30FPS", "720P30FPS"};
					keyValues=new String[]{"1600P", "1440P", "1080P", "720P"};
					break;
				case "17":
					optionValues=new String[]{"1440P30FPS", "1080P30FPS", "720P30FPS"};
					keyValues=new String[]{"1440P", "1080P", "720P"};
					break;
				case "18":
					optionValues=new String[]{"1296P", "1080P"};
					keyValues=new String[]{"1296P", "1080P"};
					break;
				case "19":
					optionValues=new String[]{"2160P30fps", "1600P30fps", "1440P30fps", "1080P30fps"};
					keyValues=new String[]{"2160P", "1600P", "1440P", "1080P"};
					break;
				case "20":
					optionValues=new String[]{"1080P", "720P"};
					keyValues=new String[]{"1080P", "720P"};
					break;
				case "21":
					optionValues=new String[]{"2160P25fps", "1440P25fps", "1080P25fps"};
					keyValues=new String[]{"2160P 25fps", "1440P 25fps", "1080P 25fps"};
					break;
				case "22":
					optionValues=new String[]{"1944P30FPS", "1600P30FPS", "1440P30FPS"};
					keyValues=new String[]{"1944P", "1600P", "1440P"};
					break;
				case "23":
					optionValues=new String[]{"1440P30FPS", "1080P60FPS", "1080P30FPS"};
					keyValues=new String[]{"1440P 30fps", "1080P 60fps", "1080P 30fps"};
					break;
				case "24":
					optionValues=new String[]{"1080P25", "720P25"};
					keyValues=new String[]{"1080P", "720P"};
					break;
				case "25":
					optionValues=new String[]{"1440P30FPS", "1080P30FPS"};
					keyValues=new String[]{"1440P", "1080P"};
					break;
				case "26":
					optionValues=new String[]{"1440P30fps", "1080P30fps"};
					keyValues=new String[]{"2.5K+1080P", "1080P+1080P"};
					break;
			}

			// The resolution entry is put whenever a code is present, including for unlisted pairs
			// that fall back to the defaults.
			commandMap.put(AbsApi.Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=", "Camera.Menu.VideoRes",
					optionValues, keyValues
			));

			// Character 4 sets the parking frame rate and duration limit. With the example code it
			// is '2', giving OFF plus three rates, and OFF, 12H, 24H. Case '0' hands both keys to
			// CommandUtil.addCommand, skipping the duration limit in papago mode. Any other
			// character leaves the entries from initCommands, or none on the basic path.
			char frameCode = ouliCode.charAt(4);
			switch (frameCode) {
				case '0':CommandUtil.addCommand(commandMap,AbsApi.Config_Parking_RecFrame);
					if (AppMode.papago != DalterexSDK.appMode){
						CommandUtil.addCommand(commandMap,AbsApi.Config_Parking_DurationLimit);
					}
					break;
				case '1':
					commandMap.put(AbsApi.Config_Parking_RecFrame.name(),new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse",
							new String[]{"1fps/s", "2fps/s", "5fps/s"}
					));
					commandMap.put(AbsApi.Config_Parking_DurationLimit.name(),new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff",
							new String[]{"OFF", "12H", "24H"}
					));
					break;
				case '2':
					commandMap.put(AbsApi.Config_Parking_RecFrame.name(),new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse",
							new String[]{"OFF", "1fps/s", "2fps/s", "5fps/s"}
					));
					commandMap.put(AbsApi.Config_Parking_DurationLimit.name(),new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff",
							new String[]{"OFF", "12H", "24H"}
					));
					break;
				case '3':
					commandMap.put(AbsApi.Config_Parking_RecFrame.name(),new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse",
							new String[]{"1fps/s", "2fps/s", "5fps/s","OFF"}
					));
					commandMap.put(AbsApi.Config_Parking_DurationLimit.name(),new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff",
							new String[]{"OFF", "8H", "12H"}
					));
					break;
				case '4':
					commandMap.put(AbsApi.Config_Parking_RecFrame.name(),new CommandEntry("set&property=Timelapse&value=", "Camera.Menu.Timelapse",
							new String[]{"OFF", "1fps/s"}
					));
					commandMap.put(AbsApi.Config_Parking_DurationLimit.name(),new CommandEntry("set&property=TimelapsePowerOff&value=", "Camera.Menu.TimelapsePowerOff",
							new String[]{"OFF", "12H", "24H","48H"}
					));
					break;
			}

			// Character 7 chooses which watermark key gets a RecStamp entry. Case '1' puts an
			// ON/OFF switch under Config_Video_Watermark and passes Watermark_Items to addCommand.
			// Cases '0', '2', '3' and '5' do the reverse, each with its own item list. The example
			// code's '3' gives DATELOGO and DATELOGOSPEED. Any other character, such as '4',
			// touches neither key.
			char watermarkCode = ouliCode.charAt(7);
			switch (watermarkCode) {
				case '0':
					commandMap.put(AbsApi.Config_Video_Watermark_Items.name(),new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp",
							new String[]{"DATE", "DATELOGO", "OFF"}
					));
					CommandUtil.addCommand(commandMap,AbsApi.Config_Video_Watermark);
					break;
				case '1':
					commandMap.put(AbsApi.Config_Video_Watermark.name(),new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp",
							new String[]{"ON", "OFF"}
					));
					CommandUtil.addCommand(commandMap,AbsApi.Config_Video_Watermark_Items);
					break;
				case '2':
					commandMap.put(AbsApi.Config_Video_Watermark_Items.name(),new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp",
							new String[]{"DATE", "OFF"}
					));
					CommandUtil.addCommand(commandMap,AbsApi.Config_Video_Watermark);
					break;
				case '3':
					commandMap.put(AbsApi.Config_Video_Watermark_Items.name(),new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp",
							new String[]{"DATELOGO", "DATELOGOSPEED"}
					));
					CommandUtil.addCommand(commandMap,AbsApi.Config_Video_Watermark);
					break;
				case '5':
					commandMap.put(AbsApi.Config_Video_Watermark_Items.name(),new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp",
							new String[]{"OFF","LOGO", "DATE", "DATELOGO"}
					));
					CommandUtil.addCommand(commandMap,AbsApi.Config_Video_Watermark);
					break;
			}

			// Character 8 covers the parking guard and G-sensor level. Only case '3' also adds the
			// parking monitor entry, whose values LEVEL2 to OFF pair with High to Off. Case '1'
			// puts a guard entry with no option list; the example code's '1' lands here.
			char parking_guard_code = ouliCode.charAt(8);
			switch (parking_guard_code) {
				case '0':
					CommandUtil.addCommand(commandMap,AbsApi.Config_Parking_Guard);
					CommandUtil.addCommand(commandMap,AbsApi.Config_Snapshot_SensorLevel);
					break;
				case '1':
					commandMap.put(AbsApi.Config_Parking_Guard.name(),new CommandEntry("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));
					commandMap.put(AbsApi.Config_Snapshot_SensorLevel.name(),new CommandEntry("set&property=GSensor&value=", "Camera.Menu.GSensor",
							new String[]{"LEVEL4", "LEVEL2", "LEVEL0","OFF"},new String[]{"High", "Middle", "Low", "OFF"}
					));
					break;
				case '2':
					CommandUtil.addCommand(commandMap,AbsApi.Config_Parking_Guard);
					commandMap.put(AbsApi.Config_Snapshot_SensorLevel.name(),new CommandEntry("set&property=GSensor&value=", "Camera.Menu.GSensor",
							new String[]{"LEVEL4", "LEVEL2", "LEVEL0","OFF"},new String[]{"High", "Middle", "Low", "OFF"}
					));
					break;
				case '3':
					CommandUtil.addCommand(commandMap,AbsApi.Config_Parking_Guard);
					commandMap.put(AbsApi.Config_Parking_Sensor.name(),new CommandEntry("set&property=ParkingMonitor&value=", "Camera.Menu.ParkingMonitor",
							new String[]{"LEVEL2", "LEVEL1", "LEVEL0", "OFF"},
							new String[]{"High", "Middle", "Low", "Off"}
					));
					commandMap.put(AbsApi.Config_Snapshot_SensorLevel.name(),new CommandEntry("set&property=GSensor&value=", "Camera.Menu.GSensor",
							new String[]{"LEVEL4", "LEVEL2", "LEVEL0","OFF"},new String[]{"High", "Middle", "Low", "OFF"}
					));
					break;
			}

			// Character 9 chooses the clip length options; the example code's '0' gives 30S, 1MIN
			// and 3MIN. Case '3' stores an entry with an empty command string. Any other character
			// keeps whatever initCommands put, if anything.
			char durationCode = ouliCode.charAt(9);
			Logger.d(TAG,"set file duration hide code:" + durationCode);
			switch (durationCode) {
				case '0':
					commandMap.put(AbsApi.Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=", "Camera.Menu.VideoClipTime",
							new String[]{"30S", "1MIN", "3MIN"}));
					break;
				case '1':
					commandMap.put(AbsApi.Config_Video_FileDuration.name(),new CommandEntry("set&property=VideoClipTime&value=", "Camera.Menu.VideoClipTime",
							new String[]{"1MIN", "2MIN", "3MIN"}
					));
					break;
				case '2':
					commandMap.put(AbsApi.Config_Video_FileDuration.name(),new CommandEntry("set&property=VideoClipTime&value=", "Camera.Menu.VideoClipTime",
							new String[]{"1MIN", "3MIN", "5MIN"}
					));
					break;
				case '3':
					commandMap.put(AbsApi.Config_Video_FileDuration.name(),new CommandEntry(""));
					break;
			}
		}
	}

	@Override
	public void addCommonCommands(){
		// Superclass common entries go in before these two, which are passed by key to
		// CommandUtil.addCommand rather than built here.
		super.addCommonCommands();
		CommandUtil.addCommand(commandMap,AbsApi.Config_Video_WideDynamic);
		CommandUtil.addCommand(commandMap,AbsApi.Config_Device_ScreenSaverDuration);
	}

}
