/*
 * Talks to the cloud API for terminal registration and user feedback. pushTerminalInfos registers
 * the phone and then each known device, copying the returned brand, model and logo into the local
 * device and cloud-device tables. getFeedbackTypes serves issue types from a preference cache that
 * queryIssueTypeList fills. addFeedback zips the log directory, uploads it through CloudService
 * and posts the feedback with the log URL. Request bodies are JSON written by omapper, results are
 * judged by HttpResult.isSuccess, and exceptions are logged and turned into failure values.
 */
package com.dalterex.app.core.modules.msger.db;

import android.os.Looper;

import lib.sdk.app.core.cloud.store.BaseNao;
import app.bootstrap.data.prefs.PreferenceUtil;
import lib.sdk.app.core.cloud.web.HttpResult;
import lib.sdk.app.core.cloud.web.Urls;
import app.util.FileUtils;
import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;
import app.base.util.NamedThread;
import app.util.StringUtils;
import lib.net.http.download.FileDownloader;
import lib.sdk.common.net.http.client.HttpRequest;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.db.DeviceCloudDaoPlus;
import com.dalterex.app.core.modules.camera.db.DeviceDaoPlus;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.cloud.service.CloudService;
import com.dalterex.app.core.modules.msger.model.Feedback;
import com.dalterex.app.core.modules.msger.model.IssueTypeList;
import com.dalterex.app.core.modules.msger.model.TerminalClient;
import com.dalterex.app.core.modules.msger.model.TerminalDevice;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FeedbackNao extends BaseNao {
    /**
     * addFeedback returns 0 on success, these codes for a missing log or a failed upload, and -3
     * for any other failure.
     */
    public static final int FB_ERR_NO_LOG = 2;
    public static final int FB_ERR_UPLOAD_LOG = 3;


    /**
     * Registers this phone; returns true only when cloud access is allowed and the server reports
     * success.
     */
    private boolean pushTerminalClient(){
        if(!isAllowAccessCloud()){
            return false;
        }
        HttpRequest request = HttpRequest.post(Urls.PUSH_TERMINAL_CLIENT);
        request.contentType("application/json");
        HttpResult<JSONObject> result =  null;
        try {

            TerminalClient tc = new TerminalClient();
            tc.model = "android";
            tc.imei = DalterexSDK.getModule(PhoneService.class).getImei();
            tc.osInfo = DalterexSDK.getModule(PhoneService.class).getSystemVerInfo();
            tc.appVersion = ConfigMgr.appInfo.appVersion;
            tc.appVendor = DalterexSDK.appMode.value;
            String param = omapper.writeValueAsString(tc);
            request.send(param);
            int code = request.code();
            String body = request.body();
            result = HttpResult.parseJson(code, body);
            Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", Urls.PUSH_TERMINAL_CLIENT, param, code, body));
            if(result.isSuccess()){
                return true;
            }
        }catch(Exception e){
            Logger.error(TAG, e);
        }
        return false;
    }

    /**
     * Stamps the app mode on dev before sending it. On success it overwrites the device's model
     * and brand, saves it, then creates or updates the DeviceCloud row with the same UUID.
     */
    private boolean pushTerminalDev(Device dev, DeviceDaoPlus devdao, DeviceCloudDaoPlus dcloudDao){
        if(!isAllowAccessCloud()){
            return false;
        }
        HttpRequest request = HttpRequest.post(Urls.PUSH_TERMINAL_DEVICE);
        request.contentType("application/json");
        HttpResult<JSONObject> result =  null;
        try {
            dev.appModel = DalterexSDK.appMode.value;
            TerminalDevice tdev = new TerminalDevice(dev);
            String param = omapper.writeValueAsString(tdev);
            request.send(param);
            int code = request.code();
            String body = request.body();
            result = HttpResult.parseJson(code, body);
            Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", Urls.PUSH_TERMINAL_DEVICE, param, code, body));
            if(result.isSuccess()){
                String brand = result.data.optString("brand");
                String model = result.data.optString("model");
                String logoPath = result.data.optString("logoPath");
                String logoPathBig = result.data.optString("logoPathBig");

                dev.model = model;
                dev.brand = brand;
                devdao.save(dev);
                //同步更新云端设备表
                DeviceCloud devCloud = dcloudDao.getByDeviceCloudUuid(dev.devUuid);
                if(devCloud == null){
                    devCloud = new DeviceCloud();
                }
                devCloud.uuid = dev.devUuid ;
                devCloud.model = model;
                devCloud.brand = brand;

                devCloud.devLogoPath = logoPath;
                devCloud.bigDevLogoPath = logoPathBig;

                // The logo is fetched only when a local path exists and the file is absent, so a
                // logo already on disk is not downloaded again.
                String localLogoPath = devCloud.makeLocalPath();
                if(!StringUtils.isEmpty(localLogoPath)){
                    File localLogo = new File(localLogoPath);
                    if(!localLogo.exists()){
                        FileDownloader downloader = new FileDownloader();
                        try {
                            downloader.download(devCloud.makeRemotePath(), localLogo, null, false);
                            if(localLogo.exists()){
                                // Files under 5000 bytes are deleted instead of announced, so the
                                // next push retries the download. A download IOException is only
                                // logged; the row is still saved and true returned.
                                if(localLogo.length() < 5000){
                                    localLogo.delete();
                                }else{
                                    EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_LOGO_CHANGED, devCloud));
                                }
                            }
                        } catch (IOException e) {
                            Logger.error(TAG, e);
                        }
                    }
                }
                dcloudDao.save(devCloud);
                return true;
            }
        }catch(Exception e){
            Logger.error(TAG, e);
        }
        return false;
    }
    /**
     * Fetches issue types for the current locale. On success the raw body is cached in
     * preferences; on any failure the cache is emptied, so getFeedbackTypes starts a new
     * background fetch.
     */
    private IssueTypeList queryIssueTypeList(){
        try {
            String url = MessageFormat.format(Urls.FEEDBACK_TYPES, 0, ConfigMgr.appInfo.curLocale.toString());
            HttpRequest request = HttpRequest.get(url);
            request.contentType("application/json");
            int code = request.code();
            String body =  request.body();
            request.disconnect();
            HttpResult<IssueTypeList> result = HttpResult.parse(code, body, IssueTypeList.class);
            Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", url, "", code, body));
            if(result.isSuccess()){
                PreferenceUtil.put("APP_FEEDBACK_ITME_tagstring", body);
                return result.data;
            }
        }catch(Exception e){
            Logger.error(TAG, e);
        }
        PreferenceUtil.put("APP_FEEDBACK_ITME_tagstring", "");
        return null;
    }
    /**
     * Zips the logs, copies model, brand and UUID from the last connected device only when they
     * are non-empty, uploads the zip and posts the feedback. The finally block deletes the local
     * zip on every path, including the early returns. Any exception, even from createLogZipFile,
     * ends in -3.
     */
    public int addFeedback(Feedback fb) {
        HttpRequest request = HttpRequest.post(Urls.FEEDBACK_ADD);
        request.contentType("application/json");
        HttpResult<JSONObject> result = null;
        File zipFile = null;
        try {
            //创建log文件并且压缩
            zipFile = createLogZipFile();
            // A missing zip, or one under 100 bytes, counts as no log.
            if(!zipFile.exists() || zipFile.length() < 100) {
                return FB_ERR_NO_LOG;
            }
            Device curDev = DalterexSDK.getModule(CameraService.class).getLastConnectedDev();
            if(curDev != null){
                if(!StringUtils.isEmpty(curDev.model))
                    fb.deviceModel = curDev.model;
                if(!StringUtils.isEmpty(curDev.brand))
                    fb.deviceBrand = curDev.brand;
                if(!StringUtils.isEmpty(curDev.devUuid))
                    fb.uuid = curDev.devUuid;
            }
            fb.appModel = DalterexSDK.appMode.value;

            //上传至obs
            String remoteZipFile = DalterexSDK.getModule(CloudService.class).uploadLog(zipFile, fb.imei);
            fb.logPath = remoteZipFile;
            if(StringUtils.isEmpty(remoteZipFile)){
                return FB_ERR_UPLOAD_LOG;
            }
            String param = omapper.writeValueAsString(fb);
            request.send(param);
            int code = request.code();
            String body = request.body();
            result = HttpResult.parseJson(code, body);
            Logger.debug(TAG, String.format("url:%s|param:%s|rsp:%s|rbody:%s", Urls.FEEDBACK_ADD, param, code, body));
            if(result.isSuccess()){
                return 0;
            }
        }catch(Exception e){
            Logger.error(TAG, e);
        }finally {
            if(zipFile != null){
                //删除本地压缩文件
                FileUtils.delete(zipFile.getAbsolutePath());
            }
        }
        return -3;
    }


    /**
     * Writes fresh camera and phone snapshots into the log directory, which also creates that
     * directory before listFiles reads it. It then empties the zip's folder and zips every entry
     * into feedback.zip.
     */
    public File createLogZipFile() {
        File logPath = new File(StorageMgr.APP_LOG_PATH);
        File camLog = new File(logPath, "baseCamera.txt");
        createFileAndWriteData(camLog, DalterexSDK.getModule(CameraService.class).getCamerasInfo());
        camLog = new File(logPath, "basePhone.txt");
        createFileAndWriteData(camLog, DalterexSDK.getModule(PhoneService.class).getPhoneInfo());

        //压缩整个日志目录
        List<File> files = new ArrayList<>();
        for (File file : logPath.listFiles()){
            files.add(file);
        }
        //统一生成一份压缩文件
        File zipFile = new File(StorageMgr.INNER_PATH_APP_LOGS, "feedback.zip");
        //先删除目录下所有文件
        FileUtils.clearDir(zipFile.getParent(), (String[]) null);
        FileUtils.mkdirs(zipFile.getParent());
        FileUtils.zip(files, zipFile, "");

        return zipFile;

    }


    /**
     * Deletes any old file so the append-mode writer starts from empty; write errors are only
     * logged, and the writer is closed in finally.
     */
    private void createFileAndWriteData(File file, String data) {
        if (file.exists()) {
            file.delete();
        }
        FileUtils.mkdirs(file.getParent());
        FileWriter writer = null;
        try {
            writer = new FileWriter(file, true);
            writer.append(data);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }finally {
            IoUtils.closeQuietly(writer);
        }
    }

    /**
     * With refresh requested off the main thread, it queries synchronously, since Android forbids
     * network calls on the main thread. Otherwise it parses the cached JSON as a 200 response.
     * With no cache it starts a background fetch and returns null, so only a later call sees the
     * result.
     */
    public IssueTypeList getFeedbackTypes(boolean refresh){
        if(Looper.getMainLooper() != Looper.myLooper() && refresh){//非主线程中直接查询
            return queryIssueTypeList();
        }
        String json = PreferenceUtil.get("APP_FEEDBACK_ITME_tagstring", "");
        if(!StringUtils.isEmpty(json)){
            HttpResult<IssueTypeList> rsp = HttpResult.parse(200, json, IssueTypeList.class);
            return rsp.data;
        }
        new NamedThread("update_feedback_item"){
            @Override
            public void vrun() {
                queryIssueTypeList();
            }
        }.start();
        return null;
    }

    /**
     * Devices are pushed only after the phone registers, and the loop stops at the first device
     * that fails. The list-changed event carrying the first device is posted whenever the list is
     * non-empty, even after a failure.
     */
    public void pushTerminalInfos(){
        //激活创建
        boolean ok = pushTerminalClient();
        if(ok){
            CameraService service = DalterexSDK.getModule(CameraService.class);
            //上报设备信息
            List<Device> devs = service.getDeviceList();
            if(devs.size() > 0){
                for(Device dev : devs){
                    ok = pushTerminalDev(dev, service.devDao, service.devCloudDao);
                    if(!ok){
                        break;
                    }
                }
                //通知更新，携带第一个设备
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_LIST_DATA_CHANGE, devs.get(0)));
            }
        }
    }
}
