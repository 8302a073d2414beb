/*
 * Uploads files to an OBS bucket. init loads the cloud base URL into endPoint, and initDelay
 * builds the OBS client from it. The avatar and log helpers build object keys and pass them to
 * uploadFile, which returns the decoded object URL or null. init must run before initDelay, since
 * an empty endPoint leaves the client unset.
 */
package com.dalterex.app.core.modules.cloud.service;

import android.content.Context;

import com.obs.services.ObsClient;
import com.obs.services.ObsConfiguration;
import com.obs.services.model.AuthTypeEnum;
import com.obs.services.model.PutObjectResult;

import app.util.StringUtils;
import app.util.FileUtils;
import lib.base.util.Logger;
import lib.sdk.app.core.cloud.web.Urls;

import com.dalterex.app.core.modules.base.AbsService;

import java.io.File;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;

/**
 * 使用华为云OBS服务
 */
public class CloudService extends AbsService {
    /**
     * 公共存储桶：用户头像、日志
     */
    public static String BUCKET_PUBLIC = "6zhentan";


    /**
     * Key templates; placeholders in braces are filled in by callers with String.replace, as
     * uploadAvatar does with {username}.
     */
    public static String KEY_USER_AVATAR_HEAD = "app/user/{username}/avatar/";
    public static String KEY_ECOLOGY_SHARE = "ecology/{yyyyMM}/{userid}/{ddHHmmss}_{duration}_{client}.{suffix}";
    public static String KEY_LOGS_HEAD = "inner/logs/";

    public ObsClient obsClient;
    public final static String accessKey = "YOUR_ACCESS_KEY";
    /** The OBS endpoint: the cloud base address (Urls), set by init. */
    public static String endPoint;
    public final static String secretKey = "YOUR_SECRET_KEY";

    public CloudService(Context context) {
        super(context);
    }

    @Override
    public void init() {
        Urls.load();
        endPoint = Urls.BASE_URL;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void initDelay() {
        if(StringUtils.isEmpty(endPoint)) return; // cloud off: no client, uploads return null
        ObsConfiguration obsConfig = new ObsConfiguration();
        obsConfig.setEndPoint(endPoint);
        obsConfig.setAuthType(AuthTypeEnum.OBS);
        obsClient = new ObsClient(accessKey, secretKey,endPoint);
    }

    /**
     * The key is the user's avatar folder plus a year folder and an MMddHHmmss stamp. Example: for
     * user u1 and a jpg file it is app/user/u1/avatar/<yyyy>/<MMddHHmmss>_android.jpg.
     */
    public String uploadAvatar(File avatarFile, String username){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MMddHHmmss");
        String key = KEY_USER_AVATAR_HEAD.replace("{username}", username) + sdf.format(System.currentTimeMillis()) + "_android." + FileUtils.getExtension(avatarFile);
        return uploadFile(BUCKET_PUBLIC, key, avatarFile);
    }

    /**
     * Returns null when the result or its URL is empty, or when any exception is thrown, including
     * the NullPointerException raised when initDelay left obsClient unset. The URL is
     * percent-decoded as UTF-8 before it is returned.
     */
    public String uploadFile(String bucket, String fileKey, File uploadFile){
        try {
            PutObjectResult file = obsClient.putObject(bucket, fileKey, uploadFile);
            if(file == null || StringUtils.isEmpty(file.getObjectUrl())){
                return null;
            }
            Logger.error(TAG, file.toString());
            return URLDecoder.decode(file.getObjectUrl(), "UTF-8");
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        return null;
    }

    public String uploadLog(File logZipFile, String imei){
        // The yyyy/MM/dd/HHmmss pattern puts logs into year, month and day folders, for example
        // inner/logs/<yyyy>/<MM>/<dd>/<HHmmss>_android_<imei>.zip.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd/HHmmss");
        String key = KEY_LOGS_HEAD + sdf.format(System.currentTimeMillis()) + "_android_" + imei + "." + FileUtils.getExtension(logZipFile);
        return uploadFile(BUCKET_PUBLIC, key, logZipFile);
    }
}
