package app.detect.cmdmap;

import app.camera.device.api2.BrandCameraApi;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import app.device.cam.ConfigSection;
import app.util.StringUtils;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

/**
 * Command table of an MStar camera (devApiType 2), keyed by AbsApi name: the Config.cgi action
 * after "action=" ("get&amp;property=...", "set&amp;property=...&amp;value=", "dir&amp;..."), the
 * Camera.Menu key its value is reported under ({@code cmd}) and the values it accepts. An empty
 * command marks a function the camera lacks (CommandUtil.addCommand). The table is built on first
 * use (ConfigSection.getSections) for the device given to setDevice.
 */
public class CameraApi extends ConfigSection {
    public static final String TAG = "CameraApi";

    /**
     * The same map object as sectionMap once initialize has run, and null before that, so every
     * put must come after initialize.
     */
    public Map<String, CommandEntry> commandMap;
    /**
     * The simple name of the runtime class, so a subclass reports its own name.
     */
    public String cmdMapName = getClass().getSimpleName();
    /**
     * Set by setDevice before the table is built and passed to init; the plain table does not read
     * it.
     */
    public Device device;

    /**
     * The table an app mode always uses: the modes made for one brand take that brand's table.
     * Null for the other modes.
     */
    public static CameraApi forMode(AppMode mode) {
        if (mode == null) {
            return null;
        }
        String brand;
        // Several modes share a brand: lenovo maps to "WJC" and carpotato to "pasens". Any mode
        // not listed returns null.
        switch (mode) {
            case yilu:
            case lenovo:
                brand = "WJC";
                break;
            case hpmizhi:
                brand = "HP";
                break;
            case pasens:
            case carpotato:
                brand = "pasens";
                break;
            case peztio:
            case navycrest:
                brand = "PEZTIO";
                break;
            default:
                return null;
        }
        // A throwaway device carrying only brand and model, both set to the brand name, so
        // selectApi can choose by brand without a real camera.
        Device byBrand = new Device();
        byBrand.brand = brand;
        byBrand.model = brand;
        // A new BrandCameraApi on every call; the table returned is not cached here.
        return new BrandCameraApi().selectApi(byBrand);
    }

    /** The table for the device's brand; null when the device names no brand. */
    public static CameraApi forDevice(Device device) {
        // A null or empty brand returns null, not the plain table.
        if (device == null || StringUtils.isEmpty(device.brand)) {
            return null;
        }
        return new BrandCameraApi().selectApi(device);
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    /** The table for this device, chosen by the table itself; the plain table by default. */
    public CameraApi selectApi(Device device) {
        // Ignores device and returns a new plain table with no device set; setDevice still has to
        // be called on it.
        return new CameraApi();
    }

    @Override
    public void initialize() {
        // This aliases the map rather than copying it, so every put below lands in the section map
        // that getSections hands out.
        commandMap = sectionMap;
        init(device);
    }

    /**
     * device is not read here; an override can use it to vary the table by device.
     */
    public void init(Device device) {
        initCommands();
    }

    /** The full table: the basic commands and the settings. */
    public void initCommands() {
        // The basic commands go in first, so a setting below with the same key would replace a
        // basic one.
        initBasicCommands();
        // The query whose reply lists every Camera.Menu value; SettingRouter.loadingSettingItems
        // sends it.
        commandMap.put(AbsApi.Config_All_Items_Value.name(), new CommandEntry("get&property=Camera.Menu.*"));
        // The options are the texts the camera takes after value=, and the labels are what the
        // user sees. SettingRouter turns the resolution options into indexed entries instead of
        // passing them to DeviceParamFields.
        commandMap.put(AbsApi.Config_Video_RecordResolution.name(), new CommandEntry("set&property=Videores&value=", "Camera.Menu.VideoRes",
                new String[]{"1080P30fps", "720P30fps"}, new String[]{"1080P", "720P"}));
        // No labels are given, so the settings screen falls back to showing the option texts
        // themselves.
        commandMap.put(AbsApi.Config_Video_FileDuration.name(), new CommandEntry("set&property=VideoClipTime&value=", "Camera.Menu.VideoClipTime",
                new String[]{"1MIN", "2MIN", "3MIN"}));
        // Options and labels pair by position: LEVEL4 is shown as High, LEVEL0 as Low and OFF as
        // OFF.
        commandMap.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("set&property=GSensor&value=", "Camera.Menu.GSensor",
                new String[]{"LEVEL4", "LEVEL2", "LEVEL0", "OFF"}, new String[]{"High", "Middle", "Low", "OFF"}));
        commandMap.put(AbsApi.Config_Voice_Microphone.name(), new CommandEntry("set&property=SoundRecord&value=", "Camera.Menu.SoundRecord",
                new String[]{"ON", "OFF"}));
        // A query with no options, so SettingRouter does not treat it as a setting.
        commandMap.put(AbsApi.Config_QUERY_Voice_Microphone.name(), new CommandEntry("get&property=Camera.Menu.SoundRecord"));
        commandMap.put(AbsApi.Config_Video_Watermark.name(), new CommandEntry("set&property=RecStamp&value=", "Camera.Menu.RecStamp",
                new String[]{"ON", "OFF"}));
        // With options left null, SettingRouter skips this entry, so parking guard gets no choice
        // list from this table.
        commandMap.put(AbsApi.Config_Parking_Guard.name(), new CommandEntry("set&property=ParkingGuard&value=", "Camera.Menu.ParkingGuard"));
        commandMap.put(AbsApi.Config_ANTI_FLICKER.name(), new CommandEntry("set&property=Flicker&value=", "Camera.Menu.Flicker",
                new String[]{"50Hz", "60Hz"}));
    }

    /** What every MStar camera answers: heartbeat, version, clock, recording, snapshot, preview streams, card and files. */
    public void initBasicCommands() {
        commandMap.put(AbsApi.Basic_Msg_MailBox.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.*"));
        commandMap.put(AbsApi.DEV_GET_VERSION.name(), new CommandEntry("get&property=Camera.Menu.FWversion"));
        // Ends in value=, so the caller appends the time text before sending.
        commandMap.put(AbsApi.Basic_Device_SetDate.name(), new CommandEntry("set&property=TimeSettings&value="));
        commandMap.put(AbsApi.Media_Video_GetRecordStatus.name(), new CommandEntry("get&property=Camera.Preview.MJPEG.status.record"));
        commandMap.put(AbsApi.Media_Video_SetRecordStatus.name(), new CommandEntry("set&property=Video&value=record"));
        commandMap.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(), new CommandEntry("set&property=Video&value=capture"));
        commandMap.put(AbsApi.Media_Play_GetCameraNum.name(), new CommandEntry("get&property=Camera.Preview.RTSP.av"));
        commandMap.put(AbsApi.Manage_Sdcard_Format.name(), new CommandEntry("set&property=SD0&value=format"));
        commandMap.put(AbsApi.Manage_Reset_Config.name(), new CommandEntry("set&property=FactoryReset&value=FactoryReset"));
        // The four folders are Normal, Event, Photo and Parking, each listed in all formats.
        commandMap.put(AbsApi.Album_Video_FileList.name(), new CommandEntry("dir&property=Normal&format=all"));
        commandMap.put(AbsApi.Album_Event_FileList.name(), new CommandEntry("dir&property=Event&format=all"));
        commandMap.put(AbsApi.Album_Photo_FileList.name(), new CommandEntry("dir&property=Photo&format=all"));
        commandMap.put(AbsApi.Album_Park_FileList.name(), new CommandEntry("dir&property=Parking&format=all"));
        // Ends at property=, left open for the file name the caller appends.
        commandMap.put(AbsApi.Album_Event_DeleteFile.name(), new CommandEntry("del&property="));
    }

    /**
     * Hook run after a brand table's own entries (BrandCameraApi); the plain table adds nothing
     * there.
     */
    public void addCommonCommands() {
    }
}
