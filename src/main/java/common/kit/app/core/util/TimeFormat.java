package common.kit.app.core.util;

import java.util.Locale;

/**
 * Duration labels for the album and player thumbnails.
 */
public class TimeFormat {

    /** "mm:ss", or "h:mm:ss" from one hour, for a duration in ms. */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        long h = seconds / 3600;
        long m = seconds % 3600 / 60;
        long s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }
}
