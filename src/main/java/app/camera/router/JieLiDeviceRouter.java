/*
 * Drives one family of network cameras over HTTP on port 8080 and through command messages sent
 * via RecordingSession. connectDev can run a timestamp handshake, then calls initDeviceBaseInfo,
 * which downloads the device description and shares the settings map with cmdSender. Other methods
 * then work from the state stored in RecordingSession and dev.params: preview URLs, file listing,
 * switching cameras, downloads and deletes. Results go back as ApiResult codes, EventBus messages
 * and the album service's remote file lists.
 */
package app.camera.router;

import android.content.Context;

import androidx.collection.ArrayMap;

import app.camera.remote.CameraAddress;
import app.camera.remote.RemoteCommander;
import app.device.cam.CameraCapabilities;
import app.device.cam.DeviceFeatures;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import app.cmd.json.CameraConfig;
import app.cmd.json.CameraSettings;
import app.cmd.json.JlCmdInfo;
import app.cmd.json.NotifyMessage;

import app.util.FileUtils;
import lib.base.util.Logger;
import app.base.util.NamedThread;
import app.util.StringUtils;
import app.common.TaskExecutor;
import app.kit.base.common.util.ThreadUtil;
import lib.net.http.download.DownloadException2;
import lib.net.http.download.DownloadListener;
import lib.net.api.ApiResult;
import lib.net.api.DeviceConnectInfo;
import lib.net.http.download.FileDownloader;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class JieLiDeviceRouter extends AbsDeviceRouter {

    public CmdSender cmdSender;
    public Map<String, CommandEntry> settingsMap;
    /**
     * Replaces the base settingRouter with a DeviceSettingRouter and casts the manager's command
     * sender to CmdSender, so devMgr.cmdSender must be a CmdSender.
     */
    public JieLiDeviceRouter(Context context) {
        super(context);
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        settingRouter = new DeviceSettingRouter(context);
        cmdSender = (CmdSender) devMgr.cmdSender;
    }

    /**
     * Builds the two handshake codes from the current Unix time in seconds. Digits at even
     * positions add into sum and digits at odd positions add into sum2. Each weighted total is
     * appended to the timestamp text. For digits 1,2,3,4, sum is 4 and sum2 is 6. rsp[0] then ends
     * in 4*24+6*4=120 and rsp[1] in 4*4+6*24=160. rsp[0] is sent to the device, and rsp[1] is the
     * reply it is expected to send back.
     */
    public final String[] buildHandshakeCodes() {
        String rsp[] = new String[2];
        String timestamp = String.valueOf(System.currentTimeMillis()/1000);
        int sum = 0;
        int sum2 = 0;
        for (int i=0; i < timestamp.length(); i++) {
            int v = Integer.valueOf(timestamp.substring(i, i+1));
            if (i%2 == 0) {
                sum+=v;
            } else {
                sum2+=v;
            }
        }
        rsp[0] = timestamp + (sum*24 + sum2*4);
        rsp[1] = timestamp + (sum*4 + sum2*24);
        Logger.debug("JieLiDeviceRouter","rsp[0]:"+rsp[0] + ", rsp[1]:"+rsp[1]);
        return rsp;
    }
    @Override
    public int connectDev(Device dev, int camIndex, boolean shouldFixIp) {
        // Clears any earlier error code and marks the sender connected before the handshake. On a
        // failed handshake uCode holds the error code and -1 is returned.
        dev.uCode = 0;
        cmdSender.connected = true;

        Logger.debug("JieLiDeviceRouter","DalterexSDK.appMode:"+DalterexSDK.appMode.value);
        // Only in helloxd mode must the device answer with the matching code. In every other mode
        // the handshake is skipped.
        if (DalterexSDK.appMode == AppMode.helloxd) {
            //握手
            Logger.debug("JieLiDeviceRouter","shake handle start.");
            String rspCodes[] = buildHandshakeCodes();
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("code", rspCodes[0]);
            NotifyMessage notifyMessage = RecordingSession.getInstance().sendCommand(JlCmdInfo.createSetting("APP_HANDSHAKE", params));
            if (!notifyMessage.isSuccess()) {
                dev.uCode = 131841;
                Logger.error("JieLiDeviceRouter","shake hand falied." + dev.uCode);
                return -1;
            }
            String code = JieliUtils.getStringParamOrDefault(notifyMessage.notifyInfo.getParams(), "code", "");
            // The comparison ignores case. A missing or empty reply code counts as a failure, the
            // same as a mismatch.
            if (StringUtils.isEmpty(code) || !code.equalsIgnoreCase(rspCodes[1])) {
                Logger.debug("JieLiDeviceRouter","shake handle code is not match.");
                dev.uCode = 131841;
                Logger.error("JieLiDeviceRouter","shake hand falied." + dev.uCode);
                return -1;
            }
        }
        // Runs only after a successful handshake, or when no handshake is needed.
        initDeviceBaseInfo(dev);
        return 0;
    }

    @Override
    public int initDeviceBaseInfo(Device dev) {
        FileDownloader downloader = new FileDownloader();
        String url = "http://" + dev.ipAddrStr + ":8080/mnt/spiflash/res/dev_desc.txt";
        File devDesc = new File(StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.toCacheName(url));

        // Deletes the cached copy first, so a failed download cannot leave an old description to
        // be parsed.
        if (devDesc.exists()&&devDesc.isFile()) {
            devDesc.delete();
        }
        try {
            downloader.download(CameraAddress.url(url), devDesc, null, false);
            if (devDesc.exists()) {
                String txtContent = JieliUtils.readFileText(devDesc.getAbsolutePath());
                CameraSettings settings = JieliUtils.parseDeviceDesc(txtContent);
                JieliUtils.adjustSettings(dev, settings);
                // Stores the parsed settings on the shared session. queryPreviewUrl later reads
                // them back to build the stream configuration.
                RecordingSession.getInstance().cameraSettings = settings;
            }
        } catch (IOException e) {
            Logger.exception("JieLiDeviceRouter",e);
        }

        // cmdSender gets the same settings map as this router, so both resolve setting commands
        // the same way.
        settingsMap = CapabilityFactory.getCapability(dev).settingsMap;
        cmdSender.settingsMap = settingsMap;
        cmdSender.setDeviceDatetime(dev);
        DeviceParamInfo paramInfo = dev.params;
        // A camNumIndex of -1 means no camera is selected yet. It defaults to camera 0 and records
        // that as the history index too.
        if (paramInfo.camNumIndex == -1) {
            paramInfo.camNumIndex = 0;
            paramInfo.camNumHistoryIndex = 0;
        }
        return 0;
    }

    @Override
    public int getDevInfosWhenConnected(Device dev) {
        dev.lastAccessDate = System.currentTimeMillis();
        dev.status.isConnected = true;
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_FIRST, dev));
        cmdSender.getMediaRecordStatus(dev);
        if (!dev.recordInfo.isStarted)
            cmdSender.setMediaRecordStatus(dev, true);

        settingRouter.asynLoadingSetting(dev);
        devDao.updateLastLoginByBssid(dev);
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_DONE, dev));
        return 0;
    }

    @Override
    public String queryPreviewUrl(Device dev) {
        CameraConfig cameraConfig = JieliUtils.createCameraConfig(dev, RecordingSession.getInstance().cameraSettings);
        String format = "rtsp://%s:554/264_pcm_rt/%s.%s";
        if (cameraConfig.streamType==1) {
            return "tcp://127.0.0.1:6789";
        }
        if (cameraConfig.cameraIndex==0){
            if (cameraConfig.quality==2) {
                return String.format(format, dev.ipAddrStr, "XXX", "fhd");
            } else if(cameraConfig.quality==1) {
                return String.format(format, dev.ipAddrStr, "XXX", "hd");
            } else {
                return String.format(format, dev.ipAddrStr, "XXX", "sd");
            }
        } else {
            if (cameraConfig.quality==2) {
                return String.format(format, dev.ipAddrStr, "rear", "fhd");
            } else if(cameraConfig.quality==1) {
                return String.format(format, dev.ipAddrStr, "rear", "hd");
            } else {
                return String.format(format, dev.ipAddrStr, "rear", "sd");
            }
        }
    }
    @Override
    public ApiResult intoSettingUi(Device dev, boolean isReady) {
        if (isReady)
            cmdSender.setMediaRecordStatus(dev, false);
        ApiResult c = RemoteCommander.send(dev, AbsApi.UI_Into_Setting, isReady);
        if (c.isSuccess() && !isReady) {
            cmdSender.getMediaRecordStatus(dev);
        }
        return c;
    }

    @Override
    public ApiResult handleDeviceRemoteFileList(Device dev) {

        List<String> resourcePaths = new ArrayList<>();
        ArrayMap<String, String> params = new ArrayMap<>();
        // When sp, brand and model match these three values, the front and rear list commands are
        // swapped for the first and second queries.
        boolean ky = "FH".equalsIgnoreCase(dev.getSp()) && "KY".equalsIgnoreCase(dev.getBrand())
                && "M35B".equalsIgnoreCase(dev.getModel());
        params.put("type", "1");
        NotifyMessage notifyMessage = RecordingSession.getInstance().sendCommand(JlCmdInfo.createSetting(ky ? "BEHIND_MEDIA_FILES_LIST"
                : "FORWARD_MEDIA_FILES_LIST", params));
        if (notifyMessage.isSuccess()) {
            String path = (String) notifyMessage.notifyInfo.getParams().get("path");
            if (!StringUtils.isEmpty(path))
                resourcePaths.add(path);
        }
        // The second and third lists are only requested when camOnlineOptions marks those camera
        // slots online. A reply without a path adds nothing.
        if (dev.params.camOnlineOptions[1]) {
            notifyMessage = RecordingSession.getInstance().sendCommand(JlCmdInfo.createSetting(ky ? "FORWARD_MEDIA_FILES_LIST"
                    : "BEHIND_MEDIA_FILES_LIST", params));
            if (notifyMessage.isSuccess()) {
                String path = (String) notifyMessage.notifyInfo.getParams().get("path");
                if (!StringUtils.isEmpty(path))
                    resourcePaths.add(path);
            }
        }
        if (dev.params.camOnlineOptions[2]) {
            notifyMessage = RecordingSession.getInstance().sendCommand(JlCmdInfo.createSetting("THIRD_MEDIA_FILES_LIST", params));
            if (notifyMessage.isSuccess()) {
                String path = (String) notifyMessage.notifyInfo.getParams().get("path");
                if (!StringUtils.isEmpty(path))
                    resourcePaths.add(path);
            }
        }
        List<RemoteFile> images = new LinkedList<>();
        List<RemoteFile> videoFiles = new LinkedList<>();
        List<RemoteFile> lockVideoFiles = new LinkedList<>();
        List<RemoteFile> mediaFiles = new LinkedList<>();

        if (resourcePaths.size() > 0) {
            // camera_index counts entries in resourcePaths, not camera slots. If an earlier list
            // returns no path, the next list gets the lower index and its prefix and position.
            int camera_index = 0;
            for (String resourcePath : resourcePaths) {
                FileDownloader downloader = new FileDownloader();
                String u = "http://" + dev.ipAddrStr + ":8080/" + resourcePath;
                File f = new File(StorageMgr.TEMP_CACHE_FILE_PATH + FileUtils.toCacheName(u));
                if (f.exists()) f.delete();
                try {
                    downloader.download(CameraAddress.url(u), f, null, false);
                    if (f.exists()) {
                        String json = JieliUtils.readFileText(f.getAbsolutePath());
                        Logger.debug("JieLiDeviceRouter", f.getAbsolutePath() + "\n" + json);
                        JSONObject jsonObject;
                        int idx = 0;
                        boolean hasTime = false;
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                        JSONArray items;
                        JSONObject item;
                        try {
                            jsonObject = new JSONObject(json);
                            items = jsonObject.getJSONArray("file_list");
                            if (items.length() > 0) {
                                // Entry keys: y = type, f = path, e = time in seconds, t = yyyyMMddHHmmss, s = size, d = duration
                                while (idx < items.length()) {
                                    item = items.getJSONObject(idx);
                                    // A missing "y" counts as type 1, and missing numeric fields
                                    // count as 0. A non-numeric "e", "s" or "d" throws, which
                                    // stops the rest of this list while keeping the entries
                                    // already added.
                                    String f1 = item.optString("y", "1");
                                    String fn = item.optString("f");
                                    long fileTimeMills = Long.parseLong(item.optString("e", "0"));
                                    String fTime = item.optString("t", String.valueOf(fileTimeMills));
                                    String fz = item.optString("s", "0");
                                    long fs = Long.parseLong(fz);
                                    int seconds = Integer.parseInt(item.optString("d", "0"));
                                    // Entries with no path or with type "0" are skipped. idx still
                                    // advances, so the index numbers in later names keep gaps.
                                    if (StringUtils.isEmpty(fn) || f1.equals("0")) {
                                        idx++;
                                        continue;
                                    } else if (!hasTime && !StringUtils.isEmpty(fTime)) {
                                        // Until "e" agrees with "t" within an hour, the time from "t" is used
                                        Date date = sdf.parse(fTime);
                                        long dateTime = date.getTime() / 1000;
                                        // Once one entry's "e" is within 3600 seconds of its
                                        // parsed "t", hasTime stays true and later entries use "e"
                                        // unchecked. For example, if "e" differs from "t" by 7200
                                        // seconds, the time from "t" replaces it for that entry.
                                        // The format parses in the default time zone.
                                        if (Math.abs(dateTime - fileTimeMills) < 3600) {
                                            hasTime = true;
                                        } else {
                                            fileTimeMills = dateTime;
                                        }
                                    }
                                    RemoteFile file;
                                    boolean isVideo = FileUtils.isVideoFile(fn);
                                    if (isVideo) {
                                        file = new RemoteVideo();
                                    } else {
                                        file = new RemoteImage();
                                    }
                                    // createTime is kept in milliseconds, while startTime and
                                    // endTime below stay in seconds.
                                    file.createTime = fileTimeMills * 1000;
                                    file.fileSize = fs;
                                    file.name = (camera_index == 0 ? "F" : (camera_index == 1 ? "R" : "I")) + idx + "C_" + fTime + "."
                                            + FileUtils.getExtension(fn);
                                    file.remoteOrginUrl = fn;
                                    // The leading slash added here is stripped again by
                                    // deleteRemoteFile.
                                    file.remoteUrl = "/" + fn;
                                    if (dev.isMultiCam())
                                        file.postion = camera_index == 0 ? 1 : (camera_index == 1 ? 2 : 3);
                                    if (isVideo) {
                                        RemoteVideo videoFile = (RemoteVideo) file;
                                        videoFile.startTime = fileTimeMills;
                                        videoFile.duration = seconds;
                                        videoFile.endTime = fileTimeMills + videoFile.duration;
                                        // Type "2" marks a locked video with makeType 1. Otherwise
                                        // matchesTModel decides between the fourth media list and
                                        // the normal video list.
                                        if (f1.equals("2")) {
                                            lockVideoFiles.add(file);
                                            videoFile.makeType = 1;
                                        } else if (JieliUtils.matchesTModel(fn, f1)) {
                                            mediaFiles.add(file);
                                        } else {
                                            videoFiles.add(file);
                                        }
                                    } else {
                                        images.add(file);
                                    }
                                    idx++;
                                }
                            }
                        } catch (Exception e) {
                            Logger.exception("JieLiDeviceRouter", e);
                        }
                    }
                } catch (Exception e) {
                    Logger.exception("JieLiDeviceRouter", e);
                }
                camera_index++;
            }
            if (images.size() > 0 || videoFiles.size() > 0 || lockVideoFiles.size() > 0 || mediaFiles.size() > 0) {
                Collections.sort(images);
                Collections.sort(videoFiles);
                Collections.sort(lockVideoFiles);
                Collections.sort(mediaFiles);
            }
        }
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(images, videoFiles, lockVideoFiles, mediaFiles);
        return new ApiResult();
    }

    @Override
    public int switchCamera(Device dev) {
        TaskExecutor.init();
        TaskExecutor.post(new NamedThread("switchCamera") {
            @Override
            public void vrun() {
                if (dev.params.camNumOptions==null) return;
                int index ;
                do {
                    dev.params.camNumIndex = index = (dev.params.camNumIndex+1) % dev.params.camNumOptions.length;
                } while (!dev.params.camOnlineOptions[index]);
                dev.params.camNumHistoryIndex = index;
            }
        });
        return new ApiResult().code;
    }
    @Override
    public ApiResult takePhoto(Device dev, int postion) {
        ArrayMap<String, String> params = new ArrayMap<>();
        return RecordingSession.getInstance().sendCommand(JlCmdInfo.createSetting("PHOTO_CTRL", params));
    }

    @Override
    public ApiResult restoreFactorySettings(Device dev) {
        ApiResult c = cmdSender.setDeviceReset(dev);
        // After a successful reset the call blocks for 3 seconds before returning.
        if (c.isSuccess()) ThreadUtil.sleep(3000);
        return c;
    }
    @Override
    public void downloadImage(Device dev, RemoteFile remoteFile, DownloadListener callback) throws DownloadException2 {
        File destFile = new File(remoteFile.getDownloadDestPath());
        // When a large thumbnail is already cached locally, it is copied to the destination
        // instead of downloaded. With no callback, the file is registered with the local resource
        // service and downStatus is set to 4.
        if (remoteFile.isThumbnailBigExists()) {
            if (FileUtils.copyFile(remoteFile.thumbnailBigLocalPath, destFile.getAbsolutePath())) {
                if (callback != null) {
                    callback.onFinish(destFile.getAbsolutePath());
                } else {
                    remoteFile.localFile = DalterexSDK.getModule(AlbumService.class).localResService.newFileDownload(remoteFile);
                    remoteFile.downStatus = 4;
                }
            }
        } else {

            dev.getTransportLayer(Device.FILE_TP).download(remoteFile.remoteUrl, destFile, callback, true);
        }
        // 删除远程文件
        if (destFile.exists() && DeviceFeatures.isLegacyDevice(dev)) {
            deleteRemoteFile(dev, remoteFile);
        }
    }

    @Override
    public String getPlayBackFileUrl(DeviceConnectInfo deviceNetInfo, RemoteFile remoteFile) {
        String fmt = "%s://%s:8080%s";
        return String.format(fmt, deviceNetInfo.scheme, deviceNetInfo.host, remoteFile.remoteUrl);
    }

    /**
     * 下载远程SD中文件
     */
    @Override
    public boolean downloadFileThumbnail(Device dev, RemoteFile rFile) throws IOException {
        // Stores the target file on the shared session before the download, so that session state
        // names the thumbnail being fetched.
        RecordingSession.getInstance().thumbnailFile = rFile;
        return JieliUtils.downloadThumbnail(dev, rFile);
    }
    @Override
    public void downloadVideo(Device dev, RemoteFile remoteFile, DownloadListener callback) throws DownloadException2 {

        // Downloads under a temporary name and renames only afterwards. A download that throws
        // never leaves a file at the final path.
        File tempFile = new File(remoteFile.getDownloadDestPath() + "_tmp.mp4");
        dev.getTransportLayer(Device.FILE_TP).download(remoteFile.remoteUrl, tempFile, callback, true);
        if (tempFile.exists()) {
            tempFile.renameTo(new File(remoteFile.getDownloadDestPath()));
        }
    }
    @Override
    public ApiResult queryMicStatus(Device dev) {
        return RecordingSession.getInstance().sendCommand(JlCmdInfo.createRequest("VIDEO_MIC"));
    }

    @Override
    public String getUploadUrl(Device dev, int postion) {
        return null;
    }

    @Override
    public boolean deleteRemoteFile(Device dev, RemoteFile remoteFile) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Drops the leading slash from remoteUrl and sends the same path under both keys in one
        // delete command. The result is true only when the device reports success.
        params.put("file0", remoteFile.remoteUrl.substring(1));
        params.put("path_0", remoteFile.remoteUrl.substring(1));
        return RecordingSession.getInstance().sendCommand(JlCmdInfo.createSetting("FILES_DELETE", params)).isSuccess();
    }

    @Override
    public boolean downloadTrack(Device dev, RemoteVideo remoteVideo, VTrack track) {

        if (!CameraCapabilities.isFeatureAllowed(dev))
            return false;
        if (CameraCapabilities.hasGpsSupport(dev) || CameraCapabilities.isNotMotocam(dev)) {
            GpsDataPhraseHandler handler = new GpsDataPhraseHandler();
            String url = "http://" + dev.ipAddrStr + ":8080";
            String associaVideoUrl = track.associaVideoUrl;
            if (!associaVideoUrl.startsWith("/")) {
                url += "/";
            }
            url += associaVideoUrl;
            handler.phaserHttpVideoFile(dev, url, track.localUrl);
            if (track.exist()) {
                if (GpsDataPhraseHandler.isGpsTxtValid(track.localUrl)) {
                    EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_GPS_OR_GYRO_FINISH, track));
                    return true;
                } else
                    track.delete();
            }
            return track.exist();
        }
        return false;
    }
}
