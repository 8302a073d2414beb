package shared.sdk.core.app.cloud.api;

import lib.sdk.app.core.cloud.web.Urls;

/**
 * Addresses of the cloud account service, built on the one cloud base address (see Urls).
 * USER_GET_INFO and USER_DELETE take the user name through String.format.
 */
public class ApiUrls {

    public static final String USER_VCODE = Urls.BASE_URL + "/api/user/vcode";
    public static final String USER_VCODE_CHECK = Urls.BASE_URL + "/api/user/vcode/check";
    public static final String USER_LOGIN = Urls.BASE_URL + "/api/user/login";
    public static final String USER_LOGOUT = Urls.BASE_URL + "/api/user/logout";
    public static final String USER_REGISTER_PHONE = Urls.BASE_URL + "/api/user/register/phone";
    public static final String USER_REGISTER_EMAIL = Urls.BASE_URL + "/api/user/register/email";
    public static final String USER_REGISTER_WECHAT = Urls.BASE_URL + "/api/user/register/wechat";
    public static final String USER_RESET_PHONE = Urls.BASE_URL + "/api/user/reset/phone";
    public static final String USER_GET_INFO = Urls.BASE_URL + "/api/user/info/%s";
    public static final String USER_DELETE = Urls.BASE_URL + "/api/user/%s";
    public static final String USER_UPDATE_INFO = Urls.BASE_URL + "/api/user/info/update";
    public static final String SAVE_QRSCAN_RESULT = Urls.BASE_URL + "/api/qrscan/result";
}
