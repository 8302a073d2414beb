/*
 * Shares a local file with another app. share turns the path into a content URI through
 * FileProvider, under the app's own authority or a given one, then sends it with ACTION_SEND
 * through a chooser. The type code picks the MIME type. The single shared instance holds no state.
 */
package lib.common.app.ui.helper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dalterex.app.ui.fw.provider.MyContentProvider;

import java.io.File;

/**
 * Shares a local photo or video with another app (ACTION_SEND through the app's FileProvider).
 */
public class ShareHelper {
    public static final int SHARE_TYPE_IMG = 1;
    public static final int SHARE_TYPE_VIDEO = 2;

    private static final ShareHelper INSTANCE = new ShareHelper();

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    public void share(Activity activity, String path, int type) {
        share(activity, MyContentProvider.CONTENT_AUTHORITY, path, type);
    }

    public void share(Activity activity, String authority, String path, int type) {
        // getUriForFile throws IllegalArgumentException when the file is outside the roots
        // configured for that authority, so the path must lie in one of them.
        Uri uri = FileProvider.getUriForFile(activity, authority, new File(path));
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Any code other than SHARE_TYPE_VIDEO, including an unknown one, is sent as an image.
        intent.setType(type == SHARE_TYPE_VIDEO ? "video/*" : "image/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Without this grant the receiving app could not read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * The type is passed through unchanged, so SHARE_TYPE_VIDEO shares a video here too.
     */
    public void shareImage(Activity activity, String path, int type) {
        share(activity, path, type);
    }
}
