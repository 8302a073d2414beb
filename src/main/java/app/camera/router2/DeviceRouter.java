/*
 * Maps device operations to RemoteCommander commands and to downloads over the device's file
 * transport layer. These operations cover connecting, album listing, downloads, playback and
 * preview URLs, and camera switching. The five offset fields and fileListParams are shared state:
 * syncRemoteFileList resets them and reads every page, and handleDeviceRemoteFileMoreList
 * continues paging from where they stand. Connecting runs initDeviceBaseInfo, then starts setting
 * loading and the preview URL query. getDevInfosWhenConnected then marks the device connected and
 * queries card and recording status.
 */
package app.camera.router2;

import android.content.Context;

import app.camera.remote.RemoteCommander;
import cam.sdk.app.core.camera.device.soc.router2.CameraUtils;
import app.camera.sync.RemoteFileParser;
import app.detect.MStarDeviceRouter;
import app.device.cam.DeviceFeatures;
import app.util.StringUtils;

import lib.base.util.Logger;
import app.kit.base.common.util.ThreadUtil;
import lib.net.http.download.DownloadException2;
import lib.net.api.ApiResult;
import lib.net.api.DataApiResult;
import lib.net.api.DeviceConnectInfo;
import lib.net.http.download.DownloadListener;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DeviceRouter extends AbsDeviceRouter {

    /**
     * Next page offset per folder, advanced by 100 only after a non-empty page. The folder type
     * codes used below are loop 0, event 1, emr 2, park 3 and race 5.
     */
    public int loopOffset = 0;
    public int eventOffset = 0;
    public int emrOffset = 0;
    public int parkOffset = 0;
    public int raceOffset = 0;

    /**
     * One params object is reused for every list request, and each request sets its folder and
     * offset just before sending.
     */
    public MStarDeviceRouter.FileListParams fileListParams = new MStarDeviceRouter.FileListParams();
    public CameraCmdSender sender;

    public DeviceRouter(Context ctx) {
        super(ctx);
        settingRouter = new DeviceSettingRouter(ctx);
        // The cast requires the cmdSender set by the base constructor to be a CameraCmdSender,
        // otherwise a ClassCastException is thrown here.
        sender = (CameraCmdSender) cmdSender;
    }

    @Override
    public int initDeviceBaseInfo(Device device) {
        device.uCode = 0;
        ApiResult ret;
        // Capability and model results are ignored; only the base info result decides success.
        RemoteCommander.send(device, AbsApi.Basic_Device_GetCapability);
        RemoteCommander.send(device, AbsApi.Basic_GetModel);
        ret = RemoteCommander.send(device, AbsApi.Basic_Device_GetBaseinfo);

        if (ret.code != 0) {
            Logger.error("ViiDeviceRouter", "get device:" + device.deviceName + " base info failed.");
            // On failure uCode is set to 131331, the code is returned, and the date is not set.
            device.uCode = 131331;
            return ret.code;
        }
        sender.setDeviceDatetime(device);

        return 0;
    }

    @Override
    public int connectDev(Device device, int loginLevel, boolean onlyCheckPlayBackRight) {
        device.loginLevel = loginLevel;
        device.uCode = 0;
        // The base info result is returned at the end, but setting loading and the preview query
        // still run when it failed.
        int ret = initDeviceBaseInfo(device);
        settingRouter.asynLoadingSetting(device);
        queryPreviewUrl(device);
        if (DalterexSDK.appMode.modeType == 1) {
            RemoteCommander.send(device, AbsApi.DEV_GET_BATTERY_STATUS);
        }
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_LOGON_FAILED, device));
        return ret;
    }

    @Override
    public ApiResult restoreFactorySettings(Device dev) {
        sender.setDeviceReset(dev);
        ApiResult ret = new ApiResult();
        return ret;

    }

    /**
     * @Description 获取设备数据列表
     */
    @Override
    public ApiResult handleDeviceRemoteFileList(Device device) {

        // Eeasytech SoC devices get the paged per-folder sync. Other devices get a single list
        // request whose data goes to dispatchFileList only when the result is valid.
        if (CameraUtils.isEeasytechSoc(device)) {
            syncRemoteFileList(device);
        } else {
            ApiResult ret = RemoteCommander.send(device, AbsApi.Album_Event_FileList);

            if (ret.isValid()) {
                DataApiResult sensorResult = (DataApiResult) ret;
                RemoteFileParser.dispatchFileList(device, sensorResult.data);
            }
        }
        // A new ApiResult is returned in both branches, so the list outcome is not reported to the
        // caller.
        return new ApiResult();
    }

    /**
     * Synchronizes the album list of every folder, page by page.
     *
     * @param device
     */
    public final void syncRemoteFileList(Device device) {
        // Offsets start from zero so a full sync always reads each folder from its first page.
        loopOffset = 0;
        eventOffset = 0;
        emrOffset = 0;
        parkOffset = 0;
        raceOffset = 0;

        List<RemoteFile> loopData;
        // For Motocam devices each do-while runs exactly once, so only the first page of each
        // folder is read.
        boolean isNeedLoop = !DeviceFeatures.isMotocamDevice(device);
        // The page size matches the step of 100 by which each offset is advanced.
        fileListParams.pageSize = 100;

        //LOOP
        List<RemoteFile> allLoopData = new ArrayList<>();
        // Example: a folder holding 250 files returns pages of 100, 100 and 50 at offsets 0, 100
        // and 200. Offset 300 returns an empty page, which ends the loop, so four requests are
        // sent.
        do {
            fileListParams.setPathOffset("loop", loopOffset);
            ApiResult apiResult = RemoteCommander.send(device, AbsApi.Album_Event_FileList, fileListParams);
            loopData = RemoteFileParser.parseFileList(device, apiResult);
            if (loopData.size() > 0) {
                allLoopData.addAll(loopData);
                loopOffset += 100;
                // Short pause between page requests to the device.
                ThreadUtil.sleep(100);
            }
        } while (isNeedLoop && loopData.size() > 0);
        // Each folder's collected list is reported once under its type code after all its pages
        // are read.
        RemoteFileParser.notifyFileListChanged(allLoopData, 0, device);


        //EVENT
        List<RemoteFile> eventData;
        List<RemoteFile> allEventData = new ArrayList<>();
        do {
            fileListParams.setPathOffset("event", eventOffset);
            ApiResult apiResult = RemoteCommander.send(device, AbsApi.Album_Event_FileList, fileListParams);
            eventData = RemoteFileParser.parseFileList(device, apiResult);
            if (eventData.size() > 0) {
                allEventData.addAll(eventData);
                eventOffset += 100;
                ThreadUtil.sleep(100);
            }
        } while (isNeedLoop && eventData.size() > 0);

        RemoteFileParser.notifyFileListChanged(allEventData, 1, device);


        //EMR
        List<RemoteFile> emrData;
        List<RemoteFile> allEmrData = new ArrayList<>();

        do {
            fileListParams.setPathOffset("emr", emrOffset);
            ApiResult apiResult = RemoteCommander.send(device, AbsApi.Album_Event_FileList, fileListParams);
            emrData = RemoteFileParser.parseFileList(device, apiResult);
            if (emrData.size() > 0) {
                allEmrData.addAll(emrData);
                emrOffset += 100;
                ThreadUtil.sleep(100);
            }
        } while (isNeedLoop && emrData.size() > 0);

        RemoteFileParser.notifyFileListChanged(allEmrData, 2, device);


        //PARK
        List<RemoteFile> parkData;
        List<RemoteFile> allParkData = new ArrayList<>();

        do {
            fileListParams.setPathOffset("park", parkOffset);
            ApiResult apiResult = RemoteCommander.send(device, AbsApi.Album_Event_FileList, fileListParams);
            parkData = RemoteFileParser.parseFileList(device, apiResult);
            if (parkData.size() > 0) {
                allParkData.addAll(parkData);
                parkOffset += 100;
                ThreadUtil.sleep(100);
            }
        } while (isNeedLoop && parkData.size() > 0);

        RemoteFileParser.notifyFileListChanged(allParkData, 3, device);


        //RACE
        List<RemoteFile> raceData;
        List<RemoteFile> allRaceData = new ArrayList<>();

        do {
            fileListParams.setPathOffset("race", raceOffset);
            ApiResult apiResult = RemoteCommander.send(device, AbsApi.Album_Event_FileList, fileListParams);
            raceData = RemoteFileParser.parseFileList(device, apiResult);
            if (raceData.size() > 0) {
                allRaceData.addAll(raceData);
                raceOffset += 100;
                ThreadUtil.sleep(100);
            }
        } while (isNeedLoop && raceData.size() > 0);

        // Race uses type code 5.
        RemoteFileParser.notifyFileListChanged(allRaceData, 5, device);

    }

    /**
     * @Description Paging get file list of the given folder type
     */
    @Override
    public List<RemoteFile> handleDeviceRemoteFileMoreList(Device device, int dataType) {
        // A dataType other than 0, 1, 2, 3 or 5 sends nothing and returns null. The offset
        // advances only on a non-empty page, so calls past the end keep asking for the same
        // offset.
        ApiResult ret = null;
        List<RemoteFile> list = null;
        if (dataType == 0) {
            fileListParams.setPathOffset("loop", loopOffset);
            ret = RemoteCommander.send(device, AbsApi.Album_Event_FileList, fileListParams);
            list = RemoteFileParser.parseFileList(device, ret);
            if (list != null && list.size() > 0) {
                loopOffset += 100;
            }
        } else if (dataType == 1) {
            fileListParams.setPathOffset("event", eventOffset);
            ret = RemoteCommander.send(device, AbsApi.Album_Event_FileList, fileListParams);
            list = RemoteFileParser.parseFileList(device, ret);
            if (list != null && list.size() > 0) {
                eventOffset += 100;
            }
        } else if (dataType == 2) {
            fileListParams.setPathOffset("emr", emrOffset);
            ret = RemoteCommander.send(device, AbsApi.Album_Event_FileList, fileListParams);
            list = RemoteFileParser.parseFileList(device, ret);
            if (list != null && list.size() > 0) {
                emrOffset += 100;
            }
        } else if (dataType == 3) {
            fileListParams.setPathOffset("park", parkOffset);
            ret = RemoteCommander.send(device, AbsApi.Album_Event_FileList, fileListParams);
            list = RemoteFileParser.parseFileList(device, ret);
            if (list != null && list.size() > 0) {
                parkOffset += 100;
            }
        } else if (dataType == 5) {
            fileListParams.setPathOffset("race", raceOffset);
            ret = RemoteCommander.send(device, AbsApi.Album_Event_FileList, fileListParams);
            list = RemoteFileParser.parseFileList(device, ret);
            if (list != null && list.size() > 0) {
                raceOffset += 100;
            }
        }
        if (list != null) {
            // Sorted by RemoteFile's natural ordering before being returned.
            Collections.sort(list);
        }
        return list;
    }

    @Override
    public ApiResult intoPlaybackUi(Device device, boolean isBackground) {
        ApiResult ret = RemoteCommander.send(device, AbsApi.UI_Into_Playback, isBackground);
        return ret;
    }

    @Override
    public boolean deleteRemoteFile(Device device, RemoteFile rf) {
        ApiResult ret = RemoteCommander.send(device, AbsApi.Album_Event_DeleteFile, rf);

        return ret.code == 0;
    }


    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile rf) {
        // Big thumbnails are downloaded over the file transport. Other thumbnails are delegated to
        // CameraUtils.
        if (rf.isNeedDownBigThumb) {
            String remotePath = rf.remoteUrl;
            // The transport download is given a path with a leading slash.
            if (!remotePath.startsWith("/")) {
                remotePath = "/" + remotePath;
            }
            File destFile = new File(rf.getBigThumbnailLocalPath());
            try {
                device.getTransportLayer(Device.FILE_TP).download(remotePath, destFile, null, true);
                // A missing file or one of 3000 bytes or less counts as failed; any such file is
                // deleted and false is returned.
                if (!destFile.exists() || destFile.length() <= 3000) {
                    if (destFile.exists())
                        destFile.delete();
                } else {
                    return true;
                }
            } catch (DownloadException2 e) {
                Logger.exception("ViiDeviceRouter", e);
            }
        }else {
            return CameraUtils.downloadThumbnail(device, rf);
        }
        return false;
    }

    @Override
    public void downloadImage(Device device, RemoteFile rf, DownloadListener dl) throws DownloadException2 {
        File destFile = new File(rf.getDownloadDestPath());
        String remotePath = rf.remoteUrl;
        if (!remotePath.startsWith("/")) {
            remotePath = "/" + remotePath;
        }
        device.getTransportLayer(Device.FILE_TP).download(remotePath, destFile, dl, true);
        // On legacy devices the remote copy of the image is deleted once the local file exists.
        if (destFile.exists() && DeviceFeatures.isLegacyDevice(device)) {
            deleteRemoteFile(device, rf);
        }
    }

    @Override
    public void downloadVideo(Device device, RemoteFile rf, DownloadListener dl) throws DownloadException2 {
        // The video is written to the destination path with _tmp.mp4 appended, not to the
        // destination path itself.
        File destFile = new File(rf.getDownloadDestPath() + "_tmp.mp4");
        String remotePath = rf.remoteUrl;
        if (!remotePath.startsWith("/")) {
            remotePath = "/" + remotePath;
        }
        device.getTransportLayer(Device.FILE_TP).download(remotePath, destFile, dl, true);

    }

    @Override
    public int getDevInfosWhenConnected(Device device) {
        device.lastAccessDate = System.currentTimeMillis();
        device.status.isConnected = true;
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_FIRST, device));
        ApiResult ret2;
        // A failed card query is retried once, and the second result is not checked. The device is
        // saved and 0 is returned either way.
        ret2 = sender.sdcardPresentQuery(device);
        if (ret2.code != 0)
            sender.sdcardPresentQuery(device);
        devDao.save(device);

        sender.getMediaRecordStatus(device);
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_DONE, device));
        return 0;
    }

    @Override
    public ApiResult intoSettingUi(Device device, boolean isBackground) {

        // Entering settings in the background stops recording first. A successful foreground entry
        // refreshes the recording status.
        if (isBackground) {
            sender.setMediaRecordStatus(device, false);
        }
        ApiResult ret = RemoteCommander.send(device, AbsApi.UI_Into_Setting, isBackground);
        if (ret.isSuccess() && !isBackground) {
            sender.getMediaRecordStatus(device);
        }
        return ret;
    }

    @Override
    public int switchCamera(Device device) {
        // Example: with three options, index 1 moves to 2, and index 2 wraps to 0. The array must
        // not be empty, since remainder by zero throws. The index is stored only when the device
        // returns code 0.
        int num = device.params.camNumIndex + 1;
        num = num % device.params.camNumOptions.length;
        ApiResult ret = RemoteCommander.send(device, AbsApi.Media_Play_SwitchCamera,
                device.params.camNumOptions[num]);
        if (ret.code == 0)
            device.params.camNumIndex = num;
        return ret.code;
    }
    @Override
    public String getPlayBackFileUrl(DeviceConnectInfo info, RemoteFile rf) {
        String rUrl = rf.remoteUrl;
        String root = File.separator;
        if (rUrl.startsWith("/")) {
            root = "";
        }
        return info.scheme + "://" + info.host + ":" + info.port + root + rUrl;
    }

    @Override
    public ApiResult queryMicStatus(Device device) {
        // Reads all setting item values rather than a single microphone item.
        ApiResult ret = RemoteCommander.send(device, AbsApi.Config_All_Items_Value);
        return ret;
    }

    @Override
    public ApiResult takePhoto(Device device, int pointMs) {
        // Returns null, not an ApiResult, when storage cannot work, so callers must handle null.
        if (!device.status.isStorageCanWork()) {
            return null;
        }
        ApiResult result = RemoteCommander.send(device, AbsApi.Media_Snapshot_TakePhotoByLive);
        return result;
    }

    @Override
    public String getUploadUrl(Device device, int cmd) {
        // Always returns an empty string whatever the device or command.
        String serverUrl = "";
        return serverUrl;
    }

    @Override
    public String queryPreviewUrl(Device device) {
        // The result is read from device.streamLiveUrl, not from the returned ApiResult. When that
        // field is blank, the default RTSP port 554 on the device address is used.
        RemoteCommander.send(device, AbsApi.Media_Video_GetStreamUrl);
        if (StringUtils.isBlank(device.streamLiveUrl)) {
            return "rtsp://" + device.ipAddrStr + ":" + 554;
        }
        return device.streamLiveUrl;
    }

}
