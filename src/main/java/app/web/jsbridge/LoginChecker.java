/*
 * Checks the account module's login state before an action. When a user is logged on, the callback
 * hears at once and true is returned; otherwise the login screen is started with the callback and
 * false is returned.
 */
package app.web.jsbridge;

import android.app.Activity;

import com.dalterex.app.core.modules.account.model.User;
import com.dalterex.app.core.modules.account.service.AccountService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.UserLoginActivity;

public class LoginChecker {
	public static abstract class LoginCallback {
		public abstract void onLoggedIn(User user, boolean isLoginSuccess);
		public void onCancel() {}
	}

	public static boolean requireLogin(Activity activity, LoginCallback callback) {
		AccountService accountService = DalterexSDK.getModule(AccountService.class);

		if(accountService.isLogon()) {
			if(callback != null) {
				// false here marks an existing session rather than a login that just succeeded.
				callback.onLoggedIn(accountService.user, false);
			}

			return true;
		}

		UserLoginActivity.startForLogin(activity, callback);
		return false;
	}
}
