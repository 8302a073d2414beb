/*
 * Describes every camera command once, as data. The constructor takes the NVT text, the hisi CGI
 * and the vii path. It splits the NVT text into the bare command number (cmd) and a full request
 * prefix (url), and keeps a copy of that number in nvtCmd. Nothing here sends a request: handlers
 * read the public fields and append a value where the text ends in "=". Because the fields are
 * public and not final, a change made to a constant at run time lasts for the whole process and is
 * seen by every user of that constant.
 */
package com.dalterex.app.core.custom.api;

/**
 * Every command the app sends to a camera. Each constant carries its module (which handler of
 * CommandRouter reads the reply) and its command text for the families that address commands by
 * name: {@code cmd}/{@code url} for NVT ("/?custom=1&amp;cmd=N[&amp;par=|&amp;str=]", value appended by
 * the handler; {@code nvtCmd} keeps the number when {@code cmd} is narrowed), {@code defaultCmd}
 * for Hisilicon (hisnet CGI), {@code path} for Vii (after "/app/"). An empty NVT command means
 * the NVT firmware has none; a device's own table (Device.cmdMap) overrides these.
 * <p>
 * The order is fixed: DeviceRecordHandler switches on ordinals 198 (Media_Video_SetRecordStatus),
 * 199 (Media_Video_GetRecordStatus), 200 (Media_Video_GetRecordDuration), 202
 * (Media_Snapshot_TakePhotoByLiveSimple) and 209 (Media_Play_GetCameraNum).
 * <p>
 * NVT command numbers (the stand-in camera answers the same; copy in /work/tools/nvt-cmds.txt).
 * Novatek car-DV numbers where the firmware has one, the vendor numbers the code names
 * (3512-3515, 3035, 6015#9968#3041#3040, 8005, 8020, 8022, 8052, 8060, 9010-9038, 9146, 9947-9949,
 * 9090), and 81xx/82xx for vendor functions without a known number:
 * <pre>
 *  1001 Media_Snapshot_TakePhotoByLive      1002 Config_Snapshot_ImageSize     1003 Media_Photo_GetFreeNum
 *  1006/1007/1009 Config_Capture_Sharpness/WhiteBalance/ISO
 *  2001 Media_Video_SetRecordStatus (par 1 start, 0 stop)   2002 Config_Video_RecordResolution
 *  2003 Config_Video_FileDuration   2004 Config_Video_WideDynamic   2005 Config_Video_Exposure
 *  2006 Config_Video_MotionCheck    2007 Config_Voice_Microphone    2008 Config_Video_Watermark
 *  2009 Media_Video_GetMaxRecordTime 2010/2014 Config_Video_Liveview_Size/Bitrate
 *  2011 Config_Snapshot_SensorLevel 2012 Config_Video_AutoRecord    2013 Config_Video_Bitrate
 *  2015 Media_Start_Live (par 1/0)  2016 Media_Video_GetRecordDuration (Value = seconds)
 *  2017 Media_Snapshot_TakePhotoByLiveSimple (-13 while not recording)  2018 Media_Snapshot_GetRawEncJpg
 *  2019 Media_Video_GetStreamUrl (MovieLiveViewLink)  2040 Config_Parking_TimeLapseSwitch
 *  3001 Media_Work_SetWorkMode (par 0 photo, 1 movie, 2 playback, 3 setting)
 *  3002 Basic_Device_GetSupportCmd  3003/3004 Manage_Wifi_Name/Password (str)
 *  3005/3006 Basic_Device_SetDate/SetTime (str)  3007 Config_PowerOff_Delay  3008 Basic_Device_SetLanguage
 *  3009 Config_TV_Mode  3010 Manage_Sdcard_Format (par)  3011 Manage_Reset_Config  3012 DEV_GET_VERSION
 *  3013 Basic_Device_Update_Firmware  3014 Config_All_Items_Value  3015 Album_Event_FileList
 *  3016 Basic_Msg_MailBox (heartbeat; 3019 in mailbox mode)  3017 Basic_Device_GetBaseinfo (free|total)
 *  3018 Manage_Wifi_Reboot  3019 DEV_GET_BATTERY_STATUS  3021 Config_All_Save_Value
 *  3022 Basic_Device_GetCapability  3023 Manage_Remove_User  3024 DEV_SDCARD_STATUS_QUERY
 *  3025 DEV_QUERY_UPDATE_SOURCE  3026 DEV_QUERY_UPDATE_UPLOAD_URL  3027 Basic_Device_Upload_File
 *  3028 Media_Play_SwitchCamera (par)  3029 Manage_Wifi_Get_Account  3030 Config_Video_RecordResolution_Capability
 *  3031 Config_All_Capability  3035 Basic_Auth_Logon (par 1) / Basic_Auth_Logout (par 0)
 *  3512 Config_Voice_Tone  3513 Album_Event_FileCount  3515 Config_ANTI_FLICKER
 *  4001 Album_Playback_GetThumbnail (FPATH?custom=1&amp;cmd=4001)  4002 Album_Playback_GetScreennail
 *  4003 Album_Event_DeleteFile (str=FPATH)  4004 Album_Playback_FileDeleteAll
 *  6015#9968#3041#3040 Config_Parking_DurationLimit (the supported one is used)
 *  8002 DEV_QUERY_GPS_INFO  8005 DEV_GET_BATTERY_VALUE  8020/8022 Config_ALARM_ADAS/_ITEMS
 *  8052 Config_Voice_SpeakerLevel  8060 Config_Device_ScreenLight  9010 Config_Capture_Delay
 *  9015 Config_Capture_Sequence  9020 Config_Capture_OSD  9036 Config_Cycle_Rec  9090 Basic_Device_GetSocInfo
 *  9146 Basic_Device_SetTimeZone  9947/9948/9949 Album_Emmc_copyto_sdcard_check_plugin/_progress/copy
 *  8101.. vendor functions, one number per constant as listed below (e.g. 8189 Manage_Sdcard_List,
 *  8193 Media_Video_GetRecordStatus, 8196 Media_Work_GetWorkModeState, 8197 Media_Play_GetCameraNum,
 *  8110 DEV_QUERY_GPS_PLUGIN_STATUS, 8101 Basic_GetModel, 8102 Basic_Device_GetMac)
 * </pre>
 */
public enum AbsApi {
    // ---- BASIC (7)
    Basic_Auth_Logon(Module.BASIC, "3035&par=1", "register_client.cgi?-ip=", null),
    /**
     * Both auth constants end up with cmd "3035"; only the fixed par in url ("&par=1" or "&par=0")
     * tells logon from logout. The hisi text ends in "-ip=", so an address follows it.
     */
    Basic_Auth_Logout(Module.BASIC, "3035&par=0", "unregister_client.cgi?-ip=", null),
    Basic_Device_GetSupportCmd(Module.BASIC, "3002", null, null),
    /**
     * A read command has no &par= or &str= tail, so its url is just the number, here
     * "/?custom=1&cmd=3017", and nothing is appended.
     */
    Basic_Device_GetBaseinfo(Module.BASIC, "3017", "getdeviceattr.cgi", "getdeviceattr"),
    Basic_Device_GetCapability(Module.BASIC, "3022", null, "capability"),
    Basic_GetModel(Module.BASIC, "8101", null, "getproductinfo"),
    Basic_Device_GetMac(Module.BASIC, "8102", null, null),
    Basic_Device_GetSocInfo(Module.BASIC, "9090", null, null),
    /**
     * Vendor numbers 8101 to 8208 are each given to exactly one constant; 8109 and 8198 are the
     * only numbers in that range that no constant uses.
     */
    Basic_Device_Reboot(Module.BASIC, "8208", null, null),
    /**
     * &str= marks a text value (date, time, Wi-Fi name or password, file path), while &par= marks
     * a setting value; either way url ends with "=" and the value goes straight after it.
     */
    Basic_Device_SetDate(Module.BASIC, "3005&str=", "setsystime.cgi?-time=", "setsystime?date="),
    Basic_Device_SetTime(Module.BASIC, "3006&str=", null, null),
    /**
     * The vii setting paths share one form, setparamvalue?param=NAME&value=, so the value is
     * appended the same way as for NVT.
     */
    Basic_Device_SetLanguage(Module.BASIC, "3008&par=", null, "setparamvalue?param=language&value="),
    Basic_Device_SetTheme(Module.BASIC, "8103&par=", null, null),
    Basic_Device_SetTimeZone(Module.BASIC, "9146&par=", null, null),
    Basic_Device_SetTimeFormat(Module.BASIC, "8104&par=", null, null),
    Basic_Device_Update_Firmware(Module.BASIC, "3013", null, null),
    Basic_Device_Upload_File(Module.BASIC, "3027", null, null),
    Basic_Msg_MailBox(Module.BASIC, "3016", null, "heartbeat"),
    Basic_Msg_MailBox_2(Module.BASIC, "8105", null, null),
    Basic_Msg_MailBox_3(Module.BASIC, "8106", null, null),
    UI_Into_Playback(Module.BASIC, "8107&par=", null, "playback?param="),
    UI_Into_Setting(Module.BASIC, "8108&par=", null, "setting?param="),

    // ---- DEV (1)
    DEV_GET_VERSION(Module.DEV, "3012", null, null),
    DEV_GET_BATTERY_STATUS(Module.DEV, "3019", "getbatterycapacity.cgi", "getbatteryinfo"),
    DEV_GET_BATTERY_VALUE(Module.DEV, "8005", null, null),
    DEV_GET_VOLTAGE(Module.DEV, "8199", null, null),
    DEV_GET_IMEI(Module.DEV, "8200", null, null),
    DEV_GET_ICCID(Module.DEV, "8201", null, null),
    DEV_GET_EMMC_STATUS(Module.DEV, "8202", null, null),
    DEV_SDCARD_STATUS_QUERY(Module.DEV, "3024", "getsdstatus.cgi", "getsdinfo"),
    DEV_QUERY_GPS_PLUGIN_STATUS(Module.DEV, "8110", null, null),
    DEV_QUERY_GPS_INFO(Module.DEV, "8002", null, null),
    DEV_QUERY_GPS_STATUS(Module.DEV, "8203", null, null),
    DEV_QUERY_GPS_SIGNAL(Module.DEV, "8204", null, null),
    DEV_QUERY_UPDATE_SOURCE(Module.DEV, "3025", null, null),
    DEV_QUERY_UPDATE_UPLOAD_URL(Module.DEV, "3026", null, null),
    /**
     * These two have only NVT vendor numbers and, being Module.DEV, their replies go to the DEV
     * handler.
     */
    Tire_info_front(Module.DEV, "8111", null, null),
    Tire_info_rear(Module.DEV, "8112", null, null),

    // ---- ALBUM (2)
    Album_Event_FileList(Module.ALBUM, "3015", null, "getfilelist"),
    Album_Event_FileCount(Module.ALBUM, "3513&par=", null, null),
    Album_Event_DeleteFile(Module.ALBUM, "4003&str=", "deletefile.cgi?-name=", "deletefile?file="),
    /**
     * An empty NVT text gives "" for cmd and url, and with both other texts null, no family has a
     * request for this constant. Every album list variant from here to Album_Video_Rear_FileList
     * is like that.
     */
    Album_Event_Mid_FileList(Module.ALBUM, "", null, null),
    Album_Event_Rear_FileList(Module.ALBUM, "", null, null),
    Album_Park_FileList(Module.ALBUM, "", null, null),
    Album_Park_Mid_FileList(Module.ALBUM, "", null, null),
    Album_Park_Rear_FileList(Module.ALBUM, "", null, null),
    Album_Photo_FileList(Module.ALBUM, "", null, null),
    Album_Photo_Mid_FileList(Module.ALBUM, "", null, null),
    Album_Photo_Rear_FileList(Module.ALBUM, "", null, null),
    Album_Video_FileList(Module.ALBUM, "", null, null),
    Album_Video_Mid_FileList(Module.ALBUM, "", null, null),
    Album_Video_Rear_FileList(Module.ALBUM, "", null, null),
    /**
     * These four album queries exist only as hisi CGIs: Playback_FileList and FileFolderListQuery
     * are complete requests, while FileTotalCount takes a directory and FileInfoQuery a file name
     * after the "=".
     */
    Album_Playback_FileList(Module.ALBUM, "", "getdirfilelist.cgi?-type=all", null),
    Album_Playback_FileTotalCount(Module.ALBUM, "", "getdirfilecount.cgi?-dir=", null),
    Album_Playback_FileInfoQuery(Module.ALBUM, "", "getfileinfo.cgi?-name=", null),
    Album_Playback_FileFolderListQuery(Module.ALBUM, "", "getdircapability.cgi", null),
    Album_Playback_FileDeleteAll(Module.ALBUM, "4004", "deleteallfiles.cgi", null),
    Album_Playback_GetThumbnail(Module.ALBUM, "4001", null, null),
    Album_Playback_GetScreennail(Module.ALBUM, "4002", null, null),
    Album_Video_Thumbs(Module.ALBUM, "", null, null),
    /**
     * par is fixed at 1 in the text, so cmd is "9949" and url is already complete
     * ("/?custom=1&cmd=9949&par=1"); the check and progress commands next are plain reads with no
     * tail.
     */
    Album_Emmc_copyto_sdcard(Module.ALBUM, "9949&par=1", null, null),
    Album_Emmc_copyto_sdcard_check_plugin(Module.ALBUM, "9947", null, null),
    Album_Emmc_copyto_sdcard_progress(Module.ALBUM, "9948", null, null),

    // ---- CONFIG (5): read all / save
    Config_All_Capability(Module.CONFIG, "3031", null, "getparamitems?param=all"),
    /**
     * For reading all settings, NVT uses 3014 here and 3031 above, and vii uses param=all in both;
     * of the hisi texts, only Config_get_All below reads all items.
     */
    Config_All_Items_Value(Module.CONFIG, "3014", null, "getparamvalue?param=all"),
    Config_All_Save_Value(Module.CONFIG, "3021", null, null),
    Config_get_All(Module.CONFIG, "", "getcommparam.cgi?-workmode=NORM_REC&-type=all", null),
    Config_Simple_Setting(Module.CONFIG, "", null, null),
    // video recording
    Config_Video_RecordResolution(Module.CONFIG, "2002&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=MEDIAMODE&-value=", "setparamvalue?param=rec_resolution&value="),
    Config_Video_RecordResolution_Capability(Module.CONFIG, "3030", null, null),
    /**
     * This constant, Config_Simple_Setting above and Config_QUERY_Voice_Microphone carry no
     * request text for any family: cmd and url are "" and both other texts are null.
     */
    Config_QUERY_Video_RecordResolution(Module.CONFIG, "", null, null),
    Config_Video_Rear_RecordResolution(Module.CONFIG, "8113&par=", null, null),
    Config_Video_Third_RecordResolution(Module.CONFIG, "8114&par=", null, null),
    /**
     * Hisi text ending in "-value=" and vii text ending in "&value=" expect the setting value
     * right after. Text with no trailing "=", such as "reset.cgi" or "sdformat", is a whole
     * request.
     */
    Config_Video_FileDuration(Module.CONFIG, "2003&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=REC_SPLIT_TIME&-value=", "setparamvalue?param=rec_split_duration&value="),
    Config_Video_WideDynamic(Module.CONFIG, "2004&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=WDR&-value=", "setparamvalue?param=wdr&value="),
    Config_Video_Exposure(Module.CONFIG, "2005&par=", null, null),
    Config_Video_MotionCheck(Module.CONFIG, "2006&par=", null, null),
    Config_Video_Watermark(Module.CONFIG, "2008&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=OSD&-value=", "setparamvalue?param=osd&value="),
    Config_Video_Watermark_Items(Module.CONFIG, "8115&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=OSD_ITEMS&-value=", null),
    Config_Video_AutoRecord(Module.CONFIG, "2012&par=", null, null),
    Config_Video_Bitrate(Module.CONFIG, "2013&par=", null, null),
    Config_Video_Liveview_Size(Module.CONFIG, "2010&par=", null, null),
    Config_Video_Liveview_Bitrate(Module.CONFIG, "2014&par=", null, null),
    Config_Video_ENC(Module.CONFIG, "8116&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=ENC_PAYLOAD_TYPE&-value=", "setparamvalue?param=encodec&value="),
    Config_Video_FileFormat(Module.CONFIG, "8117&par=", null, null),
    Config_Video_OSD_GPS(Module.CONFIG, "8118&par=", null, null),
    Config_Video_OSD_Speed(Module.CONFIG, "8119&par=", null, null),
    Config_Video_ALL_MIRROR(Module.CONFIG, "8120&par=", null, null),
    /**
     * Horizontal and vertical mirroring are separate for NVT (8121, 8122) and hisi (MIRROR, FLIP),
     * while Config_Video_ALL_MIRROR exists only as NVT 8120.
     */
    Config_Video_Horizontal_MIRROR(Module.CONFIG, "8121&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=MIRROR&-value=", null),
    Config_Video_Vertical_FLIP(Module.CONFIG, "8122&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=FLIP&-value=", null),
    Config_Video_Color(Module.CONFIG, "8123&par=", null, null),
    Config_Rear_Mirror(Module.CONFIG, "8124&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=REAR_MIRROR&-value=", "setparamvalue?param=rear_mirror&value="),
    Config_Preview_Rear_first(Module.CONFIG, "8125&par=", null, "setparamvalue?param=rear_first&value="),
    Config_ANTI_FLICKER(Module.CONFIG, "3515&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=ANTIFLICKER&-value=", "setparamvalue?param=anti_flicker&value="),
    Config_Cycle_Rec(Module.CONFIG, "9036&par=", null, null),
    Config_Pre_Rec(Module.CONFIG, "8126&par=", null, null),
    Config_Delay_Rec(Module.CONFIG, "8127&par=", null, null),
    Config_Double_Cam_Rec(Module.CONFIG, "8128&par=", null, null),
    Config_External_Rec(Module.CONFIG, "8129&par=", null, null),
    Config_Emr_Rec_Lock(Module.CONFIG, "8130&par=", null, null),
    Config_Vibration_Rec(Module.CONFIG, "8131&par=", null, null),
    Config_Slow_Motion_Play(Module.CONFIG, "8132&par=", null, null),
    Config_Live_OSD(Module.CONFIG, "8133&par=", null, null),
    Config_Logo_OSD(Module.CONFIG, "8134&par=", null, null),
    Config_Motion_Detect(Module.CONFIG, "8135&par=", null, null),
    // snapshot
    Config_Snapshot_ImageSize(Module.CONFIG, "1002&par=", "setcommparam.cgi?-workmode=PHOTO&-type=MEDIAMODE&-value=", null),
    Config_Snapshot_ImageQuality(Module.CONFIG, "8136&par=", null, null),
    /**
     * The recording G-sensor level and the parking one (Config_Parking_Sensor) are separate
     * parameters: GSENSOR and PARKING_GSENSOR in hisi.
     */
    Config_Snapshot_SensorLevel(Module.CONFIG, "2011&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=GSENSOR&-value=", "setparamvalue?param=gsr_sensitivity&value="),
    Config_Snapshot_AssociateVideo(Module.CONFIG, "8137&par=", null, null),
    Config_Tilt_Snapshot(Module.CONFIG, "8138&par=", null, null),
    Config_Speed_Snapshot(Module.CONFIG, "8139&par=", null, null),
    Config_Gesture_Sensor(Module.CONFIG, "8140&par=", null, null),
    Config_Capture_Delay(Module.CONFIG, "9010&par=", null, null),
    Config_Capture_Sequence(Module.CONFIG, "9015&par=", null, null),
    Config_Capture_Exposure(Module.CONFIG, "8141&par=", null, null),
    Config_Capture_ISO(Module.CONFIG, "1009&par=", null, null),
    Config_Capture_Sharpness(Module.CONFIG, "1006&par=", null, null),
    Config_Capture_WhiteBalance(Module.CONFIG, "1007&par=", null, null),
    Config_Capture_OSD(Module.CONFIG, "9020&par=", null, null),
    Config_Capture_AntiShaking(Module.CONFIG, "8142&par=", null, null),
    Config_Photo_OSD(Module.CONFIG, "8143&par=", null, null),
    // parking
    Config_Parking_Mode(Module.CONFIG, "8144&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=PARKING_MODE&-value=", "setparamvalue?param=parking_mode&value="),
    Config_Parking_Guard(Module.CONFIG, "8145&par=", null, "setparamvalue?param=parking_monitor&value="),
    Config_Parking_Sensor(Module.CONFIG, "8146&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=PARKING_GSENSOR&-value=", "setparamvalue?param=parking_gsr_sensitivity&value="),
    Config_Parking_RecFrame(Module.CONFIG, "8147&par=", "setcommparam.cgi?-workmode=LAPSE_REC&-type=LAPSE_INTERVAL&-value=", "setparamvalue?param=parking_frame_rate&value="),
    Config_Parking_TimeLapseSwitch(Module.CONFIG, "2040&par=", "setcommparam.cgi?-workmode=LAPSE_REC&-type=LAPSE_SWITCH&-value=", null),
    /**
     * The constructor cuts at the first '&', so cmd and nvtCmd start as "6015#9968#3041#3040" and
     * url as "/?custom=1&cmd=6015#9968#3041#3040&par=". cmd holds the whole list until it is
     * narrowed to one number.
     */
    Config_Parking_DurationLimit(Module.CONFIG, "6015#9968#3041#3040&par=", "setcommparam.cgi?-workmode=LAPSE_REC&-type=LAPSE_DURATION&-value=", "setparamvalue?param=parking_duration&value="),
    /**
     * Only hisi has this second duration parameter (LAPSE_DURATION_1); for NVT, cmd and url are
     * "".
     */
    Config_Parking_DurationLimit_1(Module.CONFIG, "", "setcommparam.cgi?-workmode=LAPSE_REC&-type=LAPSE_DURATION_1&-value=", null),
    /**
     * 8148 has no value tail, while Config_Volgate_level_items takes one through par; its hisi
     * form is the PARKING_VOLTAGE parameter.
     */
    Config_Volgate_level(Module.CONFIG, "8148", null, null),
    Config_Volgate_level_items(Module.CONFIG, "8149&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=PARKING_VOLTAGE&-value=", null),
    Config_Anti_Protect(Module.CONFIG, "8150&par=", null, null),
    // device
    Config_PowerOff_Delay(Module.CONFIG, "3007&par=", null, "setparamvalue?param=auto_poweroff&value="),
    Config_Power_Mode(Module.CONFIG, "8151&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=POWER_MODE&-value=", null),
    Config_Power_Supply_Mode(Module.CONFIG, "8152&par=", null, null),
    Config_Power_Save(Module.CONFIG, "8205&par=", null, null),
    Config_Device_ScreenLight(Module.CONFIG, "8060&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=LCD_BRIGHTNESS&-value=", null),
    Config_Device_ScreenSaverDuration(Module.CONFIG, "8153&par=", null, "setparamvalue?param=screen_standby&value="),
    Config_Screen_Saver_Mode(Module.CONFIG, "8154&par=", null, null),
    Config_Screen_Saver_Sec(Module.CONFIG, "8155&par=", null, null),
    Config_Device_WorkMode(Module.CONFIG, "8156&par=", null, null),
    Config_TV_Mode(Module.CONFIG, "3009&par=", null, null),
    Config_Display_Mode(Module.CONFIG, "8157&par=", null, null),
    Config_HUD_Mode(Module.CONFIG, "8158&par=", null, null),
    Config_Hour_Clock(Module.CONFIG, "8159&par=", null, null),
    Config_Status_Led(Module.CONFIG, "8160&par=", null, null),
    Config_Format_Type(Module.CONFIG, "8161&par=", null, null),
    Config_Format_TimeDuration(Module.CONFIG, "8162&par=", null, null),
    Config_Format_Alert(Module.CONFIG, "8163&par=", null, null),
    Config_UNIT_SPEED(Module.CONFIG, "8164&par=", null, null),
    Config_Speed_Adjust(Module.CONFIG, "8207&par=", null, null),
    Config_Gps_SyncTime(Module.CONFIG, "8165&par=", null, null),
    Config_Phone_SyncDate(Module.CONFIG, "8166&par=", null, null),
    // sound
    Config_Voice_Microphone(Module.CONFIG, "2007&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=AUDIO&-value=", "setparamvalue?param=mic&value="),
    Config_Voice_Microphone_Setting(Module.CONFIG, "8206&par=", null, null),
    Config_QUERY_Voice_Microphone(Module.CONFIG, "", null, null),
    Config_Mic_Sensitivity(Module.CONFIG, "8167&par=", null, null),
    Config_Voice_SpeakerLevel(Module.CONFIG, "8052&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=VOLUME&-value=", "setparamvalue?param=speaker&value="),
    Config_Voice_Speaker_Switch(Module.CONFIG, "8168&par=", null, null),
    Config_Voice_StartUp(Module.CONFIG, "8169&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=BOOT_SOUND&-value=", "setparamvalue?param=boot_sound&value="),
    Config_Voice_PowerOff(Module.CONFIG, "8170&par=", null, null),
    Config_Voice_Tone(Module.CONFIG, "3512&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=KEY_TONE&-value=", null),
    Config_Voice_Ctrl_Switch(Module.CONFIG, "8171&par=", "setcommparam.cgi?-workmode=NORM_REC&-type=VOICE_CONTROL&-value=", "setparamvalue?param=voice_control&value="),
    Config_Voice_GpsReady(Module.CONFIG, "8172&par=", null, null),
    Config_Voice_Snapshot_Gesture(Module.CONFIG, "8173&par=", null, null),
    Config_Voice_Snapshot_Gsensor(Module.CONFIG, "8174&par=", null, null),
    Config_Voice_Snapshot_Phone(Module.CONFIG, "8175&par=", null, null),
    Config_Voice_Snapshot_Monitor(Module.CONFIG, "8176&par=", null, null),
    Config_EDog_Voice(Module.CONFIG, "8177&par=", null, null),
    Config_EDog_Switch(Module.CONFIG, "8178&par=", null, null),
    Config_Emotion_Tip(Module.CONFIG, "8179&par=", null, null),
    // driver assistance
    Config_ALARM_ADAS(Module.CONFIG, "8020&par=", null, "setparamvalue?param=adas&value="),
    Config_ALARM_ADAS_ITEMS(Module.CONFIG, "8022&par=", null, null),
    Config_ALARM_LDWS(Module.CONFIG, "8180&par=", null, null),
    Config_ALARM_FCWS(Module.CONFIG, "8181&par=", null, null),
    Config_ALARM_DMS(Module.CONFIG, "8182&par=", null, null),
    Config_Driving_Fatigue(Module.CONFIG, "8183&par=", null, null),
    Config_HeadLight_Alert(Module.CONFIG, "8184&par=", null, null),
    Config_BSD_Item(Module.CONFIG, "8185&par=", null, null),
    Config_BSD_Voice_Mode(Module.CONFIG, "8186&par=", null, null),
    Config_BSD_Voice_Switch(Module.CONFIG, "8187&par=", null, null),
    Config_BackCar_Signal_Switch(Module.CONFIG, "8188&par=", null, null),

    // ---- MANAGE (6)
    Manage_Sdcard_List(Module.MANAGE, "8189", null, null),
    /**
     * The hisi "sdcommand.cgi?-format" and the vii "sdformat" are whole requests, while the NVT
     * url ends with &par= and needs a value.
     */
    Manage_Sdcard_Format(Module.MANAGE, "3010&par=", "sdcommand.cgi?-format", "sdformat"),
    Manage_Sdcard_Select(Module.MANAGE, "8190&par=", null, null),
    Manage_Sdcard_SetDefault(Module.MANAGE, "8191&par=", null, null),
    /**
     * Reset is a whole request in all three families: no tail, nothing appended.
     */
    Manage_Reset_Config(Module.MANAGE, "3011", "reset.cgi", "reset"),
    /**
     * For NVT and vii, the name and the password are set one at a time, each value going after
     * "str=" or "="; hisi can also take both at once through Manage_Wifi_Name_And_Password.
     */
    Manage_Wifi_Name(Module.MANAGE, "3003&str=", "setwifi.cgi?-wifissid=", "setwifi?wifissid="),
    Manage_Wifi_Password(Module.MANAGE, "3004&str=", "setwifi.cgi?-wifikey=", "setwifi?wifipwd="),
    /**
     * The hisi text has two %s slots, filled in order with the SSID and the key; there is no NVT
     * or vii form.
     */
    Manage_Wifi_Name_And_Password(Module.MANAGE, "", "setwifi.cgi?-wifissid=%s&-wifikey=%s", null),
    Manage_Wifi_Reboot(Module.MANAGE, "3018", null, null),
    Manage_Wifi_Get_Account(Module.MANAGE, "3029", null, null),
    Manage_Remove_User(Module.MANAGE, "3023", null, null),

    // ---- MEDIA (3); DeviceRecordHandler switches on the ordinals 198..209 of this block
    Media_Play_GetCameraChannel(Module.MEDIA, "", "getcamchnl.cgi?-camid=", null),
    /**
     * Every earlier constant counts toward the switched ordinals. There are 22 BASIC, 16 DEV, 25
     * ALBUM, 118 CONFIG and 11 MANAGE constants (192 in all), plus these first six MEDIA ones,
     * which puts Media_Video_SetRecordStatus at 198. Adding, removing or moving any earlier
     * constant shifts every number DeviceRecordHandler switches on.
     */
    Media_Play_GetCameraPresentInfo(Module.MEDIA, "8192", null, null),
    Media_Photo_GetFreeNum(Module.MEDIA, "1003", null, null),
    Media_Video_GetMaxRecordTime(Module.MEDIA, "2009", null, null),
    Media_Snapshot_GetRawEncJpg(Module.MEDIA, "2018", null, null),
    Media_Play_SwitchCamera(Module.MEDIA, "3028&par=", "setcamid.cgi?-camid=", "setparamvalue?param=switchcam&value="),
    Media_Video_SetRecordStatus(Module.MEDIA, "2001&par=", "workmodecmd.cgi?-cmd=", "setparamvalue?param=rec&value="), // 198
    /**
     * Vii reads the recording state with param=rec, the same parameter that
     * Media_Video_SetRecordStatus writes with &value=.
     */
    Media_Video_GetRecordStatus(Module.MEDIA, "8193", null, "getparamvalue?param=rec"),                       // 199
    Media_Video_GetRecordDuration(Module.MEDIA, "2016", null, "getrecduration"),                               // 200
    /**
     * Hisi uses the same workmodecmd.cgi as Media_Video_SetRecordStatus, but with the fixed
     * -cmd=trigger, so nothing is appended; the vii "snapshot" path is a whole request too.
     */
    Media_Snapshot_TakePhotoByLive(Module.MEDIA, "1001", "workmodecmd.cgi?-cmd=trigger", "snapshot"),          // 201
    Media_Snapshot_TakePhotoByLiveSimple(Module.MEDIA, "2017", null, null),                                     // 202
    /**
     * Lock and SetPreviewAction sit at ordinals 203 and 204, inside the switched range, so adding
     * or removing a constant anywhere before Media_Play_GetCameraNum moves 209.
     */
    Media_Video_Lock(Module.MEDIA, "8194", null, null),
    Media_Video_SetPreviewAction(Module.MEDIA, "8195&par=", null, null),
    /**
     * This command's module is DEV although it sits in the MEDIA block, so its reply goes to the
     * DEV handler; its ordinal is 205.
     */
    Media_Video_GetStreamUrl(Module.DEV, "2019", null, "getmediainfo"),
    Media_Start_Live(Module.MEDIA, "2015&par=", null, null),
    Media_Work_SetWorkMode(Module.MEDIA, "3001&par=", "setworkmode.cgi?-workmode=", null),
    Media_Work_GetWorkModeState(Module.MEDIA, "8196", "getworkmode.cgi", null),
    /**
     * This is the last constant, at ordinal 209; constants appended after it leave every switched
     * ordinal in place.
     */
    Media_Play_GetCameraNum(Module.MEDIA, "8197", "getcamnum.cgi", null);                                       // 209

    /** Module ids as CommandRouter numbers them. */
    public static final class Module {
        /**
         * These ids must match CommandRouter's numbering; no constant here uses 4.
         */
        public static final int DEV = 1;
        public static final int ALBUM = 2;
        public static final int MEDIA = 3;
        public static final int CONFIG = 5;
        public static final int MANAGE = 6;
        public static final int BASIC = 7;
    }

    /** Picks the handler: CommandRouter.getHandler(module, devApiType). */
    public int module;
    /** NVT command number; may be an "a#b#c" list until resolved against the supported set. */
    public String cmd;
    /** NVT request, "/?custom=1&amp;cmd=N" plus "&amp;par=" or "&amp;str=" when a value follows. */
    public String url;
    /** Vii (Eeasytech) request path after "/app/". */
    public String path;
    /** Hisilicon hisnet CGI after "/cgi-bin/hisnet/". */
    public String defaultCmd;
    /** The NVT command as defined, kept when cmd is narrowed or cleared. */
    public String nvtCmd;

    /**
     * nvt must be non-null, since isEmpty is called on it, and every constant passes at least "";
     * hisi and vii may be null.
     */
    AbsApi(int module, String nvt, String hisi, String vii) {
        this.module = module;
        if (nvt.isEmpty()) {
            this.cmd = "";
            this.url = "";
        } else {
            // cmd is the text before the first '&': "3035&par=1" gives "3035", and "8189", having
            // no '&', is kept whole.
            int amp = nvt.indexOf('&');
            this.cmd = amp < 0 ? nvt : nvt.substring(0, amp);
            // url keeps the whole nvt text: "2002&par=" gives "/?custom=1&cmd=2002&par=", ready
            // for a value, and "3035&par=1" gives a complete request.
            this.url = "/?custom=1&cmd=" + nvt;
        }
        // nvtCmd is copied after the cut, so it holds the bare number or list, never the &par
        // tail.
        this.nvtCmd = this.cmd;
        // hisi and vii are kept as given, so defaultCmd and path are null where the family lacks
        // the command. cmd and url are "" in that case and are never null.
        this.defaultCmd = hisi;
        this.path = vii;
    }
}
