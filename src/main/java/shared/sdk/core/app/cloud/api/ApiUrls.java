/*
 * Keeps the cloud account endpoints as static strings that are null until load is given a base
 * address. Initializing the class runs Urls.load from the static block, so the first read of any
 * field finds them all filled. A later load call replaces all of them at once.
 */
package shared.sdk.core.app.cloud.api;

import lib.sdk.app.core.cloud.web.Urls;

/**
 * Addresses of the cloud account service, built on the one cloud base address (see Urls, which sets them).
 * USER_GET_INFO and USER_DELETE take the user name through String.format.
 */
public class ApiUrls {

    public static String USER_VCODE;
    public static String USER_VCODE_CHECK;
    public static String USER_LOGIN;
    public static String USER_LOGOUT;
    public static String USER_REGISTER_PHONE;
    public static String USER_REGISTER_EMAIL;
    public static String USER_REGISTER_WECHAT;
    public static String USER_RESET_PHONE;
    public static String USER_GET_INFO;
    public static String USER_DELETE;
    public static String USER_UPDATE_INFO;
    public static String SAVE_QRSCAN_RESULT;

    static {
        Urls.load();
    }

    /** Builds every address on the base address (called by Urls.load). */
    public static void load(String base) {
        // base is joined exactly as given, so a base ending in / yields a double slash: h/ gives
        // h//api/user/vcode.
        USER_VCODE = base + "/api/user/vcode";
        USER_VCODE_CHECK = base + "/api/user/vcode/check";
        USER_LOGIN = base + "/api/user/login";
        USER_LOGOUT = base + "/api/user/logout";
        USER_REGISTER_PHONE = base + "/api/user/register/phone";
        USER_REGISTER_EMAIL = base + "/api/user/register/email";
        USER_REGISTER_WECHAT = base + "/api/user/register/wechat";
        USER_RESET_PHONE = base + "/api/user/reset/phone";
        // The %s placeholder takes the user name, e.g. String.format(USER_GET_INFO, "u1") ends in
        // /api/user/info/u1.
        USER_GET_INFO = base + "/api/user/info/%s";
        USER_DELETE = base + "/api/user/%s";
        USER_UPDATE_INFO = base + "/api/user/info/update";
        SAVE_QRSCAN_RESULT = base + "/api/qrscan/result";
    }
}
