/*
 * Builds the app's directory layout once from a BaseStorage rooted at
 * DalterexSDK.appMode.storageRootDir and publishes every path as a static string that ends with a
 * separator. The synchronized initGlobalPath(Context) picks a storage type from the platform
 * version and the write-storage permission, then delegates to the two-argument overload. That
 * overload derives each path, empties the temporary tree, creates the folders and drops .nomedia
 * markers. When BaseStorage reports failure, every path stays unset.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import lib.common.core.base.util.ByteUtils;
import app.util.FileUtils;
import lib.base.util.Logger;
import lib.core.sdk.app.util.storage.BaseStorage;

import com.dalterex.app.core.modules.base.DalterexSDK;

import java.io.File;
import java.io.IOException;

public class StorageMgr extends AbsMgr {
    public static final String TAG = "StorageMgr";

    public PhoneService phoneService;
    public Context context;

    public static String SDCARD_ROOT_PATH;
    public static String USER_PATH_ROOT_OLD;
    public static String USER_PATH_ROOT;
    public static String USER_IMG_PATH;
    public static String USER_IMG_PATH_OLD;
    public static String USER_VIDEO_PATH_OLD;
    //用户gps轨迹文件夹
    public static String USER_TRACK_PATH;
    public static String USER_AR_PATH;
    public static String APP_SKIN_RES_PATH;
    public static String USER_VIDEO_PATH;
    public static String USER_TRACk_PATH_OLD;

    public static String APP_SHARE_PATH;

    //应用缩略图的存放路经
    public static String APP_IMG_THUMB_PATH;
    //应用音乐文件的存放路经
    public static String APP_MUSIC_THUMB_PATH;
    //生态视频的存放路径
    public static String APP_ECOLOGY_VIDEO_PATH;

    //应用信息待发送对象包
    public static String APP_ECOLOGY_OBJECTS_PATH;
    //生态缩略图的存放路径
    public static String APP_ECOLOGY_THUMBS_PATH;

    public static String APP_LOG_PATH;

    // 应用的设备缩略图存放路径，即 /APP_ROOT_DIR/thumb/dev下
    public static String DEV_IMG_THUMB_PATH;
    public static String INNER_PATH_TMP_ROOT;
    public static String TEMP_CACHE_FILE_PATH;
    public static String TEMP_COMPRESS_FILE_PATH;
    // 保存临时文件的文件夹
    public static String TEMP_OTHER_FILE_PATH;
    public static String TEMP_CACHE_FILE_VIDEO_PATH;

    public static String INNER_PATH_APP_ROOT;
    public static String INNER_PATH_APP_LOGS;

    /**
     * The standard Android marker file that keeps the media scanner from indexing a folder's
     * contents.
     */
    public static String NOMEDIA_FOLDER_FILENAME = ".nomedia";
    /**
     * Set after the first initGlobalPath(Context) call even when storage failed, so later calls
     * through that overload return at once.
     */
    public static boolean isInited;

    @Override
    public void init() {
    }

    @Override
    public void destroy() {
    }

    public StorageMgr(PhoneService phoneService, Context context) {
        this.phoneService = phoneService;
        this.context = context;
    }

    /**
     * Not synchronized and does not check isInited, so a direct call rebuilds BaseStorage and
     * reassigns every path.
     */
    public static void initGlobalPath(Context context, int type) {
        DalterexSDK.baseStorage = new BaseStorage(context, type, DalterexSDK.appMode.storageRootDir);

        Logger.info(TAG, "initGlobalPath type = " + type
            + ", isOk = " + DalterexSDK.baseStorage.isOk()
            + ", root = " + DalterexSDK.baseStorage.getRootPath());

        if (DalterexSDK.baseStorage.isOk()) {
            SDCARD_ROOT_PATH = DalterexSDK.baseStorage.getRootPath() + File.separator;
            USER_PATH_ROOT = DalterexSDK.baseStorage.getUserPath() + File.separator;
            // Example: with an inner path of /x/files, this becomes /x/files/clean/ and
            // TEMP_CACHE_FILE_VIDEO_PATH later becomes /x/files/clean/cache/video_thumb/.
            INNER_PATH_TMP_ROOT = DalterexSDK.baseStorage.getInnerPath() + File.separator + "clean/";
            INNER_PATH_APP_LOGS = DalterexSDK.baseStorage.getInnerPath() + File.separator + "logs/";
            INNER_PATH_APP_ROOT = DalterexSDK.baseStorage.getAppPath() + File.separator;

            // Images and videos share the user root, so both mkdirs calls below target the same
            // folder.
            USER_IMG_PATH = USER_PATH_ROOT;
            USER_VIDEO_PATH = USER_PATH_ROOT;
            //兼容旧目录
            if (ByteUtils.useScopedStorage()) {
                USER_TRACK_PATH = INNER_PATH_APP_ROOT + "gps/";
                USER_AR_PATH = USER_TRACK_PATH + "ar/";

                USER_PATH_ROOT_OLD = DalterexSDK.baseStorage.getOldUserPath() + File.separator;
                USER_IMG_PATH_OLD = USER_PATH_ROOT_OLD;
                USER_VIDEO_PATH_OLD = USER_PATH_ROOT_OLD;
                USER_TRACk_PATH_OLD = USER_PATH_ROOT_OLD + "gps/";
            } else {
                USER_TRACK_PATH = USER_PATH_ROOT + "gps/";
                USER_AR_PATH = USER_TRACK_PATH + "ar/";
            }

            APP_LOG_PATH = INNER_PATH_APP_ROOT + "log/";
            //皮肤存在的路径
            APP_SKIN_RES_PATH = INNER_PATH_APP_ROOT + "skin/";
            //用于向其他程序分享文件的缓存
            APP_SHARE_PATH = DalterexSDK.baseStorage.getSharePath() + File.separator;
            //应用缩略图的存放路径
            APP_IMG_THUMB_PATH = INNER_PATH_APP_ROOT + "thumb/";
            //应用音乐文件的存放路经
            APP_MUSIC_THUMB_PATH = INNER_PATH_APP_ROOT + "music/";
            //生态视频路径
            APP_ECOLOGY_VIDEO_PATH = INNER_PATH_APP_ROOT + "ecology/vidoes/";
            //生态待发送对象文件路径
            APP_ECOLOGY_OBJECTS_PATH = INNER_PATH_APP_ROOT + "ecology/objects/";
            //生态文件对象文件路径
            APP_ECOLOGY_THUMBS_PATH = INNER_PATH_APP_ROOT + "ecology/thumbs/";
            // 应用的设备缩略图路径
            DEV_IMG_THUMB_PATH = INNER_PATH_APP_ROOT + "thumb/dev/";
            //缓存文件夹
            TEMP_CACHE_FILE_PATH = INNER_PATH_TMP_ROOT + "cache/";

            TEMP_CACHE_FILE_VIDEO_PATH = TEMP_CACHE_FILE_PATH + "video_thumb/";

            TEMP_COMPRESS_FILE_PATH = INNER_PATH_TMP_ROOT + "compress/";

            TEMP_OTHER_FILE_PATH = INNER_PATH_TMP_ROOT + "other/";

            //清理临时缓存文件
            File cacheDir = new File(INNER_PATH_TMP_ROOT);
            if (cacheDir.exists()) {
                FileUtils.deleteFiles(INNER_PATH_TMP_ROOT, null);
            }

            //根据新规划目录创建
            FileUtils.mkdirs(USER_IMG_PATH);
            FileUtils.mkdirs(USER_VIDEO_PATH);
            FileUtils.mkdirs(USER_TRACK_PATH);
            FileUtils.mkdirs(USER_AR_PATH);
            FileUtils.mkdirs(APP_LOG_PATH);
            FileUtils.mkdirs(APP_SKIN_RES_PATH);
            FileUtils.mkdirs(APP_IMG_THUMB_PATH);
            FileUtils.mkdirs(APP_MUSIC_THUMB_PATH);
            FileUtils.mkdirs(APP_ECOLOGY_VIDEO_PATH);
            FileUtils.mkdirs(APP_ECOLOGY_OBJECTS_PATH);
            FileUtils.mkdirs(APP_ECOLOGY_THUMBS_PATH);
            FileUtils.mkdirs(DEV_IMG_THUMB_PATH);
            FileUtils.mkdirs(TEMP_CACHE_FILE_PATH);
            FileUtils.mkdirs(TEMP_CACHE_FILE_VIDEO_PATH);
            FileUtils.mkdirs(TEMP_COMPRESS_FILE_PATH);
            FileUtils.mkdirs(TEMP_OTHER_FILE_PATH);

            // Created after the mkdirs calls so the parent folders exist; a failed create is only
            // logged and does not stop initialisation.
            File file = new File(INNER_PATH_APP_ROOT + NOMEDIA_FOLDER_FILENAME);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Logger.exception(TAG, e);
                }
            }
            file = new File(INNER_PATH_TMP_ROOT + NOMEDIA_FOLDER_FILENAME);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    Logger.exception(TAG, e);
                }
            }
        } else {
            Logger.error(TAG, "baseStorage init failed.");
        }
    }

    public static synchronized void initGlobalPath(Context context) {
        if (isInited) {
            return;
        }
        // Example: on API 30 without WRITE_EXTERNAL_STORAGE the type is 4; with the permission
        // granted, or below API 23 where it is not checked at runtime, the type is 2.
        int type = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                (context.checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED ?
                        4 : 2) : 2;
        initGlobalPath(context, type);
        isInited = true;
    }

    public void initDirectoryUrl() {
    }

    public void updateSDCardSpaceAlarm() {

    }
}
