package common.kit.app.core.util;

import app.util.StringUtils;

/**
 * Duration labels for the album and player thumbnails.
 */
public class TimeFormat {

    /** "mm:ss", or "h:mm:ss" from one hour, for a duration in ms (StringUtils.formatTime). */
    public static String formatDuration(long ms) {
        return StringUtils.formatTime(ms);
    }
}
