/*
 * Holds the cloud service addresses as static strings built on one base address. The static block
 * fills them when the class loads, and load() rebuilds them and passes the base on to
 * ApiUrls.load. Code that copied a field earlier keeps the old value after a later load().
 */
package lib.sdk.app.core.cloud.web;

import shared.sdk.core.app.cloud.api.ApiUrls;

/**
 * Addresses of the cloud services. Every address (here, in ApiUrls, and the OBS endpoint of
 * CloudService) is built on one base address from the system property "cloud.base.url"
 * (e.g. "http://127.0.0.1:8090"), read when this class loads and again by load() (CloudService.init,
 * at every start of the SDK). Empty, the default, means the cloud is off.
 */
public class Urls {

    public static String BASE_URL;

    /** GET the version list: app and firmware records (UpdateNao). */
    public static String VERSION_LIST;
    public static String PUSH_TERMINAL_CLIENT;
    public static String PUSH_TERMINAL_DEVICE;
    /** MessageFormat pattern: {0} feedback type, {1} locale. */
    public static String FEEDBACK_TYPES;
    public static String FEEDBACK_ADD;

    static {
        load();
    }

    /** Reads the base address again and builds every address on it (here and in ApiUrls). */
    public static void load() {
        BASE_URL = readBaseUrl();
        VERSION_LIST = BASE_URL + "/api/version/list";
        PUSH_TERMINAL_CLIENT = BASE_URL + "/api/terminal/client";
        PUSH_TERMINAL_DEVICE = BASE_URL + "/api/terminal/device";
        FEEDBACK_TYPES = BASE_URL + "/api/feedback/types?type={0}&locale={1}";
        FEEDBACK_ADD = BASE_URL + "/api/feedback/add";
        ApiUrls.load(BASE_URL);
    }

    /**
     * True when a base address is set.
     */
    public static boolean isCloudOn() {
        // BASE_URL is never null after loading, because readBaseUrl falls back to an empty string.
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
