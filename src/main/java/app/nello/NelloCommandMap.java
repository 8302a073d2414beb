/*
 * Registers the camera's command strings in the inherited sectionMap, keyed by AbsApi constant
 * names, so an AbsApi action is turned into its command text through this map. initialize fills
 * every entry before calling load().
 */
package app.nello;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import app.device.cam.ConfigSection;

import com.dalterex.app.core.custom.api.AbsApi;

/**
 * The HTTP commands of Nello cameras (devApiType 5), sent as {@code /ini.htm?cmd=<entry>} by the
 * shared link handler: an entry ending in "par=" or "str=" takes the caller's value (a file as its
 * camera path). The second field of a setting names its key in the settings reply
 * (Config_All_Items_Value).
 */
public class NelloCommandMap extends ConfigSection {

    @Override
    public void initialize() {
        // Keys are AbsApi enum names, so a lookup must use name() of the same constant.
        sectionMap.put(AbsApi.Basic_Device_GetBaseinfo.name(), new CommandEntry("getdeviceinfo"));
        // setdate, settime and deletefile end in "str=" and take text; setrecstatus and the three
        // settings below end in "par=" and take a value.
        sectionMap.put(AbsApi.Basic_Device_SetDate.name(), new CommandEntry("setdate&str="));
        sectionMap.put(AbsApi.Basic_Device_SetTime.name(), new CommandEntry("settime&str="));
        sectionMap.put(AbsApi.Media_Video_GetRecordStatus.name(), new CommandEntry("getrecstatus"));
        sectionMap.put(AbsApi.Media_Video_SetRecordStatus.name(), new CommandEntry("setrecstatus&par="));
        sectionMap.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(), new CommandEntry("takephoto"));
        sectionMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(), new CommandEntry("getsdstatus"));
        sectionMap.put(AbsApi.Manage_Reset_Config.name(), new CommandEntry("reset"));
        sectionMap.put(AbsApi.Config_All_Items_Value.name(), new CommandEntry("getsettings"));
        // Speaker, gsensor and mic share the set&key= form and differ only in the key, which also
        // names their field in the getsettings reply.
        sectionMap.put(AbsApi.Config_Voice_SpeakerLevel.name(), new CommandEntry("set&key=speaker&par=", "speaker"));
        sectionMap.put(AbsApi.Config_Snapshot_SensorLevel.name(), new CommandEntry("set&key=gsensor&par=", "gsensor"));
        sectionMap.put(AbsApi.Config_Voice_Microphone.name(), new CommandEntry("set&key=mic&par=", "mic"));
        sectionMap.put(AbsApi.Album_Video_FileList.name(), new CommandEntry("getfilelist"));
        sectionMap.put(AbsApi.Album_Event_DeleteFile.name(), new CommandEntry("deletefile&str="));
        // load() runs only after every put, so it sees the full map.
        load();
    }
}
