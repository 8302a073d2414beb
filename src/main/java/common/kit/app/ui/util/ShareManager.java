package common.kit.app.ui.util;

import android.app.Activity;

import lib.common.app.ui.helper.ShareHelper;

/**
 * Shares album files through the system share sheet (see ShareHelper).
 */
public class ShareManager {

    public static final int SHARE_TYPE_IMG = ShareHelper.SHARE_TYPE_IMG;
    public static final int SHARE_TYPE_VIDEO = ShareHelper.SHARE_TYPE_VIDEO;

    private static final ShareManager INSTANCE = new ShareManager();

    public static ShareManager getInstance() {
        return INSTANCE;
    }

    public void shareFile(Activity activity, String path, int type) {
        ShareHelper.getInstance().share(activity, path, type);
    }
}
