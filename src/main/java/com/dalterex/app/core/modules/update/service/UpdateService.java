/*
 * Keeps the stored list of update versions in step with the server, uses it to find newer app and
 * device firmware, and pushes firmware files to connected devices. checkVersion pulls the server
 * list through updateNao and rewrites each record in versionDao. When a record already has a
 * downloaded file and the server's path, version or checksum has changed, that file is deleted.
 * getNewAppVersion and getNewDevVersion read the records back and compare them with the installed
 * versions. updateDev wraps the caller's UploadListener and has uploadDevFw send the file to a URL
 * from the camera module's device router; after the upload it triggers the upgrade in a way chosen
 * by model and device type. init must run first because it creates both data objects.
 */
package com.dalterex.app.core.modules.update.service;

import android.content.Context;

import app.camera.link.NvtUtils;
import lib.shared.common.core.util.CommonUtil;
import app.util.FileUtils;
import app.bootstrap.util.NetUtils;
import app.util.StringUtils;
import lib.base.util.Logger;
import app.base.util.NamedThread;
import app.kit.base.common.util.ThreadUtil;
import lib.net.http.download.DownloadException;
import lib.shared.framework.net.listener.UploadListener;
import lib.shared.framework.net.parser.impl.socket.SocketMessageParser;
import lib.net.api.ApiResult;
import lib.net.api.HttpResponse;
import lib.shared.framework.net.upload.FwUploader;

import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.db.UpdateNao;
import com.dalterex.app.core.modules.update.db.VersionDaoPlus;
import com.dalterex.app.core.modules.update.model.UpdateException;
import com.dalterex.app.core.modules.update.model.Version;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateService extends AbsService {

    public static final String TAG = "UpdateService";
    public static final String DEV_UMODEL_SPLIT = "@@";
    public VersionDaoPlus versionDao;
    public UpdateNao updateNao;

    public static final int FORMAL_VER=1;
    public static final int EXP_VER=2;
    public static final int EXP_NIGHTLY=3;
    /**
     * Release channel, static so every instance shares it; starts at FORMAL_VER.
     */
    public static int updateType = FORMAL_VER;
    /**
     * Created by uploadDevFw on first use and reused for later uploads.
     */
    public FwUploader fwUploader;
    /**
     * Busy flag for updateDev: set before the upload starts and cleared in its finally block; a
     * call that finds it set fails at once with code 2.
     */
    public boolean isUploading = false;

    public UpdateService(Context context) {
        super(context);
    }

    @Override
    public void init() {
        versionDao = new VersionDaoPlus();
        updateNao = new UpdateNao();
    }

    @Override
    public void initDelay() {
        // Passes true so the network query runs on a background thread, not on the caller's.
        checkVersion(true);
    }

    /**
     * With delay true it starts a named thread that calls this method again with false, then
     * returns at once; with false it does the work on the calling thread. With no network
     * connection it returns without touching the stored records.
     */
    public void checkVersion(final boolean delay) {
        if(delay) {
            new NamedThread(TAG + "_checkVersion") {
                @Override
                public void vrun() {
                    checkVersion(false);
                }
            }.start();
            return;
        }
        if(!NetUtils.isConnected()) return;

        List<Version> ver = updateNao.queryVersion();
        Version dbVer;
        boolean isChanged;
        for(Version v : ver) {
            // Records are keyed by model. A model not stored yet gets a blank Version, which has
            // no localPath, so it skips the change check and is simply filled and saved.
            dbVer = versionDao.findVersion(v.model);
            if (dbVer == null) {
                dbVer = new Version();
            }
            // A downloaded file is kept only while the server's download path, version and md5 all
            // still match the stored ones, compared without case; an empty server field is not
            // compared. For example, stored version "1.0" against server version "1.1" deletes the
            // file and clears localPath.
            if (!StringUtils.isEmpty(dbVer.localPath)) {
                isChanged = false;
                if (!StringUtils.isEmpty(v.downloadPath) && !v.downloadPath.equalsIgnoreCase(dbVer.downloadPath)) {
                    isChanged = true;
                } else if (!StringUtils.isEmpty(v.version) && !v.version.equalsIgnoreCase(dbVer.version)) {
                    isChanged = true;
                } else if (!StringUtils.isEmpty(v.md5) && !v.md5.equalsIgnoreCase(dbVer.md5)) {
                    isChanged = true;
                }
                if (isChanged) {
                    FileUtils.delete(dbVer.localPath);
                    dbVer.localPath = null;
                }
            }
            // copyServerData is called with the stored record as its target, and that record is
            // then saved, whether it is new or existing.
            v.copyServerData(dbVer);
            versionDao.save(dbVer);
        }
    }

    /**
     * An empty current version counts as lower, so anything offered is treated as newer. Otherwise
     * an empty new version gives false. When both are empty the result is true, because curVer is
     * checked first. For two non-empty versions the result is true only when
     * CommonUtil.versionCompare returns a negative number.
     */
    public static boolean isLower(String curVer, String newVer) {
        if(StringUtils.isEmpty(curVer)) {
            return true;
        } else if(StringUtils.isEmpty(newVer)) {
            return false;
        }

        int rst = CommonUtil.versionCompare(curVer, newVer);
        Logger.debug(TAG, "isLower curVer = " + curVer + ",newVer = " + newVer + ",  CommonUtil.versionCompare rst = " + rst);
        return rst < 0;
    }

    public Version getNewAppVersion() {
        // Returns the record stored for this app's model only when the installed app version is
        // lower than it or empty; otherwise returns null.
        Version ver = versionDao.findVersion(DalterexSDK.appMode.getAppModel());
        if(ver != null) {
            if(isLower(ConfigMgr.appInfo.appVersion, ver.version)) {
                return ver;
            }
        }
        return null;
    }

    public static String makeUpdateDeviceUmodel(Device device) {
        return makeUpdateModel(device.getBrand(), device.getModel());
    }

    public static String makeUpdateDeviceInnerUmodel(Device device) {
        return makeUpdateModel(device.getBrand(), device.getInnerModel());
    }

    public static String makeUpdateEdogUmodel(Device device) {
        return makeUpdateModel(device.getBrand(), device.getEdogModel());
    }

    public static String makeUpdateRadarUmodel(Device device) {
        return makeUpdateModel(device.getBrand(), device.getRadarModel());
    }

    /**
     * Returns null when either part is empty, so a device with no radar model, for example, yields
     * no key and matches no version record in getNewDevVersion.
     */
    public static String makeUpdateModel(String brand, String model) {
        if(StringUtils.isEmpty(brand) || StringUtils.isEmpty(model)) {
            return null;
        }

        return brand + DEV_UMODEL_SPLIT + model;
    }

    /**
     * Returns null for a null or empty device list. Otherwise it returns a list, possibly empty,
     * of stored versions that apply to at least one device.
     */
    public List<Version> getNewDevVersion(List<Device> devlist) {
        if(devlist == null || devlist.isEmpty()) {
            return null;
        }

        List<Version> vers = new ArrayList<>();
        List<Version> updates = new ArrayList<>();
        List<Version> tmpUpdates;


        // Only records of categories 1, 4 and 5 are considered; a null result from any of these
        // lookups is skipped.
        tmpUpdates = versionDao.findVersionsByCategory(1);
        if(tmpUpdates != null) {
            vers.addAll(tmpUpdates);
        }
        tmpUpdates = versionDao.findVersionsByCategory(4);
        if(tmpUpdates != null) {
            vers.addAll(tmpUpdates);
        }
        tmpUpdates = versionDao.findVersionsByCategory(5);
        if(tmpUpdates != null) {
            vers.addAll(tmpUpdates);
        }

        String updateMode, updateInnerModel, updateEdogModel, updateRadarModel;
        for(Version v : vers) {
            // Each version is checked against the devices in order, and the scan stops at the
            // first device it matches, so a version is added at most once.
            for(Device d : devlist) {
                updateMode = makeUpdateDeviceUmodel(d);
                updateInnerModel = makeUpdateDeviceInnerUmodel(d);
                updateEdogModel = makeUpdateEdogUmodel(d);
                updateRadarModel = makeUpdateRadarUmodel(d);
                // Main and inner firmware apply only from a set starting version: the device's
                // version must equal oldversion, ignoring case. A device on "1.0" matches a record
                // with oldversion "1.0" but not one with "0.9". In both branches a model match
                // ends the device scan, whether or not the version was added.
                if(v.getModel().equals(updateMode)) {
                    String oldver = v.oldversion;
                    if(d.getVersion().equalsIgnoreCase(oldver) && StringUtils.isNotEmpty(d.getVersion())) {
                        updates.add(v);
                    }
                    break;
                }else if(v.getModel().equals(updateInnerModel)) {
                    String oldver = v.oldversion;
                    if(d.getInnerVersion().equalsIgnoreCase(oldver) && StringUtils.isNotEmpty(d.getInnerVersion())) {
                        updates.add(v);
                    }
                    break;
                }

                // Edog and radar firmware use plain ordering instead: the version is added when
                // the device's version is lower than the record's, or empty.
                if(v.getModel().equals(updateEdogModel) && isLower(d.getEdogVersion(), v.version)) {
                    updates.add(v);
                    break;
                }

                if(v.getModel().equals(updateRadarModel) && isLower(d.getRadarVersion(), v.version)) {
                    updates.add(v);
                    break;
                }
            }
        }
        return updates;
    }

    /**
     * 获取版本更新地域
     */
    public static String getUpdateRegion() {
        // The region follows the string form of the current locale: "zh_CN" or "zh_CN_#Hans" give
        // "china", while "zh_TW" or "en_US" give "other".
        String local = ConfigMgr.appInfo.curLocale.toString();
        Logger.debug(TAG, "getUpdateRegion local:" + local);
        if(local.startsWith("zh_CN")) {
            return "china";
        }

        return "other";
    }

    /**
     * 上传设备固件，并发送升级指令，然后回调结果
     */
    public boolean updateDev(final Device device, final Version ver, final UploadListener uploadListener) {
        // Only one update runs at a time on each instance; a second call gets onUpError with code
        // 2 and returns false without touching the device.
        if(isUploading) {
            Logger.debug(TAG, "uploading " + ver.getModel());
            uploadListener.onUpError(new UpdateException(2, "annother upload is working."));
            return false;
        }

        isUploading = true;
        try {
            // Progress and errors pass straight through to the caller, while onFinish adds the
            // step that makes the device apply the uploaded file.
            UploadListener listener = new UploadListener() {
                @Override
                public void onStart(long totalSize) {
                    uploadListener.onStart(totalSize);
                }

                @Override
                public void onUploadSize(long uploadSize) {
                    uploadListener.onUploadSize(uploadSize);
                }

                @Override
                public void onFinish(String filePath, String rsp) {
                    Logger.debug(TAG, "onFinish:" + filePath);
                    uploadListener.onFinish(filePath, rsp);

                    // Devices matched by isDb1OldVersion only receive the upload; finish is
                    // reported with success false and exit true, and no further command is sent.
                    if(UpdateUtils.isDb1OldVersion(device)) { //老db1版本
                        uploadListener.onUpgradeFinish(false, true);
                    }else {
                        // For device type 2 the router's doUpdateAfterSendPackage runs if a router
                        // exists, and success is reported without checking any reply.
                        if(device.devType == 2) {
                            AbsDeviceRouter router = DalterexSDK.getModule(CameraService.class).deviceRouter;
                            if(router != null) {
                                router.doUpdateAfterSendPackage(device, ver.getCategory());
                            }
                            uploadListener.onUpgradeFinish(true, true);
                        }else {
                            // Other devices answer the upload with a socket message. The update
                            // command is sent only when its command code is 3027 and its status is
                            // 0; any other reply ends without an upgrade callback.
                            HttpResponse rsp2 = (HttpResponse) new SocketMessageParser().parse(rsp, 200);
                            long cmdCode = NvtUtils.getCmdCode(rsp2);
                            long statusCode = NvtUtils.getStatusCode(rsp2);
                            Logger.debug(TAG, "cmd:" + cmdCode + ",status:" + statusCode);
                            if (cmdCode == 3027L && statusCode == 0L) {
                                //发送升级cmd
                                ApiResult apiResult = DalterexSDK.getModule(CameraService.class).cmdSender.sendUpateCmd(device);
                                // Success needs a successful HttpResponse with a status of 0
                                // inside it. Fault 4120 is passed on as the error code with a
                                // timeout message; every other failure becomes code 4.
                                if (apiResult.isSuccess() && apiResult instanceof HttpResponse) {
                                    long code2 = NvtUtils.getStatusCode((HttpResponse) apiResult);
                                    if (code2 == 0L) {
                                        uploadListener.onUpgradeFinish(true, true);
                                    } else {
                                        Logger.error(TAG, "ERROR 3013 status = " + code2);
                                        uploadListener.onUpError(new UpdateException(4, "send cmd failed."));
                                    }
                                } else {
                                    Logger.error(TAG, "ERROR 3013 fault no = " + apiResult.faultNo);
                                    if (apiResult.faultNo == 4120) {
                                        uploadListener.onUpError(new UpdateException(apiResult.faultNo, "send cmd timeout."));
                                    } else {
                                        uploadListener.onUpError(new UpdateException(4, "send cmd failed."));
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onUpgradeFinish(boolean success, boolean exit) {
                }

                @Override
                public void onUpError(Exception e) {
                    uploadListener.onUpError(e);
                }
            };

            // The result of uploadDevFw is not used: its failures reach the caller through
            // onUpError, and updateDev returns true whenever it does not throw.
            uploadDevFw(device, ver, listener);
        } catch (Exception e) {
            uploadListener.onUpError(e);
            return false;
        }finally {
            // Cleared once uploadDevFw returns or throws, which lets the next updateDev call go
            // ahead.
            isUploading = false;
        }
        return true;
    }

    /**
     * Device fw upload.
     *
     * @throws DownloadException the download exception
     */
    private boolean uploadDevFw(final Device device, final Version ver, UploadListener uploadListener) throws DownloadException {
        // Error codes used here: 1 for a missing local file, 3 for no router or an empty upload
        // URL.
        if (fwUploader == null) {
            fwUploader = new FwUploader();
        }

        // A null localPath makes this constructor throw, and updateDev's catch turns that into
        // onUpError.
        File uploadFile = new File(ver.localPath);
        if (!uploadFile.exists()) {
            uploadListener.onUpError(new UpdateException(1, "the upload file is not exist."));
            return false;
        }

        CameraService cs = DalterexSDK.getModule(CameraService.class);

        final AbsDeviceRouter router = cs.deviceRouter;
        if(router == null) {
            uploadListener.onUpError(new UpdateException(3, "the upload url is empty."));
            return false;
        }

        // A device that is recording is told to stop first and given 500 ms before the upload
        // begins.
        if(device.recordInfo.isStarted) { //正在录像，需要停止
            cs.cmdSender.setMediaRecordStatus(device, false);
            ThreadUtil.sleep(500L);
        }

        String uploadUrl = null;
        // Devices matched by isDb1OldVersion use a fixed upload URL. All others take the router's
        // URL for the version's category, with the local file name appended.
        if(UpdateUtils.isDb1OldVersion(device)) { //老db1版本
            uploadUrl = "http://192.168.1.254/FW96675A.bin";
        }else {
            uploadUrl = router.getUploadUrl(device, ver.category);
            //加上文件名
            uploadUrl += File.separator + uploadFile.getName();
        }

        if(StringUtils.isEmpty(uploadUrl)) {
            uploadListener.onUpError(new UpdateException(3, "the upload url is empty."));
            return false;
        }

        //该服务商的设备升级上传的时候，需要指定升级文件名
        if("ROADRAY".equals(device.sp)) {
            String sp_file_name = router.getUploadFilename(device, ver.getCategory());
            sp_file_name = StringUtils.isEmpty(sp_file_name) ? uploadFile.getName() : sp_file_name;
            Logger.debug(TAG, "SP_ACME update:" + sp_file_name);
            return fwUploader.upload(uploadUrl, sp_file_name, uploadFile, uploadListener);
        }else {
            Logger.debug(TAG, "uploadUrl:" + uploadUrl + "   ,file name:" + uploadFile.getName());
            return fwUploader.upload(uploadUrl, uploadFile, uploadListener);
        }
    }

    @Override
    public void onDestroy() {

    }
}
