/*
 * Static helpers for blocking waits and for turning milliseconds into text. Each date or time call
 * builds a new SimpleDateFormat in the default locale and time zone, so no formatter object is
 * shared between calls or threads. The sleep and one-argument formatTime names only forward to
 * delay and formatDuration.
 */
package app.bootstrap.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Waiting and time-text helpers: blocking delays, race times as seconds with hundredths, and the
 * date/time labels of the camera album.
 */
public final class DelayUtil {

    private DelayUtil() {
    }

    /** Blocks for millis; zero or less returns at once, an interrupt ends the wait early. */
    public static void delay(long millis) {
        if (millis <= 0) {
            return;
        }
        try {
            // An interrupt ends the sleep; the exception is dropped and the method returns
            // normally.
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }

    public static void sleep(long millis) {
        delay(millis);
    }

    /** Milliseconds as seconds with two decimals, e.g. 8530 gives "8.53". */
    public static String formatDuration(long millis) {
        // Locale.US keeps a dot as the decimal sign on every device; %.2f rounds to hundredths, so
        // 1234 gives 1.23.
        return String.format(Locale.US, "%.2f", millis / 1000.0);
    }

    public static String formatTime(long millis) {
        return formatDuration(millis);
    }

    /** Time of day of an epoch-millis value: "HH:mm:ss", or "HH:mm" without seconds. */
    public static String formatTime(long time, boolean withSeconds) {
        return new SimpleDateFormat(withSeconds ? "HH:mm:ss" : "HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /** Date of an epoch-millis value: "yyyy-MM-dd", or "MM-dd" without the year. */
    public static String formatDate(long time, boolean withYear) {
        return new SimpleDateFormat(withYear ? "yyyy-MM-dd" : "MM-dd", Locale.getDefault()).format(new Date(time));
    }

    /** Midnight at the start of the day that lies dayOffset days from date. */
    public static Date getDayStart(Date date, int dayOffset) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // The offset is added before the time fields are cleared, so -1 gives the previous day's
        // midnight, and month and year boundaries roll over.
        c.add(Calendar.DAY_OF_MONTH, dayOffset);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }
}
