package app.util;

import java.util.Locale;

/**
 * Small string helpers: emptiness checks, number/phone tests and display formatting of sizes,
 * times and long names.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /** True for null or "". */
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    /** True for null, "" or whitespace only. */
    public static boolean isBlank(CharSequence s) {
        if (s != null) {
            for (int i = 0; i < s.length(); i++) {
                if (!Character.isWhitespace(s.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /** True for a non-empty string of ASCII digits only. */
    public static boolean isNumeric(String s) {
        return s != null && s.matches("[0-9]+");
    }

    /** True when an account name is a phone number (digits, optional leading +) rather than an e-mail. */
    public static boolean isPhone(String s) {
        return s != null && s.matches("\\+?[0-9]+");
    }

    /** Drops the double quotes WifiInfo.getSSID() puts around a UTF-8 SSID. */
    public static String stripQuotes(String s) {
        if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    /** Bytes as "512 B", "12.34 KB", "1.50 MB" or "3.72 GB". */
    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.2f %s", value, units[unit]);
    }

    public static String formatFileSize(long bytes) {
        return formatSize(bytes);
    }

    /** Milliseconds as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatTime(long millis) {
        long total = Math.max(0, millis / 1000);
        long h = total / 3600;
        long m = total % 3600 / 60;
        long s = total % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * True when the status bar stays dark with light icons, which is when the status_bar_black
     * string is empty (a non-empty one asks for dark icons on a light bar).
     */
    public static boolean isBlackStatusBar(String statusBarBlack) {
        return isEmpty(statusBarBlack);
    }

    /** Cuts a longer text to its first max characters followed by "...". */
    public static String ellipsize(String s, int max) {
        if (s == null || s.length() <= max) {
            return s;
        }
        return s.substring(0, max) + "...";
    }
}
