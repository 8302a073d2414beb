/*
 * Two static text helpers with no state: a number-by-number version comparison and a null-tolerant
 * prefix cut.
 */
package app.common.util;

/**
 * Small text helpers of the settings screen: firmware version comparison and cutting long texts.
 */
public final class TextHelper {

    private TextHelper() {
    }

    /**
     * Compares two version texts number by number ("F666_V1.00.18" against "F666_V1.00.9" gives
     * 1): below 0 when v1 is older, 0 when equal, above 0 when newer. A null version is the oldest.
     */
    public static int compareVersion(String v1, String v2) {
        if (v1 == null || v2 == null) {
            return v1 == null ? (v2 == null ? 0 : -1) : 1;
        }
        // Every run of non-digits becomes a space: "F666_V1.00.18" gives [666, 1, 00, 18] and
        // "F666_V1.00.9" gives [666, 1, 00, 9], so the fourth part (18 > 9) decides. A text
        // without digits gives [""].
        String[] a = v1.replaceAll("[^0-9]+", " ").trim().split(" ");
        String[] b = v2.replaceAll("[^0-9]+", " ").trim().split(" ");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // A missing or empty part counts as 0, so "1.0" equals "1" and a text without digits
            // equals "0".
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    /** The first max characters of text; null gives "". */
    public static String truncate(String text, int max) {
        if (text == null) {
            return "";
        }
        // max must not be negative; "abcdef" with max 3 gives "abc", and a text no longer than max
        // is returned as is.
        return text.length() <= max ? text : text.substring(0, max);
    }
}
