/*
 * Routes commands, downloads and file listing for one family of networked cameras (MStar), mostly
 * by sending commands through RemoteCommander or cmdSender and fetching files over the device's
 * file transport layer, with EventBus messages posted when thumbnails, tracks or connection steps
 * finish. Remote file listing keeps per-category, per-channel offsets in instance fields.
 * handleDeviceRemoteFileList resets those offsets and loads the first page, or every page.
 * handleDeviceRemoteFileMoreList then continues from the stored offsets, so the full load must run
 * first. The static pageSize is shared by every instance and by FileListParams.
 */
package app.detect;

import android.content.Context;
import android.graphics.Bitmap;

import app.camera.remote.RemoteCommander;
import app.kit.client.core.camera.device.cam.mstar.list.FileListMerger;
import app.device.cam.DeviceFeatures;
import app.device.cam.CameraCapabilities;
import app.device.cam.NetworkConstants;

import app.bootstrap.util.BitmapUtils;
import lib.base.util.Logger;
import app.util.StringUtils;
import app.kit.base.common.util.ThreadUtil;
import lib.net.http.download.DownloadException;
import app.kit.common.net.socket.udp.UdpSocket;
import lib.net.http.download.DownloadListener;
import lib.net.api.ApiResult;
import lib.net.api.DeviceConnectInfo;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.handler.parser.OuliSpGpsParser;
import com.dalterex.app.core.modules.album.model.DayVTrack;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * MStar设备的路由管理类.
 */
public class MStarDeviceRouter extends AbsDeviceRouter {
    /**
     * Static and mutable: handleDeviceRemoteFileList sets it to 500 for full loads and otherwise
     * keeps its current value, so after any full load later calls on any instance also use 500,
     * because nothing here sets it back to 28.
     */
    public static int pageSize = 28;

    /**
     * settingRouter is created here because getDevInfosWhenConnected relies on it to load the
     * device settings asynchronously.
     */
    public MStarDeviceRouter(Context context) {
        super(context);
        settingRouter = new SettingRouter(context);
    }

    /**
     * Only runs initDeviceBaseInfo; connectType and isConnectImmediately are ignored, and 0 is
     * returned whatever the commands report.
     */
    @Override
    public int connectDev(Device dev, int connectType, boolean isConnectImmediately) {
        this.initDeviceBaseInfo(dev);
        return 0;
    }

    /**
     * Also called by downloadImage to remove the remote copy on legacy single-camera devices after
     * a successful local download.
     */
    @Override
    public boolean deleteRemoteFile(final Device dev, final RemoteFile rmtF) {
        ApiResult r1 = RemoteCommander.send(dev, AbsApi.Album_Event_DeleteFile, rmtF);//删除远端
        return r1.isSuccess();
    }

    /**
     * Only ROADRAY devices with package type 1 get the upgrade command here; every other
     * combination falls through to the base router.
     */
    @Override
    public ApiResult doUpdateAfterSendPackage(final Device dev, int pkgType) {
        if ("ROADRAY".equals(dev.sp)) {
            if (pkgType == 1) {
                return cmdSender.sendUpateCmd(dev);
            }
        }
        return super.doUpdateAfterSendPackage(dev, pkgType);
    }

    /**
     * When a big thumbnail is needed, the file at remoteUrl is downloaded into the big-thumbnail
     * path. A result of 3000 bytes or less counts as a failure and is deleted, so a 2,500-byte
     * file returns false and leaves nothing behind. A DownloadException is logged and turned into
     * false, while the other branch may throw IOException.
     */
    @Override
    public boolean downloadFileThumbnail(Device dev, RemoteFile rmtFile) throws IOException {
        if (rmtFile.isNeedDownBigThumb) {
            File thumbFile = new File(rmtFile.getBigThumbnailLocalPath());
            try {
                dev.getTransportLayer(Device.FILE_TP).download(rmtFile.remoteUrl, thumbFile, null, true);
                if (thumbFile.exists() && thumbFile.length() > 3000L) {
                    return true;
                } else if (thumbFile.exists()) {
                    thumbFile.delete();
                }
            } catch (DownloadException e) {
                Logger.error("MStarDeviceRouter", e);
            }
            return false;
        } else {
            return CommandUtil.downloadThumbnail(dev, rmtFile);
        }
    }

    @Override
    public void downloadImage(Device dev,
                                    RemoteFile rmtFile, DownloadListener listener) throws DownloadException {
        // Checked before the download, so a thumbnail is generated only when none existed before
        // this call.
        boolean isNeedSaveThumb = !rmtFile.isSomeThumbnailBigExists();
        File localFile = new File(rmtFile.getDownloadDestPath());
        dev.getTransportLayer(Device.FILE_TP).download(rmtFile.remoteUrl, localFile, listener, true);
        // Only when there is no listener does this method register the new local file itself and
        // set downStatus to 4.
        if (listener == null) {
            rmtFile.localFile = DalterexSDK.getModule(AlbumService.class).localResService.newFileDownload(rmtFile);
            rmtFile.downStatus = 4;
        }
        if (isNeedSaveThumb && localFile.exists()) {//如果下载大图，则生成相应的缩略图，保存到本地
            // Decodes the downloaded image at thumbnail dimensions, saves it as the regular
            // thumbnail and announces it, so the album can show it without another request.
            Bitmap bmp = BitmapUtils.decodeSampledFile(localFile.getAbsolutePath(), VBaseFile.THUMB_WIDTH, VBaseFile.THUMB_HEIGHT);
            if (bmp != null) {
                BitmapUtils.saveBitmap(bmp, rmtFile.getThumbnailLocalPath());
                EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH, rmtFile));
            }
        }
        // Multi-camera and non-legacy devices keep their remote file; only legacy single-camera
        // devices have it deleted, and only once the local file exists.
        if (dev.isMultiCam() || !DeviceFeatures.isLegacyDevice(dev)) {
        } else {
            if (localFile.exists()) {
                deleteRemoteFile(dev, rmtFile);
            }
        }
    }

    /**
     * Passing true lets downloadGpsTrack fall back to the base router's track download when the
     * direct download leaves no local file.
     */
    @Override
    public boolean downloadTrack(Device dev,
                                       RemoteVideo remoteVideo, VTrack local) {
        return downloadGpsTrack(dev, remoteVideo, local, true);
    }

    @Override
    public void downloadVideo(Device dev,
                                    RemoteFile rmtFile, DownloadListener listener) throws DownloadException {
        // The video is written to the destination path with "_tmp.mp4" appended, for example
        // "a.mp4" becomes "a.mp4_tmp.mp4".
        File tmpDownloadFile = new File(rmtFile.getDownloadDestPath() + "_tmp.mp4");
        dev.getTransportLayer(Device.FILE_TP).download(rmtFile.remoteUrl, tmpDownloadFile, listener,
                true);
        //视频下载到本地后，若本地没有轨迹文件，则下载轨迹
        if (rmtFile.isDownloaded() && rmtFile instanceof RemoteVideo) {
            RemoteVideo remoteVideo = (RemoteVideo) rmtFile;
            // The track file is looked up by the video's download path; if it is missing, a new
            // track is fetched without the base-router fallback, covering startTime to startTime +
            // duration, for example 1000 to 1060 for a duration of 60.
            VTrack remoteVtrackFile = new VTrack(remoteVideo.downloadPath);
            if (!remoteVtrackFile.exist()) {
                downloadGpsTrack(dev, remoteVideo, VTrack.newVTrack(dev, remoteVideo.remoteUrl, remoteVideo.startTime, remoteVideo.startTime + remoteVideo.duration), false);
            }
        }
    }

    @Override
    public int emmcCopy2SdCard(final Device dev, final RemoteFile rmtF, final ICopyTfFileListener copyListener) {
        // The progress thread runs only while copyStatus is 2, so the caller must set that before
        // calling; otherwise the thread exits without reporting. Once the command below sets a
        // final status, the loop stops after its current sleep.
        new Thread(() -> {
            //复制过程中按固定速度估算复制进度
            while (rmtF.copyStatus == 2 && !copyListener.isInterrupt()) {
                ThreadUtil.sleep(1000L);
                // Progress is an estimate of 8 MiB per second, capped at fileSize. For a 20 MiB
                // file the reports are 8, 16, 20, then 20 again until the copy ends.
                rmtF.copySize = rmtF.copySize + 8 * 1024 * 1024;
                if (rmtF.copySize >= rmtF.fileSize) {
                    rmtF.copySize = rmtF.fileSize;
                }
                copyListener.copySize(rmtF, rmtF.copySize);
            }
        }).start();
        // Blocks until the device answers. The code is then mapped to a final status: 0 gives 4,
        // 8200 gives 5, 8201 gives 6, and any other code gives 7.
        ApiResult ret = RemoteCommander.send(dev, AbsApi.Album_Emmc_copyto_sdcard, rmtF);
        if (ret.code == 0) {
            rmtF.copyStatus = 4;
        } else if (ret.code == 8200) {
            rmtF.copyStatus = 5;
        } else if (ret.code == 8201) {
            rmtF.copyStatus = 6;
        } else {
            rmtF.copyStatus = 7;
        }
        return rmtF.copyStatus;
    }

    @Override
    public int getDevInfosWhenConnected(final Device dev) {
        //[1]查询录制状态，未录制时进入回放界面并开始录制
        cmdSender.getMediaRecordStatus(dev);
        // If the camera isn't recording, the app enters playback UI and, unless uiStyle is 1,
        // starts recording again.
        if (!dev.recordInfo.isStarted) {
            intoPlaybackUi(dev, false);
            if (DalterexSDK.appMode.uiStyle != 1) {//UI模式为1时不自动开始录制
                cmdSender.setMediaRecordStatus(dev, true);
            }
        }
        //[3]更新连接成功信息
        dev.lastAccessDate = System.currentTimeMillis();
        // The device is marked connected and DEVICE_CONNECTED_FIRST is posted before the slower
        // queries below; DEVICE_CONNECTED_DONE follows once they have all run.
        dev.status.isConnected = true;
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_FIRST, dev));
        //[4]获取版本信息
        RemoteCommander.send(dev, AbsApi.DEV_GET_VERSION);
        //[5]TF卡检测，并更新相应状态
        if (!cmdSender.sdcardPresentQuery(dev).isSuccess()) {
            cmdSender.sdcardPresentQuery(dev);
        }
        //[6]获取设备的设置信息
        if (dev.params.camNumIndex == -1) {//摄像头切换，置为初始0
            dev.params.camNumIndex = 0;
        }
        RemoteCommander.send(dev, AbsApi.Media_Play_GetCameraNum);
        settingRouter.asynLoadingSetting(dev);
        //[7]保存设备信息到数据库中
        devDao.save(dev);
        //[8]获取设备预览地址
        queryPreviewUrl(dev);
        // Status pushes arrive over UDP port 49142 only for devices CommandUtil selects; a new
        // UdpSocket replaces whatever udpSocketHandler held.
        if (CommandUtil.needsUdpStatus(dev)) {
            udpSocketHandler = new UdpSocket();
            udpSocketHandler.listen(49142, new UdpStatusHandler(dev));
        }
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_DONE, dev));
        return 0;
    }

    @Override
    public String getPlayBackFileUrl(DeviceConnectInfo connectInfo, RemoteFile remoteF) {
        return connectInfo.scheme + "://" + connectInfo.host + ":" +
                connectInfo.port + remoteF.remoteUrl;
    }

    @Override
    public String getUploadFilename(Device dev, int packageType) {
        // ROADRAY firmware names depend on the package type: 4 uploads data.bin, 5 uploads
        // radar.bin, and any other type uploads SD_CarDV.bin.
        if ("ROADRAY".equals(dev.sp)) {
            if (4 == packageType) {
                return "data.bin";
            } else if (5 == packageType) {
                return "radar.bin";
            } else {
                return "SD_CarDV.bin";
            }
        }
        return super.getUploadFilename(dev, packageType);
    }

    @Override
    public String getUploadUrl(Device device, int packageType) {
        // ROADRAY uploads go to a fixed host rather than the device's address; LELIAN uses
        // /UploadFile on the device address; all others use the CGI path on the device address.
        if ("ROADRAY".equals(device.sp)) {
            return "http://192.72.1.1/cgi-bin/FWupload.cgi";
        } else if ("LELIAN".equals(device.sp)) {
            return String.format("http://%s/UploadFile", device.ipAddrStr);
        } else {
            return String.format("http://%s/cgi-bin/FWupload.cgi", device.ipAddrStr);
        }
    }

    /**
     * Next list offset for each category (video, photo, event, park) and channel (main, rear,
     * mid). All three channels of a category advance by pageSize together after any non-empty
     * merged page, even if one channel returned nothing.
     */
    public int videoOffset = 0, videoRearOffset = 0, videoMidOffset = 0;
    public int photoOffset = 0, photoRearOffset = 0, photoMidOffset = 0;
    public int eventOffset = 0, eventRearOffset = 0, eventMidOffset = 0;
    public int parkOffset = 0, parkRearOffset = 0, parkMidOffset = 0;
    /**
     * Computed by handleDeviceRemoteFileList and reused by handleDeviceRemoteFileMoreList.
     * isCheckMid is only ever set to true, so once a device with three or more cameras is listed
     * it stays true for this router.
     */
    public boolean isCheckRear = false, isCheckMid = false;
    @Override
    public ApiResult handleDeviceRemoteFileList(final Device dev) {
        // Whatever FileListMerger.mergeInto puts into totalParkList during the video pass is kept,
        // and the park pages are appended after it.
        DalterexSDK.getModule(AlbumService.class).remoteResService.parkFileList.clear();
        videoOffset = 0;videoRearOffset = 0;videoMidOffset = 0;
        photoOffset = 0;photoRearOffset = 0;photoMidOffset = 0;
        eventOffset = 0;eventRearOffset = 0;eventMidOffset = 0;
        parkOffset = 0;parkRearOffset = 0;parkMidOffset = 0;
        List<RemoteFile> totalParkList = new ArrayList<>();
        List<RemoteFile> list = null;
        ApiResult r1 = null, r2 = null, r3 = null;
        List<RemoteFile> totalVideoList = new ArrayList<>();
        // Non-Motocam devices loop through every page at 500 per page. Motocam devices load a
        // single page and leave the rest to handleDeviceRemoteFileMoreList.
        boolean loadAll = !DeviceFeatures.isMotocamDevice(dev);
        pageSize = (loadAll) ? 500 : pageSize;
        isCheckRear =  (dev.isMultiCam() || dev.params.getCamCount(dev) >= 2);
        if(dev.getCamCount() >= 3){
            isCheckMid = true;//3路设备,需要查询mid列表
        }
        Logger.debug("MStarDeviceRouter","isCheckRear:"+isCheckRear+",isCheckMid:"+isCheckMid);
        // The same listParams object serves every request; setOffset overwrites its offset in
        // place and returns it.
        listParams.pageSize = pageSize;
        // Each pass requests one page per active channel and merges them as type 0. The loop stops
        // when the merged page is empty, or after one pass when not loading all. For example, 600
        // main-channel videos with nothing on other channels take offsets 0 and 500, and the
        // request at 1000 ends the loop.
        do {//获取循环视频列表数据
            r1 = RemoteCommander.send(dev, AbsApi.Album_Video_FileList, listParams.setOffset(videoOffset));
            if (isCheckRear) {
                r2 = RemoteCommander.send(dev, AbsApi.Album_Video_Rear_FileList, listParams.setOffset(videoRearOffset));
            }
            if (isCheckMid) {
                r3 = RemoteCommander.send(dev, AbsApi.Album_Video_Mid_FileList, listParams.setOffset(videoMidOffset));
            }
            list = FileListMerger.mergeResults(dev, new ApiResult[]{r1, r2, r3}, 0);
            if (list.size() > 0) {
                totalVideoList.addAll(list);
                videoOffset += pageSize;videoRearOffset += pageSize; videoMidOffset += pageSize;
                // Short pause between page requests to the device.
                ThreadUtil.sleep(100);
            }
        } while (loadAll && list.size() > 0);
        FileListMerger.mergeInto(totalParkList, totalVideoList, 0, dev);
        List<RemoteFile> totalPhotoList = new ArrayList<>();
        do {//获取照片列表数据
            r1 = RemoteCommander.send(dev, AbsApi.Album_Photo_FileList, listParams.setOffset(photoOffset));
            if (isCheckRear) {
                r2 = RemoteCommander.send(dev, AbsApi.Album_Photo_Rear_FileList, listParams.setOffset(photoRearOffset));
            }
            if (isCheckMid) {
                r3 = RemoteCommander.send(dev, AbsApi.Album_Photo_Mid_FileList, listParams.setOffset(photoMidOffset));
            }
            list = FileListMerger.mergeResults(dev, new ApiResult[]{r1, r2, r3}, 1);
            if (list.size() > 0) {
                totalPhotoList.addAll(list);
                photoOffset += pageSize; photoRearOffset += pageSize; photoMidOffset += pageSize;
                ThreadUtil.sleep(100);
            }
        } while (loadAll && list.size() > 0);
        // Photos and events pass null as the first list, unlike the video pass above.
        FileListMerger.mergeInto(null, totalPhotoList, 1, dev);
        List<RemoteFile> totalEventList = new ArrayList<>();
        do {//获取紧急事件视频列表数据
            r1 = RemoteCommander.send(dev, AbsApi.Album_Event_FileList, listParams.setOffset(eventOffset));
            if (isCheckRear) {
                r2 = RemoteCommander.send(dev, AbsApi.Album_Event_Rear_FileList, listParams.setOffset(eventRearOffset));
            }
            if (isCheckMid) {
                r3 = RemoteCommander.send(dev, AbsApi.Album_Event_Mid_FileList, listParams.setOffset(eventMidOffset));
            }
            list = FileListMerger.mergeResults(dev, new ApiResult[]{r1, r2, r3}, 2);
            if (list.size() > 0) {
                totalEventList.addAll(list);
                eventOffset += pageSize; eventRearOffset += pageSize; eventMidOffset += pageSize;
                ThreadUtil.sleep(100);
            }
        } while (loadAll && list.size() > 0);
        FileListMerger.mergeInto(null, totalEventList, 2, dev);
        do {//获取停车模式视频列表数据
            r1 = RemoteCommander.send(dev, AbsApi.Album_Park_FileList, listParams.setOffset(parkOffset));
            if (isCheckRear) {
                r2 = RemoteCommander.send(dev, AbsApi.Album_Park_Rear_FileList, listParams.setOffset(parkRearOffset));
            }
            if (isCheckMid) {
                r3 = RemoteCommander.send(dev, AbsApi.Album_Park_Mid_FileList, listParams.setOffset(parkMidOffset));
            }
            list = FileListMerger.mergeResults(dev, new ApiResult[]{r1, r2, r3}, 3);
            if (list.size() > 0) {
                totalParkList.addAll(list);
                parkOffset += pageSize; parkRearOffset += pageSize; parkMidOffset += pageSize;
                ThreadUtil.sleep(100);
            }
        } while (loadAll && list.size() > 0);
        FileListMerger.mergeInto(null, totalParkList, 3, dev);
        // Returns an empty ApiResult whatever the individual list commands returned.
        return new ApiResult();
    }

    @Override
    public List<RemoteFile> handleDeviceRemoteFileMoreList(Device dev, int type) {
        ApiResult r1 = null, r2 = null, r3 = null;
        List<RemoteFile> list = null;
        if (type == 0) {
            r1 = RemoteCommander.send(dev, AbsApi.Album_Video_FileList, listParams.setOffset(videoOffset));
            r2 = (isCheckRear) ? RemoteCommander.send(dev, AbsApi.Album_Video_Rear_FileList, listParams.setOffset(videoRearOffset)) : null;
            r3 = (isCheckMid) ?RemoteCommander.send(dev, AbsApi.Album_Video_Mid_FileList, listParams.setOffset(videoMidOffset)) : null;
            list = FileListMerger.mergeResults(dev, new ApiResult[]{r1, r2, r3}, 0);
            if (list != null && list.size() > 0) {
                videoOffset += pageSize; videoRearOffset += pageSize; videoMidOffset += pageSize;
            }
        } else if (type == 1) {
            r1 = RemoteCommander.send(dev, AbsApi.Album_Photo_FileList, listParams.setOffset(photoOffset));
            r2 = (isCheckRear) ? RemoteCommander.send(dev, AbsApi.Album_Photo_Rear_FileList, listParams.setOffset(photoRearOffset)) : null;
            r3 = (isCheckMid) ? RemoteCommander.send(dev, AbsApi.Album_Photo_Mid_FileList, listParams.setOffset(photoMidOffset)) : null;
            list = FileListMerger.mergeResults(dev, new ApiResult[]{r1, r2, r3}, 1);
            if (list != null && list.size() > 0) {
                photoOffset += pageSize; photoRearOffset += pageSize; photoMidOffset += pageSize;
            }
        } else if (type == 2) {
            r1 = RemoteCommander.send(dev, AbsApi.Album_Event_FileList, listParams.setOffset(eventOffset));
            r2 = (isCheckRear) ? RemoteCommander.send(dev, AbsApi.Album_Event_Rear_FileList, listParams.setOffset(eventRearOffset)) : null;
            r3 = (isCheckMid) ? RemoteCommander.send(dev, AbsApi.Album_Event_Mid_FileList, listParams.setOffset(eventMidOffset)) : null;
            list = FileListMerger.mergeResults(dev, new ApiResult[]{r1, r2, r3}, 2);
            if (list != null && list.size() > 0) {
                eventOffset += pageSize; eventRearOffset += pageSize; eventMidOffset += pageSize;
            }
        } else if (type == 3) {
            r1 = RemoteCommander.send(dev, AbsApi.Album_Park_FileList, listParams.setOffset(parkOffset));
            r2 = (isCheckRear) ? RemoteCommander.send(dev, AbsApi.Album_Park_Rear_FileList, listParams.setOffset(parkRearOffset)) : null;
            r3 = (isCheckMid) ? RemoteCommander.send(dev, AbsApi.Album_Park_Mid_FileList, listParams.setOffset(parkMidOffset)) : null;
            list = FileListMerger.mergeResults(dev, new ApiResult[]{r1, r2, r3}, 3);
            if (list != null && list.size() > 0) {
                parkOffset += pageSize; parkRearOffset += pageSize; parkMidOffset += pageSize;
            }
        }
        return list;
    }

    @Override
    public int initDeviceBaseInfo(Device dev) {
        //[1]获取设备支持的能力集
        RemoteCommander.send(dev, AbsApi.Basic_Device_GetCapability);
        //[2]获取设备基础信息
        RemoteCommander.send(dev, AbsApi.Basic_Device_GetBaseinfo);
        //[3]是否需要同步手机系统的时间到远端设备上
        if (dev.params.phoneSyncDateSwitch != 0) {
            cmdSender.setDeviceDatetime(dev);
        }
        //[4]设备电池状态同步
        RemoteCommander.send(dev, AbsApi.DEV_GET_BATTERY_STATUS);
        return 0;
    }

    @Override
    public ApiResult intoPlaybackUi(final Device dev, boolean isQuitModeChange) {
        return super.intoPlaybackUi(dev, isQuitModeChange);
    }

    @Override
    public ApiResult intoSettingUi(final Device dev, boolean isStopRecordMode) {
        // Recording is stopped before the setting command when requested; the stop result isn't
        // checked, and the flag is sent on with the setting command.
        if (isStopRecordMode) {
            cmdSender.setMediaRecordStatus(dev, false);//先停止录制，再进入设置界面
        }
        return RemoteCommander.send(dev, AbsApi.UI_Into_Setting, isStopRecordMode);
    }

    @Override
    public ApiResult queryMicStatus(Device dev) {
        // Mic status isn't queried for these devices, so callers get null instead of an ApiResult.
        return null;
    }

    @Override
    public String queryPreviewUrl(Device dev) {
        DeviceParamInfo p = dev.params;
        // With a selected camera and at least two preview parameters, the URL uses that camera's
        // parameter. For example, camPreviewParams {"1","2"} with index 1 gives
        // ".../liveRTSP/av2".
        if (-1 != p.camNumIndex && p.camPreviewParams != null && p.camPreviewParams.length >= 2) {
            dev.streamLiveUrl = "rtsp://" + dev.ipAddrStr + "/liveRTSP/av" + p.camPreviewParams[p.camNumIndex];
        } else if (StringUtils.isNotEmpty(dev.streamLiveUrl)) {
            dev.streamLiveUrl = "rtsp://" + dev.ipAddrStr + "/liveRTSP/av4";
            if (StringUtils.isNotEmpty(dev.streamType)){
                dev.streamLiveUrl = String.format("rtsp://%s/liveRTSP/%s", dev.ipAddrStr, dev.streamType);
            }
            if ("H2980II".equalsIgnoreCase(dev.getModel())) {
                dev.streamLiveUrl = "rtsp://" + dev.ipAddrStr + "/liveRTSP/v1";
            } else if (DalterexSDK.appMode == AppMode.hpmizhi) {
                String model = dev.getModel();
                if (StringUtils.isNotEmpty(model)) {
                    // A containment test on the pipe-joined string, so any substring matches. For
                    // example, the model "f970" matches as well as "f970w"; the empty model is
                    // already excluded above.
                    if ("f970x|f970w|f986x|f986w|f990x|f990w|f980x|f965w|".contains(model.toLowerCase())) {
                        dev.streamLiveUrl = "rtsp://" + dev.ipAddrStr + "/liveRTSP/v3";
                    }
                }
            }
        }
        return dev.streamLiveUrl;
    }

    @Override
    public ApiResult restoreFactorySettings(final Device dev) {
        // The reset is sent only if stopping recording succeeded, and an empty ApiResult is
        // returned either way.
        if (cmdSender.setMediaRecordStatus(dev, false).isSuccess()) {
            cmdSender.setDeviceReset(dev);
        }
        return new ApiResult();
    }


    /**
     * Returns whether the local track file exists at the end, except for the early returns. There
     * are three routes: day tracks come from /SD/GPS/; mufuvideo mode and OULI devices go through
     * OuliSpGpsParser; every other device downloads a GPS text file, validates it, and can fall
     * back to the base router.
     */
    public final boolean downloadGpsTrack(Device dev,
                                           RemoteVideo remoteVideo, VTrack local, boolean isUseCallBack) {
        if (!CameraCapabilities.isFeatureAllowed(dev)) {
            return false;
        }
        // The method continues when the device either has GPS support or is not a Motocam device,
        // and stops only when neither holds.
        if (!CameraCapabilities.hasGpsSupport(dev) && !CameraCapabilities.isNotMotocam(dev)) {
            return false;
        }
        if (local instanceof DayVTrack) {
            DayVTrack dayVTrack = (DayVTrack) local;
            dayVTrack.deleteDayFile();
            if (!dayVTrack.isLocalDayGpsFileNameExist()) {
                try {
                    dev.getTransportLayer(Device.FILE_TP).download("/SD/GPS/" + dayVTrack.dayGpsFileName,
                            new File(dayVTrack.localDayGpsFilePath), null, true);
                    // The second remote name is tried only when the first leaves no local file;
                    // both write to the same local path.
                    if(!dayVTrack.isLocalDayGpsFileNameExist()){
                        dev.getTransportLayer(Device.FILE_TP).download("/SD/GPS/"+dayVTrack.getRemoteName2(),
                                new File(dayVTrack.localDayGpsFilePath), null, true);
                    }
                } catch (Exception e) {
                    Logger.error("MStarDeviceRouter", e);
                }
            }
            if (dayVTrack.isLocalDayGpsFileNameExist()) {
                if (dayVTrack.parseVideoGpsFile()) {
                    EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_GPS_OR_GYRO_FINISH, local));
                }
            }
        } else {
            if (DalterexSDK.appMode == AppMode.mufuvideo || "OULI".equalsIgnoreCase(dev.sp)) {
                if (local.exist()) {
                    return true;
                }
                Logger.debug("MStarDeviceRouter", "use OuliSpGpsParser to parser.");
                // The parser is created lazily on first use and reused for later calls on this
                // router.
                if (gpsParser == null) {
                    gpsParser = new OuliSpGpsParser();
                }
                gpsParser.phraseHttpTxt(dev, local);
            } else {
                try {
                    // Motocam devices skip the direct download, so they depend on an existing file
                    // or on the fallback.
                    if(CameraCapabilities.isNotMotocam(dev)){
                        // gpsPath from the video listing takes priority over the name built from
                        // the track's own name.
                        String remotePath = NetworkConstants.VII_TRACK_TXT_PATH_FRAGMENT + local.name;
                        if(StringUtils.isNotEmpty(remoteVideo.gpsPath)){
                            remotePath = remoteVideo.gpsPath;
                            Logger.debug("MStarDeviceRouter", "remote gps path:"+remotePath);
                        }
                        dev.getTransportLayer(Device.FILE_TP).download(remotePath,new File(local.localUrl), null, true);
                    }
                } catch (Exception e) {
                    Logger.error("MStarDeviceRouter", e);
                }
                if (local.exist()) {
                    if (GpsDataPhraseHandler.isGpsTxtValid(local.localUrl)) {
                        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_GPS_OR_GYRO_FINISH, local));
                    } else {
                        Logger.debug("MStarDeviceRouter", "check gps txt is invalid. delete:"+local.localUrl);
                        // An invalid file is deleted so later calls don't treat it as an existing
                        // track, and this call then returns false.
                        local.delete();
                    }
                } else if (isUseCallBack) {
                    return super.downloadTrack(dev, remoteVideo, local);
                }
            }
        }
        return local.exist();
    }

    public OuliSpGpsParser gpsParser = null;

    @Override
    public int switchCamera(Device dev) {
        // Advances to the next camera, wrapping around. With 3 options, index 2 gives 0 and index
        // -1 also gives 0. Presence info is refreshed first unless the wrap lands on 0.
        int camNumIndex = (dev.params.camNumIndex + 1) % dev.params.camNumOptions.length;
        if (camNumIndex != 0) {//每次先更新一下状态
            RemoteCommander.send(dev, AbsApi.Media_Play_GetCameraPresentInfo);
        }
        if (dev.params.camOnlineOptions != null) {
            // Offline cameras are skipped according to camOnlineOptions when that array is
            // present.
            while (!dev.params.camOnlineOptions[camNumIndex]) {
                camNumIndex = (camNumIndex + 1) % dev.params.camNumOptions.length;
            }
        }
        // If the search lands back on the current camera, 8200 is returned without sending
        // anything.
        if (camNumIndex == dev.params.camNumIndex) {
            return 8200;
        }
        ApiResult result = RemoteCommander.send(dev, AbsApi.Media_Play_SwitchCamera, dev.params.camNumOptions[camNumIndex]);
        // The new index is stored whatever code the switch command returns, and that code is
        // passed back to the caller.
        dev.params.camNumIndex = camNumIndex;
        dev.params.camNumHistoryIndex = camNumIndex;
        return result.code;
    }

    @Override
    public ApiResult takePhoto(final Device dev, int taskId) {
        // taskId is not used. A successful snapshot is followed by rebuilding the preview URL from
        // the current parameters.
        final ApiResult ret = RemoteCommander.send(dev, AbsApi.Media_Snapshot_TakePhotoByLive, null);
        if (ret.code == 0) {
            queryPreviewUrl(dev);//重新获取预览地址
        }
        return ret;
    }

    /**
     * Read by FileListParams when it is constructed, so listParams picks up the static value of
     * that moment; handleDeviceRemoteFileList later overwrites listParams.pageSize.
     */
    public static int getPageSize(){
        return pageSize;
    }
    /**
     * Mutable paging parameters passed with list commands; the setters return the same instance so
     * they can be chained inline in a send call.
     */
    public static class FileListParams{
        public int offset = 0;
        public int pageSize = MStarDeviceRouter.getPageSize();
        public String path;
        public FileListParams setOffset(int offset) {
            this.offset = offset;
            return this;
        }
        public FileListParams setPathOffset(String path, int offset) {
            this.path = path;
            this.offset = offset;
            return this;
        }
    }
    /**
     * One instance per router, shared by every list request it makes.
     */
    public FileListParams listParams = new FileListParams();
}
