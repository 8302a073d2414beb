package lib.sdk.app.core.cloud.web;

/**
 * Addresses of the cloud services. Every address (here, in ApiUrls, and the OBS endpoint of
 * CloudService) is built on one base address, read once from the system property
 * "cloud.base.url" (e.g. "http://127.0.0.1:8090"). Empty, the default, means the cloud is off.
 */
public class Urls {

    public static final String BASE_URL = readBaseUrl();

    /** GET the version list: app and firmware records (UpdateNao). */
    public static final String VERSION_LIST = BASE_URL + "/api/version/list";
    public static final String PUSH_TERMINAL_CLIENT = BASE_URL + "/api/terminal/client";
    public static final String PUSH_TERMINAL_DEVICE = BASE_URL + "/api/terminal/device";
    /** MessageFormat pattern: {0} feedback type, {1} locale. */
    public static final String FEEDBACK_TYPES = BASE_URL + "/api/feedback/types?type={0}&locale={1}";
    public static final String FEEDBACK_ADD = BASE_URL + "/api/feedback/add";

    /**
     * True when a base address is set.
     */
    public static boolean isCloudOn() {
        return !BASE_URL.isEmpty();
    }

    private static String readBaseUrl() {
        String url = System.getProperty("cloud.base.url", "").trim();
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }
}
