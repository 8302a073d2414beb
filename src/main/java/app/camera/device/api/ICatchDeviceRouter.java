/*
 * Routes device operations for cameras driven through the SDK singleton ICatchManager. It covers
 * connecting, reading device state after connection, switching work mode and camera, taking
 * photos, and listing, downloading, thumbnailing and deleting files on the camera. File listing is
 * paged in blocks of 500, and the paging cursor (totalCount, curPage, pageCount) is shared between
 * the full listing and the load-more call, so the second continues where the first stopped.
 * Downloads run on the caller's thread through the playback client, and interruptDownload reaches
 * a running download only through the downloadCancelled flag and the client's cancel call.
 */
package app.camera.device.api;

import org.greenrobot.eventbus.EventBus;

import android.content.Context;

import com.icatchtek.reliant.customer.type.ICatchFile;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import app.device.cam.DeviceFeatures;
import app.camera.device.api.client.PlaybackManager;
import app.camera.device.api.status.CameraStatus;
import app.camera.device.api.uri.UriHelper;

import app.util.FileUtils;
import lib.base.util.Logger;
import app.util.StringUtils;
import app.kit.base.common.util.ThreadUtil;
import lib.net.http.download.DownloadException;
import lib.net.http.download.DownloadListener;
import lib.net.api.ApiResult;
import lib.net.api.DeviceConnectInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ICatchDeviceRouter extends AbsDeviceRouter {

    /**
     * Shared success result returned by several methods; every caller receives this same instance,
     * so changing it affects every later return.
     */
    public ApiResult okResult = new ApiResult();

    /**
     * Shared failure result built with code -1, returned by takePhoto and setMediaWorkMode when
     * the SDK call reports failure.
     */
    public ApiResult failResult = new ApiResult(-1);

    /**
     * Taken from the device manager and cast to DeviceApiSenderImpl; the cast throws
     * ClassCastException if devMgr.cmdSender is another implementation.
     */
    public DeviceApiSenderImpl cmdSender;

    /**
     * Paging cursor shared by handleDeviceRemoteFileList, which resets and fills it, and
     * handleDeviceRemoteFileMoreList, which advances curPage from wherever it stands; each page
     * holds up to 500 entries.
     */
    public int totalCount = 0;
    public int curPage = 0;
    public int pageCount = 0;

    public ICatchDeviceRouter(Context context){
        super(context);
        // getDevInfosWhenConnected and intoSettingUi load settings through settingRouter.
        settingRouter = new SettingRouter(context);
        cmdSender = (DeviceApiSenderImpl)devMgr.cmdSender;
    }

    @Override
    public String getPlayBackFileUrl(DeviceConnectInfo deviceConnectInfo, RemoteFile remoteFile) {
        // No separator is added between host and path, so remoteUrl must supply its own leading
        // slash.
        return "rtsp://"+deviceConnectInfo.host+remoteFile.remoteUrl;
    }

    // 1: front camera, 2: rear camera, 3: back camera of GKUVISION devices
    public final int getCamPosition(Device device, RemoteFile file) {
        // Matching runs on the lowercased URL, and the checks run in order, so a URL containing
        // front returns 1 even if it also contains rear. Rear, or a base name from
        // FileUtils.getBaseName ending in s, gives 2. Back gives 3 only when device.sp matches the
        // listed value ignoring case. Anything else falls back to 1.
        String url = file.remoteUrl.toLowerCase();
        if (url.contains("front")) {
            return 1;
        } else if (url.contains("rear") || FileUtils.getBaseName(url).endsWith(
                "s")) {
            return 2;
        } else if ("GKUVISION".equalsIgnoreCase(device.sp) && url.contains("back")) {
            return 3;
        }
        return 1;
    }

    @Override
    public String getUploadUrl(Device device, int camPosition) {
        // These devices have no upload URL; callers receive null.
        return null;
    }

    /**
     * Set by interruptDownload and reset at the start of each download; while true, a failed
     * download is not reported as an error, because the failure came from the cancel.
     */
    public boolean downloadCancelled = false;


    @Override
    public void downloadImage(final Device device,final RemoteFile remoteFileData,
                              final DownloadListener downloadListener) {
        // Resetting here clears a cancel left over from an earlier download, so a real failure of
        // this one is still reported.
        downloadCancelled = false;
        File destFile = new File(remoteFileData.getDownloadDestPath());
        // Blocks until the SDK download returns; success also requires that the destination file
        // exists.
        boolean ret = ICatchManager.getInstance().playbackClient.downloadFile(
                remoteFileData.iCatchFile, remoteFileData.getDownloadDestPath());
        // A failed or missing image is reported to the listener as an error unless cancelled.
        if (!ret || !destFile.exists()) {
            if(downloadListener!=null&&!downloadCancelled){
                downloadListener.onDownError(new DownloadException("download failed."), destFile.getAbsolutePath());
            }
            return;
        }
        // With a listener the caller handles completion; without one the file is registered with
        // the local resource service and downStatus is set to 4 here.
        if(downloadListener!=null){
            downloadListener.onFinish(destFile.getAbsolutePath());
        }else{
            remoteFileData.localFile = DalterexSDK.getModule(AlbumService.class).localResService.newFileDownload(remoteFileData);
            remoteFileData.downStatus = 4;
        }

        // Legacy devices have the image removed from the camera after download; the early return
        // above means a failed download never deletes.
        if (DeviceFeatures.isLegacyDevice(device)) {
            deleteRemoteFile(device, remoteFileData);
        }
    }

    @Override
    public void downloadVideo(final Device device, final RemoteFile remoteFile, final DownloadListener downloadListener) throws InterruptedException {
        downloadCancelled = false;
        final File destFile = new File(remoteFile.getDownloadDestPath());
        // One-element array so the anonymous progress thread can read a flag that this method sets
        // after the download returns.
        final boolean[] completeFlag = {false};
        Thread checkThread = null;
        // Progress polling runs only when there is a listener to report to; onStart receives the
        // size reported by the SDK.
        if(downloadListener!=null){
            final long totalSize = remoteFile.iCatchFile.getFileSize();
            downloadListener.onStart(totalSize);
            checkThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    long length = destFile.length();
                    // Polls the growing file once a second and reports length over total, e.g.
                    // 250000 of 1000000 bytes gives 0.25. The loop ends when the download returns
                    // or the file is within 100 bytes of the expected size.
                    while (!completeFlag[0] && length < totalSize-100) {
                        float progress = (float)length/(float)totalSize;
                        downloadListener.onDownloadPercent(progress);
                        ThreadUtil.sleep(1000);
                        length = destFile.length();
                    }
                }
            }, "download_video");
            checkThread.start();
        }
        Logger.d("ICatchDeviceRouter", "file download start:"+remoteFile.remoteUrl);
        boolean ret = ICatchManager.getInstance().playbackClient.downloadFile(
                remoteFile.iCatchFile, remoteFile.getDownloadDestPath());
        // Set before join so the polling loop exits at its next check; join then ensures no
        // progress callback arrives after onFinish or onDownError below.
        completeFlag[0] = true;
        if (checkThread != null) {
            checkThread.join();
        }
        Logger.d("ICatchDeviceRouter", "file download end:"+remoteFile.remoteUrl);
        // Same completion handling as downloadImage, but videos are never deleted from the camera
        // afterwards.
        if (ret && destFile.exists()) {
            if(downloadListener!=null){
                downloadListener.onFinish(destFile.getAbsolutePath());
            }else{
                remoteFile.localFile = DalterexSDK.getModule(AlbumService.class).localResService.newFileDownload(remoteFile);
                remoteFile.downStatus = 4;
            }

        } else {
            if(downloadListener!=null&&!downloadCancelled){
                downloadListener.onDownError(new DownloadException("download failed."), destFile.getAbsolutePath());
            }
        }

    }

    @Override
    public boolean downloadFileThumbnail(Device device,RemoteFile remoteFile) {
        // Short pause before each request; the SDK file is turned into a URI, and
        // ICatchHelper.saveThumbnail resolves it back to a file.
        ThreadUtil.sleep(100);
        return ICatchHelper.saveThumbnail(UriHelper.toUri(remoteFile.iCatchFile),remoteFile);
    }

    @Override
    public int switchCamera(Device device) {
        // Cycles the index and writes the chosen count to the camera-number property, e.g. options
        // {"0","1"} at index 1 wrap to 0 and send 0. Returns 0 on success and -1 when the write
        // fails or no options were loaded; getDevInfosWhenConnected fills the options. A
        // non-numeric option makes Integer.valueOf throw NumberFormatException.
        String[] options = device.params.camNumOptions;
        if(options!=null && options.length>0){
            device.params.camNumIndex = (device.params.camNumIndex + 1)%options.length;
            int count = Integer.valueOf(options[device.params.camNumIndex]);
            return ICatchManager.getInstance().propertyClient.setProperty(ICatchManager.getInstance().deviceInfo.camNumProperty,count) ? 0 : -1;
        }else{
            Logger.d("ICatchDeviceRouter", "the camNumOptions is null.");
            return -1;
        }
    }

    @Override
    public ApiResult takePhoto(Device device, int scene) {
        // Mode 1 is set before every capture, and the 300 ms pause separates it from the capture
        // call.
        ICatchManager.getInstance().cameraProxy.setMode(1);
        ThreadUtil.sleep(300);
        boolean result = ICatchManager.getInstance().cameraProxy.capture();
        if(result) {
            return okResult;
        }else{
            return failResult;
        }
    }

    @Override
    public ApiResult queryMicStatus(Device device) {
        return okResult;
    }

    @Override
    public ApiResult setMediaWorkMode(Device device, int workMode) {
        // A running recording is stopped before any switch to a mode other than 1.
        if(device.recordInfo.isStarted && workMode!=1){
            cmdSender.setMediaRecordStatus(device,false);
        }
        ApiResult res = okResult;
        // Only a switch between 0 and 1 reaches the SDK, converted by convertWorkMode: 0 to 1
        // sends SDK mode 2, 1 to 0 sends SDK mode 1, then a 1 s wait follows. Requesting 1 with no
        // switch only re-reads the camera state, and any other request changes nothing and returns
        // okResult.
        int oldMode = DalterexSDK.getModule(CameraService.class).curWorkMode;
        if((oldMode == 0&&workMode==1)||
                (oldMode == 1&&workMode==0)){
            boolean ret = ICatchManager.getInstance().cameraProxy.setMode(ICatchHelper.convertWorkMode(workMode,true));
            res = ret?okResult:failResult;
            Logger.d("ICatchDeviceRouter", "set work mode ok: "+workMode+",sdk:"+ICatchHelper.convertWorkMode(workMode,true));
            ThreadUtil.sleep(1000);
        }else if(workMode == 1){
            ICatchManager.getInstance().refreshState();
        }else{
           Logger.d("ICatchDeviceRouter", "set work mode: none");
        }
        return res;
    }

    @Override
    public int initDeviceBaseInfo(Device device) {
        // Clears the error code that a failed connectDev sets, then sends the date and time
        // through cmdSender; connectDev calls this after a successful open.
        device.uCode = 0;
        cmdSender.setDeviceDatetime(device);
        return 0;
    }

    @Override
    public int getDevInfosWhenConnected(Device device) {
        // Runs the post-connection steps in a fixed order between the DEVICE_CONNECTED_FIRST and
        // DEVICE_CONNECTED_DONE events. The SD card and record-status queries come before the
        // check below that decides whether recording starts automatically.
        final CameraStatus deviceInfo = ICatchManager.getInstance().deviceInfo;
        device.lastAccessDate = System.currentTimeMillis();
        device.status.isConnected = true;
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_FIRST, device));
        cmdSender.sdcardPresentQuery(device);
        //update workmode.
        ICatchManager.getInstance().refreshState();
        // A property value of 1 enables camera switching with two options starting at index 0; any
        // other value leaves the options unchanged.
        int ret = ICatchManager.getInstance().propertyClient.getProperty(deviceInfo.camNumProperty);
        if(ret ==1){
            device.params.camNumIndex = 0;
            device.params.camNumOptions = new String[]{
                    "0", "1"
            };
        }
        Logger.d("ICatchDeviceRouter", "cam count flag:" + ret);
        device.params.voiceMicrophone = ICatchManager.getInstance().propertyClient.getProperty(deviceInfo.micProperty);
            // Setting capability is loaded before the setting items.
            settingRouter.loadingSettingCapability(device);
        settingRouter.loadingSettingItems(device);
        devDao.updateLastLoginByBssid(device);
        cmdSender.getMediaRecordStatus(device);
        // Recording is started only when it is not already running and sdcardState is 0, both read
        // by the queries above.
        if(!device.recordInfo.isStarted && device.status.sdcardState==0){
            cmdSender.setMediaRecordStatus(device,true);
        }
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_DONE, device));
        return 0;
    }

    /**
     * Videos whose name is in this set are logged and left out of both file listings.
     */
    public Set<String> missingVideoNames = new HashSet<String>();

    // loads the whole file list page by page and publishes images, videos and time-lapse videos
    @Override
    public synchronized ApiResult handleDeviceRemoteFileList(Device device) {
        // Marks the manager busy while the listing runs; the flag is cleared just before
        // returning.
        ICatchManager.getInstance().busy = true;
        totalCount = 0;
        curPage = 0;
        pageCount = 0;
        List<RemoteFile> videoNameList = new LinkedList<RemoteFile>();
        List<RemoteFile> imageNameList = new LinkedList<RemoteFile>();
         List<RemoteFile> lapseNameList = new LinkedList<RemoteFile>();
        int startIndex;
        int endIndex;
        PlaybackManager fileOperation = ICatchManager.getInstance().playbackClient;
        totalCount = fileOperation.getFileCount();
        Logger.d("ICatchDeviceRouter", "fileOperation.getFileCount totalCount:"
                + totalCount);
        if (totalCount > 0) {
            RemoteFile remoteFile;
            int fileType;
            SimpleDateFormat format = new SimpleDateFormat(
                    "yyyyMMddHHmmss");
            // When the playback client needs a refresh, refreshFilter is applied and the count
            // re-read, so paging uses the filtered total.
            if(fileOperation.needsRefresh) {
                fileOperation.refreshFilter(2, 0);
                totalCount = fileOperation.getFileCount();
                Logger.d("ICatchDeviceRouter", "video count:"
                        + totalCount);
            }
            // Ceiling division into pages of 500, e.g. 1234 files gives 3 pages fetched as 1-500,
            // 501-1000 and 1001-1234, using 1-based inclusive indices with the last page ending at
            // totalCount.
            if(totalCount%500>0) {
                pageCount = totalCount/500 + 1;
            }else{
                pageCount = totalCount/500;
            }
            while (curPage < pageCount) {
                startIndex = curPage * 500 + 1;
                if (curPage < pageCount -1) {// not last page
                    endIndex = curPage * 500 + 500;
                } else {
                    endIndex = totalCount;
                }
                // curPage advances before each fetch, so after this loop it equals pageCount, and
                // handleDeviceRemoteFileMoreList finds no pages left until a new listing resets
                // the cursor.
                curPage++;
                List<ICatchFile> tmpFiles = fileOperation.getFileList(15, startIndex,  endIndex);
                if(tmpFiles!=null && !tmpFiles.isEmpty()){
                    for (int i = 0; i < tmpFiles.size(); i++) {
                        ICatchFile iCatchFile = tmpFiles.get(i);
                        if (iCatchFile != null) {
                            fileType = iCatchFile.getFileType();
                            // Type 1 becomes an image; every other type is converted as a video.
                            if (fileType == 1) {
                                remoteFile = ICatchHelper.toRemoteFile(iCatchFile,1,format);
                                imageNameList.add(remoteFile);
                                Logger.d("ICatchDeviceRouter", "IMG NAME:"+remoteFile.remoteUrl);
                                if(!StringUtils.isEmpty(remoteFile.remoteUrl)){
                                    int position = getCamPosition(device, remoteFile);
                                // A non-front file on a single-camera device switches it to two
                                // cameras and saves that, so from this file on each entry gets its
                                // camera position.
                                if (position != 1 &&
                                        !device.isMultiCam()) {
                                    // single to double
                                    device.camCount = 2;
                                    DalterexSDK.getModule(CameraService.class).devDao.updateCamCount(device);
                                }
                                if (device.isMultiCam()) {
                                    remoteFile.postion = position;
                                }
                            }
                            } else {
                                remoteFile = ICatchHelper.toRemoteFile(iCatchFile,2,format);
                                Logger.d("ICatchDeviceRouter", "VIDEO NAME:"+remoteFile.remoteUrl);
                                if(missingVideoNames.contains(remoteFile.name)){
                                    Logger.d("ICatchDeviceRouter", "VIDEO is not exist on dev, NAME:"+remoteFile.remoteUrl);
                                }else {
                                    // Time-lapse videos are marked with makeType 1 and kept in
                                    // their own list.
                                    if (MediaUtils.isTimelapseFile(remoteFile.remoteUrl)){
                                            remoteFile.makeType = 1;
                                            lapseNameList.add(remoteFile);
                                    } else {
                                        videoNameList.add(remoteFile);
                                    }
                                    if(!StringUtils.isEmpty(remoteFile.remoteUrl)) {
                                        int position = getCamPosition(device, remoteFile);
                                        if (position != 1 &&
                                                !device.isMultiCam()) {
                                            // single to double
                                            device.camCount = 2;
                                            DalterexSDK.getModule(CameraService.class).devDao.updateCamCount(device);
                                        }
                                        if (device.isMultiCam()) {
                                            remoteFile.postion = position;
                                        }
                                    }
                                }
                            }

                        }
                    }
                }
            }
            if (imageNameList.size() > 0 || videoNameList.size() > 0 ||lapseNameList.size()>0) {
                Collections.sort(imageNameList);
                Collections.sort(videoNameList);
                Collections.sort(lapseNameList);
            }
        }
        // Sorting above uses RemoteFile's natural ordering; the lists are published even when
        // empty, together with an empty fourth list.
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(imageNameList, videoNameList,lapseNameList, new ArrayList<RemoteFile>());
        ICatchManager.getInstance().busy = false;
        return okResult;
    }

    @Override
    public synchronized List<RemoteFile> handleDeviceRemoteFileMoreList(Device device, int requestPageIndex) {
       Logger.d("ICatchDeviceRouter", "cur page:"
                +curPage);
        ICatchManager.getInstance().busy = true;
        List<RemoteFile> videoNameList = new LinkedList<RemoteFile>();

        synchronized (this) {
            List<RemoteFile> fileList = videoNameList;
            int startIndex;
            int endIndex;
            // circleSize holds the starting page, so only pages after the first in this call wait
            // 300 ms. Pages are fetched until at least one video is found or the pages run out, so
            // one call may use several pages and may return an empty list.
            int circleSize = curPage;
            while (fileList.size() <= 0&&curPage<pageCount) {
                if(curPage>circleSize){
                    ThreadUtil.sleep(300);
                }
                startIndex = curPage
                        * 500 + 1;
                if (curPage < pageCount - 1) {// not last page
                    endIndex = curPage
                            * 500 + 500;
                } else {
                    endIndex = totalCount;
                }
                curPage++;
                Logger.d("ICatchDeviceRouter", "page: " +(curPage-1)+
                                ",cur start:" + startIndex
                                + ",end:" + endIndex);

                RemoteFile remoteFile;
                SimpleDateFormat format = new SimpleDateFormat(
                        "yyyyMMddHHmmss");
                List<ICatchFile> tmpFiles = null;
                tmpFiles = ICatchManager.getInstance().playbackClient.getFileList(15, startIndex, endIndex);

                if(tmpFiles!=null && !tmpFiles.isEmpty()){
                    for (int i = 0; i < tmpFiles.size(); i++) {
                        ICatchFile iCatchFile = tmpFiles.get(i);
                        if (iCatchFile != null) {
                            // Names ending in JPG (case-sensitive) are skipped, and unlike the
                            // full listing, time-lapse files are not split out here.
                            if(!StringUtils.isEmpty(iCatchFile.getFileName()) && iCatchFile.getFileName().endsWith("JPG")){
                                continue;// images are skipped
                            }
                            remoteFile = ICatchHelper.toRemoteFile(iCatchFile,2,format);
                            if (missingVideoNames.contains(remoteFile.name)) {
                                Logger.d("ICatchDeviceRouter", "VIDEO is not exist on dev, NAME:" + remoteFile.remoteUrl);
                            } else {
                                videoNameList.add(remoteFile);
                                if (!StringUtils.isEmpty(remoteFile.remoteUrl)) {
                                    int position = getCamPosition(device, remoteFile);
                                    if (position != 1 &&
                                            !device.isMultiCam()) {
                                        // single to double
                                        device.camCount = 2;
                                        DalterexSDK.getModule(CameraService.class).devDao.updateCamCount(device);
                                    }
                                    if (device.isMultiCam()) {
                                        remoteFile.postion = position;
                                    }
                                }
                            }
                        }
                    }
                }
                fileList = videoNameList;
            }
        }
        ICatchManager.getInstance().busy = false;
        return videoNameList;
    }

    @Override
    public int connectDev(Device device,final int connectType, final boolean force) {
        // the SDK session (transport, clients) opens here; without it the camera is not connected
        if (!ICatchManager.getInstance().openDevice(device.ipAddrStr)) {
            // uCode -1 marks the failed connection; initDeviceBaseInfo resets it to 0 after a
            // later successful open.
            device.uCode = -1;
            return -1;
        }
        initDeviceBaseInfo(device);
        return 0;
    }


    @Override
    public String queryPreviewUrl(Device device) {
       // Fixed live-stream path; the query requests 960x536 at 3000000 bit/s and 25 fps.
       return "rtsp://"+device.ipAddrStr+"/H264?W=960&H=536&BR=3000000&FPS=25";
    }

    @Override
    public void interruptDownload(Device device, final RemoteFile file, DownloadListener downloadListener) {
        // A null device or file makes this a no-op; the listener is called without a check, so it
        // must be non-null.
        if (device == null || file == null) {
            return;
        }
        // The flag is set before cancelling, so when the download call then returns false,
        // downloadImage or downloadVideo does not report an error.
        downloadCancelled = true;
        ICatchManager.getInstance().playbackClient.cancelDownload();
        Logger.d("ICatchDeviceRouter", "cancel download:"+file.remoteUrl);
        downloadListener.onStopped(file.remoteUrl,file.getDownloadDestPath());

    }

    @Override
    public ApiResult intoSettingUi(Device device, boolean isInto) {
        // On entry, recording is stopped when the state client reports it. On exit, the record
        // status and settings are re-read, then a 1 s wait follows.
        if(isInto && ICatchManager.getInstance().stateClient.isRecording()){
            cmdSender.setMediaRecordStatus(device,false);
        }
        if(!isInto){
            cmdSender.getMediaRecordStatus(device);
            settingRouter.loadingSettingItems(device);
            ThreadUtil.sleep(1000);
        }
        return okResult;
    }

    @Override
    public ApiResult restoreFactorySettings(Device device) {
        // Delegates the factory reset to cmdSender and returns its result unchanged.
        return cmdSender.setDeviceReset(device);
    }

    @Override
    public boolean deleteRemoteFile(Device device, RemoteFile remoteFile) {
        // A protected file has its protection cleared before the delete is issued; only the delete
        // result is returned.
        int p = remoteFile.iCatchFile.getFileProtection();
        if (p != 0) {
            ICatchManager.getInstance().cameraProxy.setFileProtection(remoteFile.iCatchFile, 0);
        }
        boolean ret = ICatchManager.getInstance().playbackClient.deleteFile(remoteFile.iCatchFile);
        Logger.d("ICatchDeviceRouter", "delete file:" + remoteFile.remoteUrl + ", ret:" + ret);
        return ret;
    }

}
