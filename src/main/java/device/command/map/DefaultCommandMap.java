/*
 * Maps each remote API, keyed by its enum constant name, to the command text that starts its
 * request path to the camera. initialize fills the inherited sectionMap and then calls load.
 * CommandHandler.buildParams looks up these entries by api.name() and uses their command field.
 * For many entries, CommandHandler.buildPath then appends a value taken from the device's current
 * settings.
 */
package device.command.map;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import app.device.cam.ConfigSection;

import com.dalterex.app.core.custom.api.AbsApi;

public class DefaultCommandMap extends ConfigSection {


    /**
     * Entries ending in "value=" or "param=" are only prefixes; buildPath appends the setting, for
     * example "301&param=wdr&value=" plus "on".
     */
    @Override
    public void initialize() {
        // Keys are AbsApi constant names, so an api missing here makes buildParams return an empty
        // string. These bare codes, and the album list codes below, get no suffix in buildPath, so
        // the command is the whole path.
        sectionMap.put(AbsApi.Basic_Msg_MailBox.name(),new CommandEntry("103"));
        sectionMap.put(AbsApi.Basic_Msg_MailBox_2.name(),new CommandEntry("501"));
        sectionMap.put(AbsApi.Media_Video_SetRecordStatus.name(),new CommandEntry("10"));
        sectionMap.put(AbsApi.Media_Snapshot_TakePhotoByLive.name(),new CommandEntry("105"));
        // The four album list entries share code 201 and differ only in the type number. The
        // response keeps that number in its "type" field, and parseFileList copies it into each
        // file's folderType.
        sectionMap.put(AbsApi.Album_Video_FileList.name(),new CommandEntry("201&type=0"));
        sectionMap.put(AbsApi.Album_Event_FileList.name(),new CommandEntry("201&type=1"));
        sectionMap.put(AbsApi.Album_Photo_FileList.name(),new CommandEntry("201&type=3"));
        sectionMap.put(AbsApi.Album_Park_FileList.name(),new CommandEntry("201&type=4"));
        // The trailing "&" lets buildFolderParam's "type=...&param=..." text follow directly.
        sectionMap.put(AbsApi.Album_Event_DeleteFile.name(),new CommandEntry("202&"));
        sectionMap.put(AbsApi.Config_Video_RecordResolution.name(),new CommandEntry("301&param=video_resolution&value="));
        // Unlike most entries, this one passes two more constructor arguments: an empty string and
        // a three-element array. buildPath appends from recordFileDurationOptions, which
        // parseParams fills from the camera, not from this array.
        sectionMap.put(AbsApi.Config_Video_FileDuration.name(),new CommandEntry("301&param=looping_video&value=","",new String[]{"1min","3min","5min"}));
        sectionMap.put(AbsApi.Config_Video_ALL_MIRROR.name(),new CommandEntry("301&param=upsidedown&value="));
        sectionMap.put(AbsApi.Config_Snapshot_SensorLevel.name(),new CommandEntry("301&param=emr_gsensor_sensitivity&value="));
        sectionMap.put(AbsApi.Config_Voice_Microphone.name(),new CommandEntry("301&param=audio_onoff&value="));
        sectionMap.put(AbsApi.Config_Parking_Sensor.name(),new CommandEntry("301&param=park_gsensor_sensitivity&value="));
        sectionMap.put(AbsApi.Config_Parking_RecFrame.name(),new CommandEntry("301&param=low_fps_rec_time&value="));
        sectionMap.put(AbsApi.Config_Volgate_level_items.name(),new CommandEntry("301&param=low_power_protect&value="));
        sectionMap.put(AbsApi.Config_Snapshot_ImageSize.name(),new CommandEntry("301&param=picture_resolution&value="));
        sectionMap.put(AbsApi.Config_Video_Exposure.name(),new CommandEntry("301&param=exposure&value="));
        sectionMap.put(AbsApi.Config_ANTI_FLICKER.name(),new CommandEntry("301&param=flicker_frequency&value="));
        sectionMap.put(AbsApi.Config_Video_Watermark.name(),new CommandEntry("301&param=osd_on&value="));
        sectionMap.put(AbsApi.Config_Voice_SpeakerLevel.name(),new CommandEntry("301&param=speaker_volume&value="));
        sectionMap.put(AbsApi.Config_Video_WideDynamic.name(),new CommandEntry("301&param=wdr&value="));
        sectionMap.put(AbsApi.Basic_Device_GetBaseinfo.name(),new CommandEntry("305"));
        // The QUERY entries reuse the setter command text. buildPath's switch has no case for
        // them, so their path ends at "value=".
        sectionMap.put(AbsApi.Config_QUERY_Video_RecordResolution.name(),new CommandEntry("301&param=video_resolution&value="));
        sectionMap.put(AbsApi.Config_QUERY_Voice_Microphone.name(),new CommandEntry("301&param=audio_onoff&value="));
        // buildPath appends the phone's current date and time after "param=".
        sectionMap.put(AbsApi.Basic_Device_SetDate.name(),new CommandEntry("306&param="));
        // buildPath appends "username:password", read from the request's JSON object.
        sectionMap.put(AbsApi.Manage_Wifi_Name_And_Password.name(),new CommandEntry("301&param=network_ap&value=","3003"));
        sectionMap.put(AbsApi.Manage_Sdcard_Format.name(),new CommandEntry("308"));
        sectionMap.put(AbsApi.Manage_Reset_Config.name(),new CommandEntry("309"));
        // Two keys share code 303. handleResponse parses the reply only for Config_All_Capability,
        // through parseParams.
        sectionMap.put(AbsApi.Config_All_Capability.name(),new CommandEntry("303"));
        sectionMap.put(AbsApi.Config_All_Items_Value.name(),new CommandEntry("303"));
        sectionMap.put(AbsApi.DEV_SDCARD_STATUS_QUERY.name(),new CommandEntry("106"));
        // load runs after every entry is in place. In this class it does nothing.
        load();
    }

    @Override
    public void load() {

    }
}
