/*
 * The constructor works out every root path once, from the context, the storage type and the
 * Android version, and keeps them in fields. The getters return those fields as computed.
 */
package lib.core.sdk.app.util.storage;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * The storage roots StorageMgr builds its paths on. Type 2 (TYPE_PUBLIC, write permission granted)
 * keeps the user's photos and videos in the shared folder /sdcard/&lt;rootDir&gt; before Android 10;
 * type 4 (TYPE_PRIVATE), and every type from Android 10 on (scoped storage), keeps them in the
 * app's own external folder, which needs no permission. The app's data (thumbnails, logs, skin,
 * share cache, downloads) is always in the app's own folders, which the FileProvider paths cover.
 */
public class BaseStorage {
    public static final int TYPE_PUBLIC = 2;
    public static final int TYPE_PRIVATE = 4;

    public int type;
    public String rootPath;
    public String userPath;
    public String oldUserPath;
    public String innerPath;
    public String appPath;
    public String sharePath;
    public File privateDir;
    public File publicDir;

    public BaseStorage(Context context, int type, String rootDir) {
        this.type = type;
        // getExternalFilesDir can return null when external storage is not available.
        File appDir = context.getExternalFilesDir(null);
        if (appDir == null) {
            // No external storage mounted: the app's internal folder stands in.
            appDir = context.getFilesDir();
        }
        File publicRoot = new File(Environment.getExternalStorageDirectory(), rootDir);
        // Type 2 on Android 9 gives /sdcard/<rootDir>; type 2 on Android 10 or later, and type 4
        // on any version, give <appDir>/<rootDir>.
        boolean usePublic = type == TYPE_PUBLIC && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q;

        rootPath = usePublic ? publicRoot.getAbsolutePath() : new File(appDir, rootDir).getAbsolutePath();
        // The user folder is always the same path as the root.
        userPath = rootPath;
        // Always the public folder, whatever the type or version, so older downloads can still be
        // found.
        oldUserPath = publicRoot.getAbsolutePath();
        // Always the internal files folder, even when appDir fell back to it.
        innerPath = context.getFilesDir().getAbsolutePath();
        appPath = appDir.getAbsolutePath();
        sharePath = new File(appDir, "share").getAbsolutePath();
        // files to share are written straight into it (About's QR image), so it must exist
        new File(sharePath).mkdirs();
        // The app-specific Download folder is derived from appDir, so it moves to internal storage
        // when the fallback applies.
        privateDir = new File(appDir, Environment.DIRECTORY_DOWNLOADS);
        // Only the path is returned; this constructor does not create that folder.
        publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * True when the root folder exists or can be made.
     */
    public boolean isOk() {
        File root = new File(rootPath);
        // mkdirs returns false when the folder cannot be made, for example when the public folder
        // lacks write permission.
        return root.isDirectory() || root.mkdirs();
    }

    public String getRootPath() {
        return rootPath;
    }

    /** Where downloaded photos and videos go. */
    public String getUserPath() {
        return userPath;
    }

    /** The shared folder of builds before scoped storage, still read for older files. */
    public String getOldUserPath() {
        return oldUserPath;
    }

    /** The app's internal files folder (temp files, internal logs). */
    public String getInnerPath() {
        return innerPath;
    }

    /** The app's own external folder (thumbnails, logs, GPS tracks, skin). */
    public String getAppPath() {
        return appPath;
    }

    /** Cache of files handed to other apps through the FileProvider. */
    public String getSharePath() {
        return sharePath;
    }

    /** Download folder only this app can read (APK downloads from Android 7 on). */
    public File getPrivateDir() {
        return privateDir;
    }

    /** The shared Download folder (APK downloads before Android 7). */
    public File getPublicDir() {
        return publicDir;
    }
}
