package app.util;

/**
 * Shortens names for display, such as a camera's SSID used as its default name.
 */
public final class NameUtils {

    private NameUtils() {
    }

    /** The name cut to max characters plus "...", or as is when not longer. */
    public static String abbreviate(String name, int max) {
        return StringUtils.ellipsize(name, max);
    }
}
