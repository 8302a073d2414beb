/*
 * Shared helpers for the cloud access classes: a log tag, the JSON mapper from JsonUtil, an online
 * check that combines Urls and NetUtils, and a session cookie built from AccountService's
 * signed-in user.
 */
package lib.sdk.app.core.cloud.store;

import app.bootstrap.util.NetUtils;
import lib.kit.common.base.util.JsonUtil;
import lib.sdk.app.core.cloud.web.Urls;

import com.dalterex.app.core.modules.account.model.User;
import com.dalterex.app.core.modules.account.service.AccountService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Base of the cloud access objects: their log tag, the JSON mapper, the checks whether the cloud
 * may be called, and the signed-in user's session cookie.
 */
public class BaseNao {
    /**
     * getClass() runs on the instance, so each subclass gets its own simple name as its tag.
     */
    public final String TAG = getClass().getSimpleName();
    public final ObjectMapper omapper = JsonUtil.getMapper();

    /** The cloud is set (Urls) and the phone is online. */
    public boolean isAllowAccessCloud() {
        return Urls.isCloudOn() && NetUtils.isConnected();
    }

    /** True when a call to the cloud must not be made now. */
    public boolean isInterceptCloudApi() {
        return !isAllowAccessCloud();
    }

    /** "session=&lt;id&gt;" of the signed-in user, "" when nobody is. */
    public String getCookie() {
        AccountService accountService = DalterexSDK.getModule(AccountService.class);
        User user = accountService == null ? null : accountService.user;
        // A missing AccountService, user or session id gives an empty cookie; otherwise a session
        // id of abc gives "session=abc".
        if (user == null || user.sessionId == null) {
            return "";
        }
        return "session=" + user.sessionId;
    }
}
