package lib.shared.common.core.util;

/**
 * Version string comparison.
 */
public final class CommonUtil {

    private CommonUtil() {
    }

    /**
     * Compares dotted versions part by part, numerically where both parts are numbers and as text
     * otherwise; a missing part counts as 0. Returns below 0, 0 or above 0, e.g. "1.2" < "1.10".
     */
    public static int versionCompare(String v1, String v2) {
        String[] a = v1.trim().split("\\.");
        String[] b = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int r;
            if (x.matches("[0-9]+") && y.matches("[0-9]+")) {
                r = Long.compare(Long.parseLong(x), Long.parseLong(y));
            } else {
                r = x.compareTo(y);
            }
            if (r != 0) {
                return r;
            }
        }
        return 0;
    }
}
