/*
 * Every method reads the system property again, so calls made at different times can give
 * different answers. host and port return their input unchanged unless a host is set, and url only
 * rewrites when a host is set and the URL has a scheme. The offset is only applied together with a
 * host, never on its own.
 */
package app.camera.remote;

/**
 * The camera address setting: the system property {@code dashcam.address}, "HOST" or
 * "HOST+OFFSET" (e.g. "127.0.0.1+10000"). When it is set, every camera IP the code names resolves
 * to HOST and every camera port P to P+OFFSET (a URL without a port counts as its scheme's default
 * port, so plain HTTP 80 becomes 80+OFFSET). Unset, the addresses stay as the code names them.
 * Read on every call, so a test can set it at any time.
 */
public final class CameraAddress {
    public static final String PROPERTY = "dashcam.address";

    private CameraAddress() {
    }

    /** The host part of the setting, or null when the setting is unset. */
    public static String overrideHost() {
        String value = System.getProperty(PROPERTY);
        // A blank value counts as unset, the same as a missing property.
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        value = value.trim();
        int plus = value.indexOf('+');
        // Whatever comes before the first '+' is the host. For example, "cam+100" gives "cam", and
        // "cam" alone gives "cam".
        return plus < 0 ? value : value.substring(0, plus);
    }

    /** The port offset of the setting, 0 when the setting names none or is unset. */
    public static int portOffset() {
        String value = System.getProperty(PROPERTY);
        // An unset property gives 0. A value with no '+' also gives 0.
        if (value == null) {
            return 0;
        }
        int plus = value.indexOf('+');
        // Spaces around the offset are ignored; "cam+ 100" gives 100.
        return plus < 0 ? 0 : Integer.parseInt(value.substring(plus + 1).trim());
    }

    /** A camera IP as the app should reach it. */
    public static String host(String ip) {
        String host = overrideHost();
        return host == null ? ip : host;
    }

    /** A camera port as the app should reach it; 0 (no port) stays 0. */
    public static int port(int port) {
        // The offset is added only when a host is set and the port is positive. For example, with
        // "cam+10000", port 80 becomes 10080, and port 0 stays 0.
        return overrideHost() == null || port <= 0 ? port : port + portOffset();
    }

    /**
     * A URL naming a camera (scheme://ip[:port]/...), pointed at the setting: the host replaced and
     * the port, or the scheme's default port, moved by the offset. Unchanged when unset.
     */
    public static String url(String url) {
        if (overrideHost() == null || url == null) {
            return url;
        }
        // Text without "://" is returned unchanged.
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        String scheme = url.substring(0, schemeEnd).toLowerCase();
        int authStart = schemeEnd + 3;
        int authEnd = url.length();
        // The authority ends at the first '/', '?' or '#' after the scheme, or at the end of the
        // URL.
        for (int i = authStart; i < url.length(); i++) {
            char c = url.charAt(i);
            if (c == '/' || c == '?' || c == '#') {
                authEnd = i;
                break;
            }
        }
        String authority = url.substring(authStart, authEnd);
        int port;
        // The last ':' marks the port, so any user information before the host does not take its
        // place.
        int colon = authority.lastIndexOf(':');
        if (colon >= 0) {
            port = Integer.parseInt(authority.substring(colon + 1));
        } else if ("https".equals(scheme)) {
            port = 443;
        } else if ("rtsp".equals(scheme)) {
            port = 554;
        } else {
            port = 80;
        }
        return url.substring(0, authStart) + overrideHost() + ":" + port(port) + url.substring(authEnd);
    }
}
