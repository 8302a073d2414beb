package common.kit.app.core.util;

import android.app.Activity;

import app.util.FileUtils;

/**
 * Deletes album files through the system's delete confirmation where the system needs it.
 */
public class DeleteHelper {

    /**
     * Starts the system delete request for path (mediaType 1 image, 2 video); the answer comes to
     * the activity's onActivityResult with requestCode. False when no request was started and the
     * caller asks the user itself.
     */
    public static boolean tryDeleteFile(Activity activity, int requestCode, String path, int mediaType) {
        return FileUtils.requestDeletePermission(activity, requestCode, path, mediaType);
    }
}
