/*
 * Turns each app action on a camera into one AbsApi command sent with RemoteCommander.send, and
 * writes the Device model (params, recordInfo, ssid, wifiPwd, settings rows) according to the
 * ApiResult. Most setters funnel through setSwitch into setIndex, which uses DeviceParamFields to
 * find the value and options belonging to a command. Settings-screen rows reach their commands by
 * numeric id through switchApi and itemApi, or through the shared Config_Simple_Setting command,
 * which is rewritten on every call. Some calls chain others: formatting stops recording and
 * rereads base info first, and an account change reboots Wi-Fi.
 */
package com.dalterex.app.core.modules.camera.service;

import app.camera.remote.CameraAddress;
import app.camera.remote.RemoteCommander;
import app.device.cam.NetworkConstants;
import app.device.cam.SettingItem;
import app.util.StringUtils;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.RecordInfo;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The generic command sender: each call sends one {@link AbsApi} through {@link RemoteCommander}
 * (the family's handler builds the request and reads the reply) and keeps the Device model in step.
 * A setter stores the new value in {@link DeviceParamInfo} first and puts the old one back when the
 * camera refuses it. Families whose cameras need other calls extend it.
 */
public class AbsDevApiSender {

    // ---------------------------------------------------------------- queries

    public ApiResult getDeviceBaseinfo(Device device) {
        return RemoteCommander.send(device, AbsApi.Basic_Device_GetBaseinfo);
    }

    public ApiResult getMediaRecordStatus(Device device) {
        return RemoteCommander.send(device, AbsApi.Media_Video_GetRecordStatus);
    }

    public ApiResult getMediaRecordDuration(Device device) {
        return RemoteCommander.send(device, AbsApi.Media_Video_GetRecordDuration);
    }

    /**
     * Asks the camera where a firmware file is uploaded to (device.updateUrlAction). An NVT camera
     * that names none gets the NVT default upload address.
     */
    public ApiResult getUpdateUploadUrl(Device device) {
        ApiResult result = RemoteCommander.send(device, AbsApi.DEV_QUERY_UPDATE_UPLOAD_URL);
        // The check runs after the query whatever its result, so the default applies both when the
        // reply named no address and when the query failed; the query's own result is still what
        // gets returned.
        if (StringUtils.isEmpty(device.updateUrlAction) && device.devApiType == 1) {
            device.updateUrlAction = CameraAddress.url(String.format(NetworkConstants.UPDATE_URI_NVT, device.ipAddrStr));
        }
        return result;
    }

    public ApiResult gpsPresentQuery(Device device) {
        return RemoteCommander.send(device, AbsApi.DEV_QUERY_GPS_PLUGIN_STATUS);
    }

    public ApiResult queryRtsGpsInfo(Device device) {
        return RemoteCommander.send(device, AbsApi.DEV_QUERY_GPS_INFO);
    }

    public ApiResult sdcardPresentQuery(Device device) {
        return RemoteCommander.send(device, AbsApi.DEV_SDCARD_STATUS_QUERY);
    }

    public ApiResult logon(Device device) {
        return RemoteCommander.send(device, AbsApi.Basic_Auth_Logon);
    }

    public ApiResult logout(Device device) {
        return RemoteCommander.send(device, AbsApi.Basic_Auth_Logout);
    }

    /** Tells the camera to flash the firmware file uploaded before. */
    public ApiResult sendUpateCmd(Device device) {
        return RemoteCommander.send(device, AbsApi.Basic_Device_Update_Firmware);
    }

    // ---------------------------------------------------------------- device commands

    /** Sets the camera's clock to the phone's: the date ("yyyy-MM-dd"), then the time ("HH:mm:ss"). */
    public void setDeviceDatetime(Device device) {
        // A single Date feeds both commands, so the date and time describe the same instant even
        // across midnight. Locale.US keeps ASCII digits whatever the phone's locale. Neither
        // result is checked, so the time is sent even when setting the date failed.
        Date now = new Date();
        RemoteCommander.send(device, AbsApi.Basic_Device_SetDate,
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now));
        RemoteCommander.send(device, AbsApi.Basic_Device_SetTime,
                new SimpleDateFormat("HH:mm:ss", Locale.US).format(now));
    }

    public ApiResult setDeviceReset(Device device) {
        return RemoteCommander.send(device, AbsApi.Manage_Reset_Config);
    }

    public ApiResult setDeviceRebootWifi(Device device) {
        return RemoteCommander.send(device, AbsApi.Manage_Wifi_Reboot);
    }

    /**
     * Changes the camera's Wi-Fi name (isChangeSSID) or else its password, and restarts its Wi-Fi
     * once the camera took the change.
     */
    public ApiResult setDeviceAccount(Device device, String ssid, String pwd, boolean isChangeSSID) {
        JSONObject account = new JSONObject();
        // Only one key is sent: "username" carries the new SSID, and "password" carries the new
        // password. The argument not chosen by isChangeSSID is ignored.
        try {
            if (isChangeSSID) {
                account.put("username", ssid);
            } else {
                account.put("password", pwd);
            }
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers do not have to handle
            // it.
            throw new IllegalArgumentException(e);
        }
        ApiResult result = RemoteCommander.send(device,
                isChangeSSID ? AbsApi.Manage_Wifi_Name : AbsApi.Manage_Wifi_Password, account);
        if (result.isSuccess()) {
            if (isChangeSSID) {
                device.ssid = ssid;
            } else {
                device.wifiPwd = pwd;
            }
            // The model is updated before the reboot, so device.ssid or device.wifiPwd already
            // holds the new value when the phone must reconnect. The reboot's own result is
            // discarded, and the caller gets the name or password result.
            setDeviceRebootWifi(device);
        }
        return result;
    }

    /**
     * Formats a card (formatType as the camera numbers it). Recording is stopped first; after a
     * successful format the used size is cleared, the card sizes are read again and 263169 is
     * posted.
     */
    public ApiResult setDeviceSdcardFormat(Device device, int formatType) {
        // The stop's result is not checked, so the format command is sent even if stopping failed.
        // When the stop succeeds, recordInfo is marked stopped.
        setMediaRecordStatus(device, false);
        ApiResult result = RemoteCommander.send(device, AbsApi.Manage_Sdcard_Format, formatType);
        if (result.isSuccess()) {
            // Zeroed locally before the reread, so sdUsed reads 0 even if the base-info request
            // fails.
            device.params.sdUsed = 0L;
            getDeviceBaseinfo(device);
            // Posted only after a successful format and only after the base-info request has
            // returned, whatever that request's result.
            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_SDCARD_FORMAT_SUCCESS, device));
        }
        return result;
    }

    /** Makes the storage at this position of params.storageList the one the camera works on. */
    public ApiResult setSelectSdCard(Device device, int index) {
        DeviceParamInfo params = device.params;
        // option turns the position into the camera's value: with sdcardOptions {"A","B"} and
        // index 1 it sends "B", and with no options it sends "1". Unlike setIndex, params.sdcard
        // is written only after success, so a refusal needs no rollback.
        ApiResult result = RemoteCommander.send(device, AbsApi.Manage_Sdcard_Select, option(params.sdcardOptions, index));
        if (result.isSuccess()) {
            params.sdcard = index;
        }
        return result;
    }

    /**
     * Starts or stops recording. recordInfo.isOperating is set meanwhile, so the camera's own
     * start/stop events are not applied twice; recordInfo follows only when the camera agrees.
     */
    public ApiResult setMediaRecordStatus(Device device, boolean isStarted) {
        RecordInfo recordInfo = device.recordInfo;
        // The finally block clears the flag even when send throws, so device reports are never
        // left ignored after a failed call.
        recordInfo.isOperating = true;
        try {
            ApiResult result = RemoteCommander.send(device, AbsApi.Media_Video_SetRecordStatus, isStarted ? 1 : 0);
            // On a refusal recordInfo stays exactly as it was, because nothing in it changed
            // before the send.
            if (result.isSuccess()) {
                if (isStarted) {
                    // The no-argument start keeps the current times value; only stoped() resets
                    // it.
                    recordInfo.started();
                } else {
                    recordInfo.stoped();
                }
            }
            return result;
        } finally {
            recordInfo.isOperating = false;
        }
    }

    public ApiResult setMediaPreviewStatus(Device device, boolean isEnabled) {
        // The preview state is not stored in the model; only the command is sent.
        return RemoteCommander.send(device, AbsApi.Media_Video_SetPreviewAction, isEnabled ? 1 : 0);
    }

    public ApiResult setMediaRecordBitrate(Device device, int rate) {
        // Through setIndex, rate is used as a position in the bitrate options, and it is sent as a
        // raw number only when the setting has no option at that position.
        return setIndex(device, AbsApi.Config_Video_Bitrate, rate);
    }

    /** Locks (protects) the video being recorded. */
    public ApiResult setLockVideo(Device device) {
        return RemoteCommander.send(device, AbsApi.Media_Video_Lock);
    }

    /**
     * Asks the camera to send thumbnails of these videos itself. Only cameras that push thumbnails
     * (Jieli) do; the others' thumbnails are downloaded, so there is nothing to send here.
     */
    public void requestVideoThumbs(List<RemoteFile> files) {
    }

    // ---------------------------------------------------------------- switches

    public ApiResult setVoiceMicrophone(Device device, boolean enable) {
        // Every switch setter goes through setSwitch, so true sends the option at position 1 and
        // false the option at position 0, and the params value is restored on a refusal.
        return setSwitch(device, AbsApi.Config_Voice_Microphone, enable);
    }

    public ApiResult setVoiceMicrophoneSetting(Device device, boolean enable) {
        // Sends the same command, with the same handling, as setVoiceMicrophone.
        return setSwitch(device, AbsApi.Config_Voice_Microphone, enable);
    }

    public ApiResult setVideoWideDynamic(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Video_WideDynamic, enable);
    }

    public ApiResult setVideoMotionCheck(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Video_MotionCheck, enable);
    }

    public ApiResult setVideoAutoRecord(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Video_AutoRecord, enable);
    }

    public ApiResult setTimelapseRecMode(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Parking_TimeLapseSwitch, enable);
    }

    public ApiResult setVideoWatermark(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Video_Watermark, enable);
    }

    public ApiResult setVideoHorMirror(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Video_Horizontal_MIRROR, enable);
    }

    public ApiResult setVideoVerFlip(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Video_Vertical_FLIP, enable);
    }

    public ApiResult setVideoAllMirror(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Video_ALL_MIRROR, enable);
    }

    public ApiResult setVTone(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Voice_Tone, enable);
    }

    public ApiResult setTiltSnapshoot(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Tilt_Snapshot, enable);
    }

    public ApiResult setPowerSave(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Power_Save, enable);
    }

    public ApiResult setRecOsdSpeed(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Video_OSD_Speed, enable);
    }

    public ApiResult setParkProtect(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Parking_Guard, enable);
    }

    public ApiResult setAntiProtect(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Anti_Protect, enable);
    }

    public ApiResult setStartUpVoice(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Voice_StartUp, enable);
    }

    public ApiResult setPowerOffVoice(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Voice_PowerOff, enable);
    }

    /** The switch has no state in DeviceParamInfo, so only the command is sent. */
    public ApiResult setSnapshotAssociateVideo(Device device, boolean enable) {
        // Nothing is written to params before or after the send, so a refusal leaves nothing to
        // restore.
        return RemoteCommander.send(device, AbsApi.Config_Snapshot_AssociateVideo, enable ? 1 : 0);
    }

    public ApiResult setLDWS(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_ALARM_LDWS, enable);
    }

    public ApiResult setFCWS(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_ALARM_FCWS, enable);
    }

    public ApiResult setEmotionTip(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Emotion_Tip, enable);
    }

    public ApiResult setEDogVoice(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_EDog_Voice, enable);
    }

    public ApiResult setVoiceSpeakerSwitch(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Voice_Speaker_Switch, enable);
    }

    public ApiResult setVoiceCtrlSwitch(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Voice_Ctrl_Switch, enable);
    }

    public ApiResult setAdas(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_ALARM_ADAS, enable);
    }

    public ApiResult setRearMirror(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Rear_Mirror, enable);
    }

    public ApiResult setHeadLightAlert(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_HeadLight_Alert, enable);
    }

    public ApiResult setFormattingAlert(Device device, boolean enable) {
        return setSwitch(device, AbsApi.Config_Format_Alert, enable);
    }

    // ---------------------------------------------------------------- choosers (index into the options)

    public ApiResult setVideoEncode(Device device, int index) {
        // Every chooser setter here passes a position in the setting's options to setIndex, not
        // the camera's raw value.
        return setIndex(device, AbsApi.Config_Video_ENC, index);
    }

    /** Picks a recording resolution from params.videoGraphicQCOptions; the camera gets its index. */
    public ApiResult setVideoQuality(Device device, int index) {
        DeviceParamInfo params = device.params;
        // The previous resolution object is kept so that a refusal can put it back.
        DeviceParamInfo.RecordResolutionInfo old = params.videoGraphicQC;
        // A bad index makes List.get throw before anything is sent, and params stays unchanged in
        // that case.
        params.videoGraphicQC = params.videoGraphicQCOptions.get(index);
        // The camera receives the entry's own index field, which can differ from its position in
        // the list.
        ApiResult result = RemoteCommander.send(device, AbsApi.Config_Video_RecordResolution, params.videoGraphicQC.index);
        if (!result.isSuccess()) {
            params.videoGraphicQC = old;
        }
        return result;
    }

    public ApiResult setSnapshotSensor(Device device, int index) {
        return setIndex(device, AbsApi.Config_Snapshot_SensorLevel, index);
    }

    public ApiResult setParkingSensorLevel(Device device, int index) {
        return setIndex(device, AbsApi.Config_Parking_Sensor, index);
    }

    public ApiResult setSnapshotImageQuality(Device device, int index) {
        return setIndex(device, AbsApi.Config_Snapshot_ImageQuality, index);
    }

    public ApiResult setVideoRecordFileDuration(Device device, int index) {
        return setIndex(device, AbsApi.Config_Video_FileDuration, index);
    }

    public ApiResult setTimelapseRecDuration(Device device, int index) {
        return setIndex(device, AbsApi.Config_Parking_DurationLimit, index);
    }

    public ApiResult setAntiFlicker(Device device, int index) {
        return setIndex(device, AbsApi.Config_ANTI_FLICKER, index);
    }

    public ApiResult setVoiceSpeakerLevel(Device device, int index) {
        return setIndex(device, AbsApi.Config_Voice_SpeakerLevel, index);
    }

    public ApiResult setMovieExposure(Device device, int index) {
        return setIndex(device, AbsApi.Config_Video_Exposure, index);
    }

    public ApiResult setTimelapseRecFrameRate(Device device, int index) {
        return setIndex(device, AbsApi.Config_Parking_RecFrame, index);
    }

    public ApiResult setFormatType(Device device, int index) {
        return setIndex(device, AbsApi.Config_Format_Type, index);
    }

    public ApiResult setDevWorkMode(Device device, int index) {
        return setIndex(device, AbsApi.Config_Device_WorkMode, index);
    }

    public ApiResult setMicRecordSentivity(Device device, int index) {
        return setIndex(device, AbsApi.Config_Mic_Sensitivity, index);
    }

    public ApiResult setScreenLight(Device device, int index) {
        return setIndex(device, AbsApi.Config_Device_ScreenLight, index);
    }

    public ApiResult setIntoScreenSaverDuration(Device device, int index) {
        return setIndex(device, AbsApi.Config_Device_ScreenSaverDuration, index);
    }

    public ApiResult setAutoPowerOffDuration(Device device, int index) {
        return setIndex(device, AbsApi.Config_PowerOff_Delay, index);
    }

    public ApiResult setTvMode(Device device, int index) {
        return setIndex(device, AbsApi.Config_TV_Mode, index);
    }

    public ApiResult setSnapshotImageRes(Device device, int index) {
        return setIndex(device, AbsApi.Config_Snapshot_ImageSize, index);
    }

    public ApiResult setParkingModel(Device device, int index) {
        return setIndex(device, AbsApi.Config_Parking_Mode, index);
    }

    public ApiResult setVideoWaterOsdItem(Device device, int index) {
        return setIndex(device, AbsApi.Config_Video_Watermark_Items, index);
    }

    public ApiResult setSnapshotGesture(Device device, int index) {
        return setIndex(device, AbsApi.Config_Gesture_Sensor, index);
    }

    /**
     * Sets the camera's speed unit; once the camera took it, its label becomes the app's speed
     * unit too (saved only when it changed).
     */
    public ApiResult setUnitSpeed(Device device, int index) {
        // setIndex has already restored the old value on a refusal, so the speed-unit update below
        // runs only after success.
        ApiResult result = setIndex(device, AbsApi.Config_UNIT_SPEED, index);
        String[] labels = device.params.speedUnitLabels;
        // setIndex accepts any index and sends an out-of-range one as its plain number, but such
        // an index has no label to copy, so it is skipped here.
        if (result.isSuccess() && labels != null && index >= 0 && index < labels.length) {
            String newSpeedUnit = labels[index];
            if (!StringUtils.isEmpty(newSpeedUnit)
                    && !newSpeedUnit.equalsIgnoreCase(DalterexSDK.configMgr.config.getSpeedUnit())) {
                DalterexSDK.configMgr.config.setSpeedUnit(newSpeedUnit);
                // The app config is saved right away so the new unit persists, and only when the
                // label actually changed.
                DalterexSDK.configMgr.configDao.save(DalterexSDK.configMgr.config);
            }
        }
        return result;
    }

    public ApiResult setFormatTimeDuration(Device device, int index) {
        return setIndex(device, AbsApi.Config_Format_TimeDuration, index);
    }

    public ApiResult setDevTheme(Device device, int index) {
        return setIndex(device, AbsApi.Basic_Device_SetTheme, index);
    }

    public ApiResult setAdasItem(Device device, int index) {
        return setIndex(device, AbsApi.Config_ALARM_ADAS_ITEMS, index);
    }

    public ApiResult setParkingVoltageLevelSaving(Device device, int index) {
        // This int overload treats its argument as a position through setIndex; the float overload
        // below sends the same command with a voltage value instead.
        return setIndex(device, AbsApi.Config_Volgate_level_items, index);
    }

    /** Sets the parking voltage level by its value in volts (e.g. 12.2); params.voltage follows. */
    public ApiResult setParkingVoltageLevelSaving(Device device, float voltage) {
        // One decimal in Locale.US always gives a dot separator: 11.96 is sent as "12.0", while
        // params.voltage keeps the unrounded 11.96.
        ApiResult result = RemoteCommander.send(device, AbsApi.Config_Volgate_level_items, String.format(java.util.Locale.US, "%.1f", voltage));
        if (result.isSuccess()) {
            device.params.voltage = voltage;
        }
        return result;
    }

    public ApiResult setDevLanguage(Device device, int index) {
        return setIndex(device, AbsApi.Basic_Device_SetLanguage, index);
    }

    public ApiResult setDrivingFatigueDuration(Device device, int index) {
        return setIndex(device, AbsApi.Config_Driving_Fatigue, index);
    }

    public ApiResult setDevTimeZone(Device device, int index) {
        return setIndex(device, AbsApi.Basic_Device_SetTimeZone, index);
    }

    public ApiResult setVideoFileFormat(Device device, int index) {
        return setIndex(device, AbsApi.Config_Video_FileFormat, index);
    }

    public ApiResult setDevTimeFormat(Device device, int index) {
        return setIndex(device, AbsApi.Basic_Device_SetTimeFormat, index);
    }

    // ---------------------------------------------------------------- settings-screen rows by id

    /** A switch row of the settings screen without a setter of its own (rows 23 to 432). */
    public ApiResult setNormalSwitchAction(int itemId, Device device, boolean enable) {
        // For an unknown id this returns ApiResult(-1) without contacting the camera or touching
        // params.
        AbsApi api = switchApi(itemId);
        if (api == null) {
            return new ApiResult(-1);
        }
        return setSwitch(device, api, enable);
    }

    /** A chooser row of the settings screen without a setter of its own (rows 232 to 250). */
    public ApiResult setNormalItemAction(int itemId, Device device, int index) {
        // Id 37 is in both tables, so that row works whether it is sent as a switch or as a
        // chooser.
        AbsApi api = itemApi(itemId);
        if (api == null) {
            return new ApiResult(-1);
        }
        return setIndex(device, api, index);
    }

    /**
     * A row of the settings table (DalterexSDK.settingTable) keyed by the camera's command
     * number: the chosen option's value (or the index when the row has no values) is sent, and
     * the row takes the new index once the camera took it.
     */
    public ApiResult setSimpleItemAction(String key, Device device, int selectedIndex) {
        // The key is used twice: to find the row in the settings table and as the command number
        // in the URL.
        SettingItem item = DalterexSDK.settingTable.items.get(key);
        // With valueOptions {"0","5","10"} and selectedIndex 2, this sends "10"; the URL becomes
        // "/?custom=1&cmd=" + key + "&par=".
        ApiResult result = RemoteCommander.send(device, simpleSetting(key, "&par="), option(item.valueOptions, selectedIndex));
        if (result.isSuccess()) {
            // The row's index is written only after success, so nothing has to be undone on a
            // refusal.
            item.selectedIndex = selectedIndex;
        }
        return result;
    }

    /** A text row of the settings table: the text is sent, and shown as the row's hint once taken. */
    public ApiResult setInputSimpleItemAction(SettingItem item, Device device, String value) {
        // Uses the same shared command as setSimpleItemAction, with the row's itemId as the
        // command number and "&str=" in place of "&par=".
        ApiResult result = RemoteCommander.send(device, simpleSetting(String.valueOf(item.itemId), "&str="), value);
        if (result.isSuccess()) {
            item.hint = value;
        }
        return result;
    }

    // ---------------------------------------------------------------- helpers

    /** Sends a switch as 1/0 through its options, see {@link #setIndex}. */
    protected ApiResult setSwitch(Device device, AbsApi api, boolean enable) {
        // true becomes position 1, which sends options[1] when the setting has at least two
        // options and "1" otherwise.
        return setIndex(device, api, enable ? 1 : 0);
    }

    /**
     * Stores the index in the setting's value field and sends its option value (the index itself
     * when the setting has no options); the old value comes back when the camera refuses.
     */
    protected ApiResult setIndex(Device device, AbsApi api, int index) {
        // fields pairs this command with its value field and its options in DeviceParamInfo.
        DeviceParamFields fields = DeviceParamFields.of(api);
        DeviceParamInfo params = device.params;
        int old = fields.getValue(params);
        // The new value is written before the send, so anything reading params during the call
        // already sees it.
        fields.setValue(params, index);
        ApiResult result = RemoteCommander.send(device, api, option(fields.getOptions(params), index));
        if (!result.isSuccess()) {
            // Puts back the value read before the change: if 2 was stored and a change to 5 is
            // refused, the field returns to 2.
            fields.setValue(params, old);
        }
        return result;
    }

    /** The option value at the index, or the index itself when there are no options for it. */
    public static String option(String[] options, int index) {
        // A null array, a negative index or an index past the end all fall back to the decimal
        // index: options {"a","b"} with index 5 gives "5".
        if (options != null && index >= 0 && index < options.length) {
            return options[index];
        }
        return String.valueOf(index);
    }

    /**
     * The shared Config_Simple_Setting command pointed at one command number. Like the other
     * senders that use it, this rewrites the shared constant, which keeps the last number sent.
     */
    private static AbsApi simpleSetting(String cmd, String valueKey) {
        // Every call overwrites cmd and url together on the one shared instance: cmd "12" with
        // "&par=" gives the url "/?custom=1&cmd=12&par=".
        AbsApi api = AbsApi.Config_Simple_Setting;
        api.cmd = cmd;
        api.url = "/?custom=1&cmd=" + cmd + valueKey;
        return api;
    }

    private static AbsApi switchApi(int itemId) {
        // Ids not listed return null, which setNormalSwitchAction turns into ApiResult(-1).
        switch (itemId) {
            case 23: return AbsApi.Config_Voice_GpsReady;
            case 27: return AbsApi.Config_Voice_Snapshot_Gesture;
            case 28: return AbsApi.Config_Voice_Snapshot_Gsensor;
            case 29: return AbsApi.Config_Voice_Snapshot_Phone;
            case 30: return AbsApi.Config_Voice_Snapshot_Monitor;
            case 36: return AbsApi.Config_Gps_SyncTime;
            case 37: return AbsApi.Config_ALARM_DMS;
            case 38: return AbsApi.Config_Capture_Sequence;
            case 39: return AbsApi.Config_Capture_AntiShaking;
            case 43: return AbsApi.Config_Phone_SyncDate;
            case 44: return AbsApi.Config_Speed_Snapshot;
            case 45: return AbsApi.Config_Preview_Rear_first;
            case 46: return AbsApi.Config_External_Rec;
            case 47: return AbsApi.Config_Vibration_Rec;
            case 48: return AbsApi.Config_BSD_Voice_Switch;
            case 49: return AbsApi.Config_BackCar_Signal_Switch;
            case 50: return AbsApi.Config_Cycle_Rec;
            case 51: return AbsApi.Config_Status_Led;
            case 52: return AbsApi.Config_Video_OSD_GPS;
            case 429: return AbsApi.Config_Emr_Rec_Lock;
            case 430: return AbsApi.Config_Logo_OSD;
            case 431: return AbsApi.Config_Pre_Rec;
            case 432: return AbsApi.Config_Delay_Rec;
            default: return null;
        }
    }

    private static AbsApi itemApi(int itemId) {
        // Id 37 maps to Config_ALARM_DMS here as well as in switchApi.
        switch (itemId) {
            case 37: return AbsApi.Config_ALARM_DMS;
            case 232: return AbsApi.Config_Capture_Exposure;
            case 233: return AbsApi.Config_Capture_Sharpness;
            case 234: return AbsApi.Config_Capture_ISO;
            case 235: return AbsApi.Config_Capture_OSD;
            case 236: return AbsApi.Config_Capture_WhiteBalance;
            case 237: return AbsApi.Config_Motion_Detect;
            case 241: return AbsApi.Config_Slow_Motion_Play;
            case 242: return AbsApi.Config_Screen_Saver_Mode;
            case 243: return AbsApi.Config_Hour_Clock;
            case 244: return AbsApi.Config_Video_Bitrate;
            case 245: return AbsApi.Config_Video_Color;
            // Id 244 reaches the same Config_Video_Bitrate command as setMediaRecordBitrate, with
            // the same setIndex handling.
            case 246: return AbsApi.Config_BSD_Item;
            case 247: return AbsApi.Config_BSD_Voice_Mode;
            case 248: return AbsApi.Config_HUD_Mode;
            case 249: return AbsApi.Config_Capture_Delay;
            case 250: return AbsApi.Config_Screen_Saver_Sec;
            default: return null;
        }
    }
}
