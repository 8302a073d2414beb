/*
 * Implements the device API for a camera by sending each request through the ICatchManager
 * singleton, which provides stateClient, propertyClient, controlClient, cameraProxy and
 * deviceInfo. Most setters follow one pattern. They remember the old value in device.params and
 * store the new one. They then turn an option index into a numeric string from the matching
 * options array and write it as a property. If the write reports failure, the old value is put
 * back. The Device object carries state between calls: sdcardPresentQuery sets status.sdcardState,
 * and the SD card format and recording methods only act when that state is 0. Several methods make
 * no device call and simply report success.
 */
package app.camera.device.api;

import com.dalterex.app.core.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import app.bootstrap.AppBootstrap;
import app.device.cam.SettingItem;
import lib.common.base.util.toast.ToastUtil;
import lib.common.core.base.util.ByteUtils;
import lib.base.util.Logger;
import app.util.StringUtils;
import app.kit.base.common.util.ThreadUtil;
import lib.net.api.ApiResult;

/**
 * Device api sender that forwards requests to the camera through {@link ICatchManager}.
 */
public class DeviceApiSenderImpl extends AbsDevApiSender {
    /**
     * Every method except setMediaRecordBitrate returns one of these two shared instances, so
     * callers receive the same object each time and should not modify it.
     */
    public ApiResult okResult = new ApiResult();
    /**
     * The failure result carries code -1 through the ApiResult constructor.
     */
    public ApiResult errorResult = new ApiResult(-1);

    /**
     * get device base info
     *
     * @param device
     * @return
     */
    @Override
    public ApiResult getDeviceBaseinfo(Device device) {

        // No request is made; the fields of device are left as they are and success is reported.
        return okResult;
    }

    /**
     * get device media record status
     *
     * @param device
     * @return
     */
    @Override
    public ApiResult getMediaRecordStatus(Device device) {
        // Copies the camera's live recording flag into the local record info, so callers read the
        // result from device.recordInfo.isStarted rather than from the returned ApiResult.
        device.
                recordInfo.isStarted =
                ICatchManager.
                        getInstance().
                        stateClient.
                        isRecording();
        Logger.debug("ICatchDevApiSender", "get rec status:" + device.recordInfo.isStarted);
        return okResult;
    }

    @Override
    public ApiResult logon(Device device) {
        return okResult;
    }

    @Override
    public ApiResult logout(Device device) {
        return okResult;

    }

    @Override
    public ApiResult sdcardPresentQuery(Device device) {
        // Maps card presence to the state codes used elsewhere in this class: 0 when a card is
        // present, 2 when not; format and recording only proceed on 0.
        if (ICatchManager.
                getInstance().
                propertyClient.
                isSdcardPresent()) {
            device.status.sdcardState = 0;
        } else {
            device.status.sdcardState =
                    2;
        }
        return okResult;
    }

    @Override
    public ApiResult setAutoPowerOffDuration(Device device, int autoPowerOffDuration) {
        // Updates params before sending, restores nOld on failure. For example, with options
        // {"0","60","180"} and index 2, the value 180 is written under the fixed id 55073. The
        // index must lie within autoPowerOffDurationOptions.
        int nOld = device.
                params.
                autoPowerOffDuration;
        device.params.autoPowerOffDuration =
                autoPowerOffDuration;
        String val =
                device.
                        params.
                        autoPowerOffDurationOptions[autoPowerOffDuration];
        // Integer.valueOf throws NumberFormatException if the option string is not a plain
        // integer; the Integer is unboxed for setIntValue.
        boolean opt =
                ICatchManager.
                        getInstance().
                        propertyClient.
                        setIntValue(55073, Integer.valueOf(val));
        if (!opt) {
            device.params.
                    autoPowerOffDuration = nOld;
        }
        return opt ? okResult : errorResult;
    }

    @Override
    public ApiResult setDeviceAccount(Device device, final String ssid, String pwd, boolean isChangeSSID) {
        // The reboot notice is shown before the change is attempted, so it appears even when the
        // change then fails.
        ToastUtil.
                show(AppBootstrap.getInstance().context.
                        getString(R.string.dev_will_reboot));
        boolean opt;
        // Only one credential changes per call: the ssid when isChangeSSID is true, otherwise the
        // password, and the other argument is ignored.
        if (isChangeSSID) {
            opt = ICatchManager.
                    getInstance().
                    controlClient.
                    changeUsername(ssid);
        } else {
            opt = ICatchManager.
                    getInstance().
                    controlClient.
                    changePassword(pwd);
        }
        // A successful credential change is followed by a wifi reboot request. That request always
        // returns okResult, so the returned value depends only on opt.
        if (opt) {
            setDeviceRebootWifi(device);
        }
        return opt ? okResult : errorResult;
    }

    @Override
    public void setDeviceDatetime(Device device) {
        // The two flags are checked independently, so date and time zone can each be synced
        // without the other.
        if (ICatchManager.
                getInstance().
                controlClient.
                isFlagSet(0x5011)) {
            ICatchManager.
                    getInstance().
                    controlClient.
                    syncDatetime();
        }
        if (ICatchManager.
                getInstance().
                controlClient.
                isFlagSet(0xd83e)) {
            ICatchManager.
                    getInstance().
                    controlClient.
                    syncTimezone();
        }
    }

    @Override
    public ApiResult setDeviceRebootWifi(Device device) {
        // Writes 1 to the reboot property id taken from deviceInfo. The write result is discarded,
        // so this always returns okResult.
        ICatchManager.
                getInstance().
                propertyClient.
                setIntValue(ICatchManager.
                        getInstance().
                        deviceInfo.
                        rebootParamId, 1);
        return okResult;
    }

    @Override
    public ApiResult setDeviceReset(Device device) {
        ToastUtil.
                show(AppBootstrap.getInstance().context.
                        getString(R.string.dev_will_reboot));
        // Reset works like the credential change: a notice is shown first, the reset property is
        // set to 1, and a wifi reboot is requested only if that write succeeded.
        boolean opt = ICatchManager.
                getInstance().
                propertyClient.
                setIntValue(ICatchManager.
                        getInstance().
                        deviceInfo.
                        resetParamId, 1);
        if (opt) {
            setDeviceRebootWifi(device);
        }
        return opt ? okResult : errorResult;
    }

    @Override
    public ApiResult setDeviceSdcardFormat(Device device, int nSdcardState) {
        // nSdcardState is not used; the check relies on the state last stored by
        // sdcardPresentQuery. Because of short-circuit evaluation, no format command is sent
        // unless that state is 0.
        if (device.status.sdcardState == 0 && ICatchManager.
                getInstance().cameraProxy.formatSdcard()) {
            return okResult;
        } else {
            return errorResult;
        }
    }

    @Override
    public ApiResult setMediaPreviewStatus(Device device, boolean isEnabled) {
        return okResult;
    }

    @Override
    public ApiResult setMediaRecordBitrate(Device device, int rate) {
        // Returns a new ApiResult instead of the shared okResult; no device call is made.
        return new ApiResult();
    }

    /**
     * start record or stop record
     *
     * @param device    current device
     * @param isStarted true for start,false for stop
     * @return
     */
    @Override
    public ApiResult setMediaRecordStatus(Device device, boolean isStarted) {
        Logger.debug("ICatchDevApiSender", "start set record on: " + isStarted);
        // With no card in state 0, nothing is sent and errorResult is returned.
        if (device.status.sdcardState != 0) {
            return errorResult;
        }
        // Record mode 2 is set before every start and every stop. The thread then pauses 300 ms,
        // and 500 ms more after the command, so each call blocks the caller for about 800 ms.
        ICatchManager.getInstance().cameraProxy.setRecordMode(2);
        ThreadUtil.sleep(300);
        if (isStarted) {
            ICatchManager.getInstance().cameraProxy.startRecording();
            // The local record state is marked started straight after the command is sent, without
            // reading back the camera's recording flag as getMediaRecordStatus does.
            device.recordInfo.started();
            ThreadUtil.sleep(500);
        } else {
            ICatchManager.getInstance().cameraProxy.stopRecording();
            device.recordInfo.
                    stoped();
            ThreadUtil.sleep(500);
        }
        Logger.debug("ICatchDevApiSender", "end set record on: " + isStarted);
        return okResult;
    }

    @Override
    public ApiResult setMovieExposure(Device device, int nMovieExposure) {
        // The same save, store, write and restore pattern as auto power off, written under the
        // fixed id 55075. Integer.parseInt requires the option string to be a plain integer.
        int nOld = device.
                params.
                movieExposure;
        device.params.
                movieExposure = nMovieExposure;
        String val =
                device.
                        params.
                        movieExposureOptions[nMovieExposure];
        boolean opt =
                ICatchManager.
                        getInstance().
                        propertyClient.
                        setIntValue(55075, Integer.parseInt(val));

        if (!opt) {
            device.params.
                    movieExposure = nOld;
        }
        return opt ? okResult : errorResult;
    }

    @Override
    public ApiResult setSimpleItemAction(String key, Device device, int selectedIndex) {
        // The key must exist in settingTable, and its property id is derived from the key itself
        // by ByteUtils.parseId.
        SettingItem settingItem = DalterexSDK.settingTable.items.get(key);
        // When the item has no valueOptions, the index itself is sent; otherwise the option text
        // is parsed. For example, options {"0","30","60"} with selectedIndex 2 sends 60, and null
        // options send 2.
        boolean isSetted =
                ICatchManager.getInstance().propertyClient.setIntValue(ByteUtils.parseId(key),
                        settingItem.valueOptions == null ? selectedIndex : Integer.parseInt(settingItem.valueOptions[selectedIndex]));
        // Unlike the other setters, the stored index is changed only after a successful write, so
        // no rollback is needed.
        if (isSetted) {
            settingItem.selectedIndex = selectedIndex;
        }
        return isSetted ? okResult : errorResult;

    }

    @Override
    public ApiResult setSnapshotImageQuality(Device device, int nQuality) {
        // The quality option is written under captureQualityParamId from deviceInfo rather than
        // under a fixed id.
        int nOld = device.params.captureQuality;
        device.params.captureQuality = nQuality;
        String val = device.params.captureQualityOptions[nQuality];
        boolean opt =
                ICatchManager.getInstance().
                        propertyClient.
                        setIntValue(ICatchManager.
                        getInstance().
                        deviceInfo.
                        captureQualityParamId,
                        Integer.parseInt(val));
        if (!opt) {
            device.params.captureQuality = nOld;
        }
        return opt ? okResult : errorResult;
    }

    @Override
    public ApiResult setSnapshotImageRes(Device device, int nIdx) {
        int nOld = device.
                params.
                captureResolution;
        device.params.
                captureResolution = nIdx;
        String val =
                device.
                        params.
                        captureResolutionOptions[nIdx];
        // The resolution option is passed as text to setCaptureResolution without being parsed to
        // an int.
        boolean opt = ICatchManager.
                getInstance().
                propertyClient.
                setCaptureResolution(val);
        if (!opt) {
            device.params.
                    captureResolution = nOld;
        }
        return opt ? okResult : errorResult;
    }

    @Override
    public ApiResult setStartUpVoice(Device device, boolean enable) {
        int nOld = device.
                params.
                startupVoiceSwitch;
        // The boolean is stored as 1 or 0, and that same stored value is what gets written to the
        // device.
        device.params.
                startupVoiceSwitch = enable ? 1 : 0;
        boolean opt =
                ICatchManager.
                        getInstance().
                        propertyClient.
                        setIntValue(ICatchManager.
                                        getInstance().
                                        deviceInfo.
                                        startupVoiceParamId,
                                device.params.
                                        startupVoiceSwitch);
        if (!opt) {
            device.params.
                    startupVoiceSwitch = nOld;
        }
        return opt ? okResult : errorResult;
    }

    @Override
    public ApiResult setTimelapseRecDuration(Device device, int nIdx) {
        int nOld = device.
                params.
                timelapseRecDuration;
        // The index is stored and the matching timelapseRecDurationOption entry is parsed and
        // written; on failure the old index is restored.
        device.params.
                timelapseRecDuration = nIdx;
        String val =
                device.
                        params.
                        timelapseRecDurationOption[nIdx];
        boolean opt =
                ICatchManager.
                        getInstance().
                        propertyClient.
                        setIntValue(ICatchManager.
                                        getInstance().
                                        deviceInfo.
                                        timelapseDurationParamId,
                                Integer.parseInt(val));
        if (!opt) {
            device.params.
                    timelapseRecDuration = nOld;
        }
        return opt ? okResult : errorResult;
    }

    @Override
    public ApiResult setTimelapseRecFrameRate(Device device, int nIdx) {
        int nOld = device.
                params.
                timelapseRecFrameRate;
        // The same pattern applies, using the frame-rate options and timelapseFrameRateParamId.
        device.params.
                timelapseRecFrameRate = nIdx;
        String val =
                device.
                        params.
                        timelapseRecFrameRateOptions[nIdx];
        boolean opt =
                ICatchManager.
                        getInstance().
                        propertyClient.
                        setIntValue(ICatchManager.
                                        getInstance().
                                        deviceInfo.
                                        timelapseFrameRateParamId,
                                Integer.parseInt(val));
        if (!opt) {
            device.params.
                    timelapseRecFrameRate = nOld;
        }
        return opt ? okResult : errorResult;
    }

    @Override
    public ApiResult setUnitSpeed(Device device, int nIdx) {
        int nOld = device.
                params.
                speedUnit;
        device.params.
                speedUnit = nIdx;
        String val =
                device.
                        params.
                        speedUnitOptions[nIdx];
        boolean opt =
                ICatchManager.
                        getInstance().
                        propertyClient.
                        setIntValue(ICatchManager.
                                        getInstance().
                                        deviceInfo.
                                        speedUnitParamId,
                                Integer.parseInt(val));
        if (!opt) {
            device.params.
                    speedUnit = nOld;
        }
        // The label for nIdx is saved to the app config whenever it is non-empty and differs,
        // ignoring case, from the current speed unit. This check does not look at opt.
        String newSpeedUnit = device.params.speedUnitLabels[nIdx];
        if (!StringUtils.
                isEmpty(newSpeedUnit) && !newSpeedUnit.equalsIgnoreCase(DalterexSDK.configMgr.config.
                getSpeedUnit())) {
            DalterexSDK.configMgr.config.
                    setSpeedUnit(newSpeedUnit);
            DalterexSDK.configMgr.configDao.
                    save(DalterexSDK.configMgr.config);
        }
        return opt ? okResult : errorResult;
    }

    @Override
    public ApiResult setVideoMotionCheck(Device device, boolean enable) {
        int nOld = device.params.motionCheck;
        device.params.motionCheck = enable ? 1 : 0;

        boolean opt =
                ICatchManager.
                        getInstance().
                        propertyClient.
                        setIntValue(ICatchManager.
                                        getInstance().
                                        deviceInfo.
                                        motionCheckParamId,
                                device.params.motionCheck);
        if (!opt) {
            device.params.motionCheck = nOld;
        }
        return opt ? okResult : errorResult;
    }

    /**
     * set record video quality
     *
     * @param device
     * @param idx    index into the video quality options
     * @return
     */
    @Override
    public ApiResult setVideoQuality(Device device, int idx) {
        // The whole RecordResolutionInfo object is swapped, and the idx must be valid for the
        // videoGraphicQCOptions list. Its value field is written under the fixed id 54789.
        DeviceParamInfo.RecordResolutionInfo old = device.params.videoGraphicQC;
        device.params.videoGraphicQC =
                device.params.videoGraphicQCOptions.get(idx);
        boolean opt =
                ICatchManager.getInstance().
                        propertyClient.
                        setIntValue(54789, device.params.videoGraphicQC.
                                value);
        if (!opt) {
            device.params.videoGraphicQC = old;
        } else {
            // After a successful write, resetParam is called for the same id 54789; nothing extra
            // is done on failure beyond restoring old.
            ICatchManager.
                    getInstance().
                    propertyClient.
                    resetParam(54789);
        }
        return opt ? okResult : errorResult;
    }

    @Override
    public ApiResult setVideoRecordFileDuration(Device device, int nIdx) {
        int nOld = device.
                params.
                recordFileDuration;
        device.params.
                recordFileDuration = nIdx;
        String val =
                device.
                        params.
                        recordFileDurationOptions[nIdx];
        // The record-duration option is parsed and written under the fixed id 55077, with the old
        // index restored on failure.
        boolean opt =
                ICatchManager.
                        getInstance().
                        propertyClient.
                        setIntValue(55077,
                                Integer.parseInt(val));
        if (!opt) {
            device.params.
                    recordFileDuration = nOld;
        }
        return opt ? okResult : errorResult;
    }

    @Override
    public ApiResult setVideoVerFlip(Device device, boolean isVerFlip) {
        int nOld = device.
                params.
                verticalMirrorMode;
        device.params.
                verticalMirrorMode = isVerFlip ? 1 : 0;
        // The 1 or 0 mirror value goes through the dedicated setVerticalFlip call rather than
        // setIntValue.
        boolean opt =
                ICatchManager.getInstance().
                        propertyClient.
                        setVerticalFlip(device.
                                params.
                                verticalMirrorMode);
        if (!opt) {
            device.params.
                    verticalMirrorMode = nOld;
        }
        return opt ? okResult : errorResult;
    }

    @Override
    public ApiResult setVideoWaterOsdItem(Device device, int nItem) {
        int nOld = device.
                params.
                videoOsdItem;
        device.params.
                videoOsdItem = nItem;
        // The option is looked up through the newly stored videoOsdItem, which equals nItem. This
        // sends through the same setOsdValue call that setVideoWatermark uses.
        boolean opt =
                ICatchManager.
                        getInstance().
                        propertyClient.
                        setOsdValue(Integer.parseInt(device.
                                params.
                                videoOsdItemOptions[device.params.
                                videoOsdItem]));
        if (!opt) {
            device.params.
                    videoOsdItem = nOld;
        }
        return opt ? okResult : errorResult;
    }

    /**
     * set device video watermark on or off
     *
     * @param device   current device
     * @param isOnOff
     * @return response's error code
     */
    @Override
    public ApiResult setVideoWatermark(Device device, boolean isOnOff) {
        int nOld = device.
                params.
                videoOsd;
        device.params.
                videoOsd = isOnOff ? 1 : 0;
        // Unlike setVideoWaterOsdItem, which sends a parsed option value, this sends 1 or 0
        // through setOsdValue.
        boolean opt =
                ICatchManager.
                        getInstance().
                        propertyClient.
                        setOsdValue(device.params.
                                videoOsd);
        if (!opt) {
            device.params.
                    videoOsd = nOld;
        }
        return opt ? okResult : errorResult;
    }

    @Override
    public ApiResult setVideoWideDynamic(Device device, boolean enableWdr) {
        int nOld = device.
                params.
                wdrSwitch;
        device.params.
                wdrSwitch = enableWdr ? 1 : 0;
        // The WDR switch is stored as 1 or 0 and written under wdrParamId from deviceInfo; on
        // failure the old value is restored.
        boolean opt =
                ICatchManager.
                        getInstance().
                        propertyClient.
                        setIntValue(ICatchManager.
                                        getInstance().
                                        deviceInfo.
                                        wdrParamId,
                                device.params.
                                        wdrSwitch);
        if (!opt) {
            device.params.
                    wdrSwitch = nOld;
        }
        return opt ? okResult : errorResult;
    }

    @Override
    public ApiResult setVoiceMicrophone(Device device, boolean enable) {
        int nOld = device.params.voiceMicrophone;
        device.params.voiceMicrophone = enable ? 1 : 0;

        // The microphone switch follows the same 1 or 0 toggle pattern, written under
        // voiceMicParamId.
        boolean opt =
                ICatchManager.
                        getInstance().
                        propertyClient.
                        setIntValue(ICatchManager.
                                        getInstance().
                                        deviceInfo.
                                        voiceMicParamId,
                                device.params.voiceMicrophone);
        if (!opt) {
            device.params.voiceMicrophone = nOld;
        }
        return opt ? okResult : errorResult;
    }
}
