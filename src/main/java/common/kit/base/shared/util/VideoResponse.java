package common.kit.base.shared.util;

import lib.common.core.base.util.ByteUtils;

/**
 * Whether deleting a video goes through the system's delete request (Android 11 and later).
 */
public class VideoResponse {

    public static boolean isEnabled() {
        return ByteUtils.needsDeletePermission();
    }
}
