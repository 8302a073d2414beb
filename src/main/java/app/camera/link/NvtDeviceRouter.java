/*
 * Routes connection, status sync, file transfer, album listing and capture commands for one family
 * of networked cameras, mostly by sending named AbsApi commands through RemoteCommander and
 * cmdSender. connectDev logs on, calls initDeviceBaseInfo, then picks the current live or work
 * mode. markConnected, through syncDeviceState, then loads SD card, recording, preview and upload
 * state and posts connection events. Several methods briefly rewrite a command template in
 * device.cmdMap to fill in arguments, and restore it after sending. Many steps wait a fixed time
 * between commands with ThreadUtil.sleep, so these methods block the calling thread.
 */
package app.camera.link;

import android.content.Context;

import app.device.capability.DeviceRules;
import app.device.capability.NeoMeCapability;
import app.device.cam.CameraCapabilities;
import app.device.cam.DeviceFeatures;
import app.device.cam.NetworkConstants;
import app.camera.remote.RemoteCommander;
import app.album.remote.sync.RemoteFileListParser;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import app.ai.cardet.gyro.GyroLoader;
import app.util.StringUtils;
import app.util.FileUtils;
import lib.base.util.Logger;
import app.kit.base.common.util.ThreadUtil;
import lib.net.http.download.DownloadException;
import lib.net.http.download.DownloadListener;
import lib.net.api.ApiResult;
import lib.net.api.DeviceConnectInfo;
import lib.net.api.HttpResponse;
import org.greenrobot.eventbus.EventBus;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NvtDeviceRouter extends AbsDeviceRouter {

    private static final String TAG = "NvtDeviceRouter";

    public NvtDeviceRouter(Context context) {
        super(context);
        // The inherited settingRouter is set here because syncDeviceState later calls
        // asynLoadingSetting on it.
        settingRouter = new CameraSettingRouter(context);
    }

    @Override
    public int connectDev(Device device, int logonLevel, boolean updateParams) {
        // Login level and uCode are reset before any command, so the support-command query and
        // logon run with the level the caller asked for.
        device.loginLevel = logonLevel;
        device.uCode = 0;
        RemoteCommander.send(device, AbsApi.Basic_Device_GetSupportCmd);
        // The logon code is what this method returns; the base-info queries and mode selection
        // after it never change the result.
        int result = cmdSender.logon(device).code;

        initDeviceBaseInfo(device);

        String sp = device.getSp();
        // A specific service-provider string skips the default switch to work mode 1 in the branch
        // below; the comparison ignores case.
        boolean isYouQing = !StringUtils.isEmpty(sp) && "YOUQING".equalsIgnoreCase(sp);
        if (DeviceRules.supportsMailBox(device)) {
            CameraSettingRouter.applyLiveModeOptions(device);
            // 从邮箱读取当前实时模式
            ApiResult mailBox = RemoteCommander.send(device, AbsApi.Basic_Msg_MailBox);
            if (mailBox instanceof HttpResponse) {
                // The mailbox status code is taken as a live-mode value and looked up in the
                // snapshot options first, then in the record options. For example, a value found
                // at index 2 of the snapshot options gives work mode 0 and index 2. A value in
                // neither list leaves the CameraService fields unchanged.
                int liveMode = (int) NvtUtils.getStatusCode((HttpResponse) mailBox);
                CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                int snapshotIndex = DeviceParamInfo.indexOf(device.params.liveModeSnapshotOptions, liveMode);
                if (snapshotIndex >= 0) {
                    cameraService.curWorkMode = 0;
                    cameraService.curLiveMode = liveMode;
                    cameraService.curLiveModeIndex = snapshotIndex;
                } else {
                    int recIndex = DeviceParamInfo.indexOf(device.params.liveModeRecOptions, liveMode);
                    if (recIndex >= 0) {
                        cameraService.curWorkMode = 1;
                        cameraService.curLiveMode = liveMode;
                        cameraService.curLiveModeIndex = recIndex;
                    }
                }
                Logger.d(TAG, "cur curWorkMode:" + cameraService.curWorkMode + ",curLiveMode:" + cameraService.curLiveMode);
            }
        } else if (!isYouQing) {
            // Devices without a mailbox are put into work mode 1 by default.
            setMediaWorkMode(device, 1);
        }
        return result;
    }

    @Override
    public int initDeviceBaseInfo(Device device) {
        // The capability, model, MAC, version and battery queries run in this order, and the
        // device clock is set from the phone last. The method always returns 0, whatever the
        // individual commands return.
        device.uCode = 0;
        RemoteCommander.send(device, AbsApi.Basic_Device_GetCapability);
        cmdSender.logout(device);
        RemoteCommander.send(device, AbsApi.Basic_GetModel);
        RemoteCommander.send(device, AbsApi.Basic_Device_GetMac);
        RemoteCommander.send(device, AbsApi.DEV_GET_VERSION);
        RemoteCommander.send(device, AbsApi.DEV_GET_BATTERY_STATUS);
        RemoteCommander.send(device, AbsApi.DEV_GET_BATTERY_VALUE);
        cmdSender.setDeviceDatetime(device);
        return 0;
    }

    @Override
    public int getDevInfosWhenConnected(final Device device) {
        return markConnected(device);
    }

    public final int markConnected(Device device) {
        // 给设备模块标注连接成功
        {
            // FIRST is posted before any state query and DONE only after the full sync and the
            // last-login update by BSSID. Subscribers to DONE therefore see a device whose SD
            // card, recording and URL fields are already refreshed. The method always returns 0.
            device.lastAccessDate = System.currentTimeMillis();
            device.status.isConnected = true;
            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_FIRST, device));
            syncDeviceState(device);
            devDao.updateLastLoginByBssid(device);
            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_DONE, device));
        }
        return 0;
    }

    public final void syncDeviceState(Device device) {
        // A camera index of -1 makes the first switchCamera call land on index 0, because (-1 + 1)
        // % n is 0.
        device.params.camNumIndex = -1;
        RemoteCommander.send(device, AbsApi.Manage_Sdcard_List);
        // The SD card presence query is retried once when its first code is non-zero; the second
        // result is not checked.
        if (cmdSender.sdcardPresentQuery(device).code != 0) cmdSender.sdcardPresentQuery(device);
        // Whether base info loaded here decides whether refreshUploadUrl has to query it again.
        boolean init = cmdSender.getDeviceBaseinfo(device).code == 0;
        RemoteCommander.send(device, AbsApi.Media_Play_GetCameraNum);
        settingRouter.asynLoadingSetting(device);
        devDao.save(device);
        cmdSender.gpsPresentQuery(device);
        cmdSender.getMediaRecordStatus(device);
        // Recording is started automatically only when it is not already running, sdcardState is
        // 0, and the app mode type is not 1.
        if (!device.recordInfo.isStarted && device.status.sdcardState == 0 && DalterexSDK.appMode.type != 1) {
            cmdSender.setMediaRecordStatus(device, true);
        }
        // The returned URL is discarded here; the call only fills device.streamLiveUrl when it is
        // empty.
        queryPreviewUrl(device);
        refreshUploadUrl(device, init);
    }

    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile file) throws IOException {
        if (file.isNeedDownBigThumb) {
            // An empty remoteUrl falls back to the image path fragment plus the file name, the
            // same rule downloadImage uses.
            String remotePath = StringUtils.isEmpty(file.remoteUrl) ? NetworkConstants.NVT_IMG_PATH_FRAGMENT + file.name : file.remoteUrl;
            try {
                File bigFile = new File(file.getBigThumbnailLocalPath());
                device.getTransportLayer(Device.FILE_TP).download(remotePath, bigFile, null, true);
                // Success needs the big thumbnail to be larger than 3000 bytes and the small
                // thumbnail to exist locally. Otherwise the big file is deleted so a short or
                // partial download is not reused.
                if (bigFile.exists() && bigFile.length() > 3000 && FileUtils.exists(file.getThumbnailLocalPath())) {
                    return true;
                }
                if (bigFile.exists()) {
                    bigFile.delete();
                }
            } catch (Exception e) {
                Logger.printException(TAG, e);
            }
            return false;
        } else {
            return NvtUtils.downloadThumbnail(device, file);
        }
    }

    @Override
    public void downloadImage(Device device, RemoteFile file, DownloadListener listener) throws DownloadException {
        String remotePath = StringUtils.isEmpty(file.remoteUrl) ? NetworkConstants.NVT_IMG_PATH_FRAGMENT + file.name : file.remoteUrl;
        File destinationFile = new File(file.getDownloadDestPath());
        device.getTransportLayer(Device.FILE_TP).download(remotePath, destinationFile, listener, true);
        // Only when no listener is given does this method register the download with the local
        // resource service itself and set downStatus to 4.
        if (listener == null) {
            AlbumService service = DalterexSDK.getModule(AlbumService.class);
            file.localFile = service.localResService.newFileDownload(file);
            file.downStatus = 4;
        }
        // Remote deletion happens only after the download call returns. A DownloadException skips
        // both the local bookkeeping and the deletion.
        if (DeviceFeatures.isDeleteAfterDownload(device)) {
            deleteRemoteFile(device, file);
        }
    }

    @Override
    public boolean downloadTrack(Device device, RemoteVideo video, VTrack file) {
        boolean ret = false;
        try {
            // Gyro data is loaded first, and only for devices matched by isHytOrArk that report a
            // gyro path. A success here sets ret even if the GPS track below fails.
            if (DeviceRules.isHytOrArk(device) && !StringUtils.isEmpty(video.gyroPath)) {
                if (GyroLoader.isLoaded(video.remoteUrl)) {
                    ret = true;
                } else {
                    File destfile = new File(StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.getFileName(video.gyroPath));
                    Logger.d(TAG, "start down gyro file:" + video.gyroPath + " [ " + destfile.getAbsolutePath() + "]");
                    // A stale temp file is deleted first, so the existence check after the
                    // download only passes for a file written by this call.
                    if (destfile.exists()) {
                        destfile.delete();
                    }
                    device.getTransportLayer(Device.FILE_TP).download(video.gyroPath, destfile, null, true);
                    if (destfile.exists()) {
                        if (GyroLoader.load(destfile.getAbsolutePath(), video.name, video.createTime)) {
                            ret = true;
                        }
                    }
                }
            }
            // Since && binds tighter than ||, this exits early when the track already exists, when
            // the feature is not allowed, or when the device has no GPS support and isNotMotocam
            // is false. In that case only the gyro result decides the return value, and an
            // existing track is not validated again.
            if (file.exist() || !CameraCapabilities.isFeatureAllowed(device)
                    || !CameraCapabilities.hasGpsSupport(device) && !CameraCapabilities.isNotMotocam(device)) {
                if (ret) {
                    EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_GPS_OR_GYRO_FINISH, file));
                    return true;
                }
                return false;
            }
            // 下载 trc内容
            if (CameraCapabilities.isNotMotocam(device)) {
                // A full gpsPath from the device replaces the default track path fragment plus the
                // track name.
                String url = NetworkConstants.VII_TRACK_TXT_PATH_FRAGMENT + file.name;
                if (StringUtils.isNotEmpty(video.gpsPath)) {  // 完整 url
                    url = video.gpsPath;
                    Logger.d(TAG, "remote gps path:" + url);
                }
                device.getTransportLayer(Device.FILE_TP).download(url, new File(file.localUrl), null, true);
            }
        } catch (Exception ex) {
            // Exceptions from either download are only logged, so the validation below still runs
            // on whatever file exists.
            Logger.printException(TAG, ex);
        }
        if (file.exist()) {
            // A GPS text file that fails validation is deleted, so later calls download it again
            // instead of taking the early-exit path.
            boolean gpsFileValid = GpsDataPhraseHandler.isGpsTxtValid(file.localUrl);
            if (!gpsFileValid) {
                Logger.d(TAG, "check gps txt is invalid. delete:" + file.localUrl);
                file.delete();
            }
            ret = ret || gpsFileValid;
        }
        if (ret) {
            EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_GPS_OR_GYRO_FINISH, file));
            return true;
        }
        return false;
    }

    @Override
    public void downloadVideo(Device device, RemoteFile file, DownloadListener listener) throws DownloadException {
        String remotePath = StringUtils.isEmpty(file.remoteUrl) ? NetworkConstants.NVT_VIDEO_PATH_FRAGMENT + file.name : file.remoteUrl;
        VTrack vTrack = new VTrack(file.name);
        // The track is fetched before the video and its result is ignored, so a missing GPS or
        // gyro file never blocks the video download.
        downloadTrack(device, (RemoteVideo) file, vTrack);

        // The video is written to a _tmp.mp4 name and renamed only after the download call
        // returns. A failed download throws before the rename, so nothing is written at the final
        // path.
        File videoFile = new File(file.getDownloadDestPath() + "_tmp.mp4");
        device.getTransportLayer(Device.FILE_TP).download(remotePath, videoFile, listener, true);
        if (videoFile.exists()) {
            videoFile.renameTo(new File(file.getDownloadDestPath()));
        }
    }

    @Override
    public ApiResult handleDeviceRemoteFileList(Device device) {
        final List<ApiResult> resultList = new ArrayList<>();
        if (NeoMeCapability.isNeoMe) {
            CommandEntry rm = (CommandEntry) device.cmdMap.getSections().get(AbsApi.Album_Event_FileList.name());
            String oldParam = rm.command;
            // Only one page offset, 0, is requested. The count reply gives the number of files,
            // and both the offset and the count are formatted into the list command template.
            int[] pages = new int[]{0};
            for (int offsetIndex = 0; offsetIndex < pages.length; offsetIndex++) {
                ApiResult ret = RemoteCommander.send(device, AbsApi.Album_Event_FileCount, pages[offsetIndex]);
                if (ret.isResponseOk() && ret instanceof HttpResponse) {
                    long cnt = NvtUtils.getValueCode((HttpResponse) ret);   // 读到实际个数了
                    if (cnt > 0) {
                        // For example, with offset 0 and a count of 37, the template is formatted
                        // with 0 and 37. The list request is skipped when the count is 0 or the
                        // reply is not an HttpResponse.
                        rm.command = String.format(oldParam, pages[offsetIndex], cnt);
                        ApiResult result = RemoteCommander.send(device, AbsApi.Album_Event_FileList);
                        resultList.add(result);
                    }
                }
            }
            // The raw template is put back so that later list requests format it from scratch.
            rm.command = oldParam;
            RemoteFileListParser.parseFileList(resultList);
            // This branch returns a new, empty ApiResult instead of a list response; the parser
            // has already consumed the collected results.
            return new ApiResult();
        } else {
            // Base info is refreshed before the single list request, and that list response is
            // returned to the caller.
            cmdSender.getDeviceBaseinfo(device);
            ApiResult result = RemoteCommander.send(device, AbsApi.Album_Event_FileList);
            resultList.add(result);
            RemoteFileListParser.parseFileList(resultList);
            return result;
        }
    }

    @Override
    public boolean deleteRemoteFile(Device device, RemoteFile file) {
        ApiResult result = RemoteCommander.send(device, AbsApi.Album_Event_DeleteFile, file);
        return result.code == 0;
    }

    @Override
    public ApiResult doUpdateAfterSendPackage(Device device, int index) {
        return super.doUpdateAfterSendPackage(device, index);
    }

    @Override
    public ApiResult intoSettingUi(Device device, boolean isVideoMode) {
        ApiResult result;
        if (isVideoMode) {
            // In video mode the returned result is the stop-recording reply, and live is started
            // with argument 0. Otherwise live gets argument 1 and the result is the
            // save-all-config reply.
            result = cmdSender.setMediaRecordStatus(device, false);
            RemoteCommander.send(device, AbsApi.Media_Start_Live, 0);
            cmdSender.getDeviceBaseinfo(device);
        } else {
            RemoteCommander.send(device, AbsApi.Media_Start_Live, 1);
            result = RemoteCommander.send(device, AbsApi.Config_All_Save_Value);
        }
        return result;
    }

    @Override
    public ApiResult intoPlaybackUi(Device device, boolean isVideoMode) {
        ApiResult result;
        // The order of steps differs by mode. In video mode live is set before entering the UI,
        // otherwise after. The UI command's result is returned in both cases.
        if (isVideoMode) {
            RemoteCommander.send(device, AbsApi.Media_Start_Live, 0);
            result = RemoteCommander.send(device, AbsApi.UI_Into_Setting, true);
        } else {
            result = RemoteCommander.send(device, AbsApi.UI_Into_Setting, false);
            RemoteCommander.send(device, AbsApi.Media_Start_Live, 1);
        }
        return result;
    }

    @Override
    public ApiResult setMediaWorkMode(Device device, int mode) {
        if (mode == 0) {
            // Mode 0 stops recording before the mode switch is sent.
            cmdSender.setMediaRecordStatus(device, false);
        }
        ApiResult result = RemoteCommander.send(device, AbsApi.Media_Work_SetWorkMode, String.valueOf(mode));
        if (result.isResponseOk()) {
            // On an OK response the code is replaced with the status code parsed from the body, so
            // callers see the device's own status rather than the transport result.
            result.code = (int) NvtUtils.getStatusCode((HttpResponse) result);
        }
        // A fixed one-second wait follows every mode switch, whether it succeeded or not.
        ThreadUtil.sleep(1000L);
        if (NeoMeCapability.isNeoMe && result.isResponseOk()) {
            // For NeoMe devices the stream URL is set from the mode: HTTP on port 8192 for mode 0,
            // the fixed RTSP path for mode 1. Other modes leave it unchanged.
            if (mode == 0) {
                device.streamLiveUrl = "http://" + device.ipAddrStr + ":8192";
            } else if (mode == 1) {
                device.streamLiveUrl = "rtsp://" + device.ipAddrStr + "/xxxx.mov";
            }
        }

        return result;
    }

    @Override
    public int switchCamera(Device device) {
        // The index moves cyclically through camNumOptions. For example, index 1 with two options
        // gives (1 + 1) % 2 = 0. It is only saved when the device returns code 0, and an empty
        // options array makes the modulo throw ArithmeticException.
        int newNum = (device.params.camNumIndex + 1) % device.params.camNumOptions.length;
        ApiResult result = RemoteCommander.send(device, AbsApi.Media_Play_SwitchCamera, device.params.camNumOptions[newNum]);
        if (result.code == 0) {
            device.params.camNumIndex = newNum;
        }
        return result.code;
    }

    @Override
    public int emmcCopy2SdCard(Device device, RemoteFile file, ICopyTfFileListener lis) {
        ApiResult result = RemoteCommander.send(device, AbsApi.Album_Emmc_copyto_sdcard_check_plugin);
        if (result.isResponseOk() && NvtUtils.getValueCode((HttpResponse) result) == 0) {  // TF 卡未插入
            file.copyStatus = 6;
            return 6;
        }
        CommandEntry rm = (CommandEntry) device.cmdMap.getSections().get(AbsApi.Album_Emmc_copyto_sdcard.name());
        final String temp = rm.command;
        // The template is formatted with the file's remote URL for this one request and restored
        // right after.
        rm.command = String.format(temp, file.remoteUrl);
        result = RemoteCommander.send(device, AbsApi.Album_Emmc_copyto_sdcard, file);
        rm.command = temp;
        // The budget is 120000 ms with one poll per second. Because the loop runs while timeOut >=
        // 0, there are up to 121 polls before timeOut reaches -1000 and the timeout branch marks
        // the copy as status 7.
        int timeOut = 120000;
        if (result.isResponseOk()) { // start ok
            // Polling only runs while copyStatus is 2, so the caller must have set it to 2.
            // Reaching 100, any handled code, or an unknown value changes the status and ends the
            // loop, as does an interrupt from the listener.
            while (timeOut >= 0 && file.copyStatus == 2 && !lis.isInterrupt()) {
                ThreadUtil.sleep(1000L);
                timeOut -= 1000;
                result = RemoteCommander.send(device, AbsApi.Album_Emmc_copyto_sdcard_progress);
                if (result.isResponseOk()) {
                    long progress = NvtUtils.getValueCode((HttpResponse) result);
                    Logger.d(TAG, "@@@@ progress:" + progress + ",timeOut:" + timeOut);
                    if (progress >= 0 && progress <= 100) { // progress
                        // The multiplication comes before the division because progress is a long.
                        // Dividing first would give 0 for any progress below 100. For example,
                        // fileSize 50000000 at progress 40 gives 20000000.
                        file.copySize = file.fileSize * progress / 100;
                        lis.copySize(file, file.copySize);
                        if (progress == 100) {
                            file.copyStatus = 4;
                        }
                        continue;
                    } else if (progress == 9952) {
                        file.copyStatus = 5;
                        continue;
                    } else if (progress == 9951) {
                        file.copyStatus = 7;
                        continue;
                    }
                    // Any other value outside 0 to 100 ends the copy with status 7.
                    file.copyStatus = 7;
                }
            }
        } else { // start error
            return -1;
        }

        if (timeOut < 0) {
            Logger.e(TAG, "copy timeout.");
            file.copyStatus = 7;
        }
        return file.copyStatus;
    }

    @Override
    public ApiResult queryMicStatus(Device device) {
        ApiResult result = RemoteCommander.send(device, AbsApi.Config_All_Items_Value);
        return result;
    }

    @Override
    public ApiResult takePhoto(Device device, int camNum) {
        if (!device.status.isStorageCanWork()) {
            // A null return, rather than an error result, signals that storage cannot be used.
            return null;
        }
        if (NvtUtils.isSpecialDevice(device)) {
            return takePhotoByLive(device, camNum);
        } else if (NeoMeCapability.isNeoMe) {
            return takePhotoByLive(device, camNum);
        }

        // Devices whose sp matches this vendor string take a single simple snapshot, with no
        // recording handling and no retry.
        if ("Goke".equalsIgnoreCase(device.sp)) {
            return RemoteCommander.send(device, AbsApi.Media_Snapshot_TakePhotoByLiveSimple);
        }

        boolean isStarted = device.recordInfo.isStarted;
        boolean recOnce = false;
        // The simple snapshot is taken while recording. If recording is off it is started first,
        // and the 2.5-second wait gives the device time to get there.
        if (!isStarted) {  // 未在录像
            ApiResult result = cmdSender.setMediaRecordStatus(device, true);
            if (result.code != 0) {
                return null;
            }
            recOnce = true;
            ThreadUtil.sleep(2500L);//先回到录像 然后再拍照
        }
        ApiResult result = RemoteCommander.send(device, AbsApi.Media_Snapshot_TakePhotoByLiveSimple);
        // A -13 reply while recording was already on triggers a stop, a restart of recording and
        // one retry, with one-second waits in between. Any other failure is retried once after one
        // second.
        if (isStarted && result.code == -13) {
            cmdSender.setMediaRecordStatus(device, false);
            ThreadUtil.sleep(1000L);
            cmdSender.setMediaRecordStatus(device, true);
            ThreadUtil.sleep(1000L);
            result = RemoteCommander.send(device, AbsApi.Media_Snapshot_TakePhotoByLiveSimple);
        } else if (!result.isSuccess()) {
            ThreadUtil.sleep(1000L);
            result = RemoteCommander.send(device, AbsApi.Media_Snapshot_TakePhotoByLiveSimple);
        }

        if (recOnce) {  // 拍照前开启了录像，那么拍照完成后需要关闭录像
            ThreadUtil.sleep(1000L);
            // Recording that this method started is stopped again, and the status change event is
            // posted only if the stop succeeded.
            if (device.recordInfo.isStarted && cmdSender.setMediaRecordStatus(device, false).isSuccess()) {
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE, false));
            }
        }
        return result;
    }

    public ApiResult takePhotoByLive(Device device, int camNum) {
        // Only camera 0 with usable storage is supported. Every other case returns a result with
        // code -1 and sends nothing.
        if (device.status.isStorageCanWork() && camNum == 0) {
            return RemoteCommander.send(device, AbsApi.Media_Snapshot_TakePhotoByLive, null);
        }
        ApiResult result = new ApiResult();
        result.code = -1;
        return result;
    }

    @Override
    public String queryPreviewUrl(Device device) {
        // The field is checked again after the stream URL request, so a URL that the request
        // stores on the device is returned. The fixed RTSP fallback is returned but not stored.
        if (StringUtils.isEmpty(device.streamLiveUrl)) {
            RemoteCommander.send(device, AbsApi.Media_Video_GetStreamUrl);
            if (StringUtils.isEmpty(device.streamLiveUrl)) {
                return "rtsp://" + device.ipAddrStr + "/xxxx.mov";
            }
        }
        return device.streamLiveUrl;
    }

    @Override
    public ApiResult restoreFactorySettings(Device device) {
        return cmdSender.setDeviceReset(device);
    }

    public final void refreshUploadUrl(Device device, boolean isSucess) {
        // When the earlier base-info query failed it is repeated first, before the upload URL is
        // fetched.
        if (!isSucess) {
            cmdSender.getDeviceBaseinfo(device);
        }
        cmdSender.getUpdateUploadUrl(device);
    }

    @Override
    public String getUploadUrl(Device device, int preType) {
        // The URL filled in by getUpdateUploadUrl is returned; preType is not used.
        return device.updateUrlAction;
    }

    @Override
    public String getPlayBackFileUrl(DeviceConnectInfo connInfo, RemoteFile file) {

        String realUrl = StringUtils.isEmpty(file.remoteUrl) ? NetworkConstants.NVT_VIDEO_PATH_FRAGMENT + file.name : file.remoteUrl;
        return connInfo.scheme + "://" + connInfo.host + ":" + connInfo.port + realUrl;
    }

}
