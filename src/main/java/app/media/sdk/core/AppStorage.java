/*
 * Holds media storage state in statics. getRootDir returns StorageMgr's temporary root path, and
 * isSupportCurPlayer is a public flag that starts at 1 and is read and written by other code.
 */
package app.media.sdk.core;

import com.dalterex.app.core.modules.base.service.StorageMgr;

/**
 * Media-side storage state: the folder players and the local proxy cache into, and whether the
 * current player engine works on this phone (set to 0 after it failed).
 */
public final class AppStorage {

    public static int isSupportCurPlayer = 1;

    private AppStorage() {
    }

    /** The app's temporary folder (emptied at each start), ending with a separator. */
    public static String getRootDir() {
        return StorageMgr.INNER_PATH_TMP_ROOT;
    }
}
