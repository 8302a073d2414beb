/*
 * A static slot holds the caller's LoginCallback while the screen is open. login runs
 * userNao.login in a background task and, on code 0 with a logged-on account, passes the user to
 * that callback and closes; if the screen is closed first, onDestroy calls onCancel instead. Both
 * paths clear the slot before calling, so a callback gets at most one answer.
 */
package com.dalterex.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import app.task.async.BackgroundTask;
import app.util.StringUtils;
import app.web.jsbridge.LoginChecker;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.account.model.User;
import com.dalterex.app.core.modules.account.service.AccountService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

/**
 * Sign-in screen opened by LoginChecker.requireLogin: signs in with account and password through
 * AccountService, then tells the waiting callback (onLoggedIn with the user) and closes; leaving
 * without signing in calls its onCancel.
 */
public class UserLoginActivity extends AbsActionbarActivity {
    /** The callback of the sign-in in progress; one at a time. */
    public static LoginChecker.LoginCallback pendingCallback;

    public EditText accountEdit;
    public EditText passwordEdit;
    /**
     * Set on success so onDestroy, which also runs after that finish, does not report a cancel.
     */
    public boolean loggedIn;

    public static void startForLogin(Activity activity, LoginChecker.LoginCallback callback) {
        // A second start before the first screen answers overwrites the slot, and the earlier
        // callback then gets no answer.
        pendingCallback = callback;
        activity.startActivity(new Intent(activity, UserLoginActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        setTitleText(getString(R.string.user_login_title));
        accountEdit = findViewById(R.id.et_account);
        passwordEdit = findViewById(R.id.et_password);
        findViewById(R.id.tv_login).setOnClickListener(v -> login());
    }

    public void login() {
        final User user = new User();
        user.username = accountEdit.getText().toString().trim();
        user.password = passwordEdit.getText().toString();
        // An account that is blank after trimming, or an empty password, returns with no message
        // and no request; spaces in the password count.
        if (StringUtils.isEmpty(user.username) || StringUtils.isEmpty(user.password)) {
            return;
        }
        final AccountService accountService = DalterexSDK.getModule(AccountService.class);
        new BackgroundTask<Object, Integer>() {
            @Override
            public Integer doInBackground(Object param) {
                return accountService.userNao.login(user);
            }

            @Override
            public void onPostExecute(Integer code) {
                // Both checks must pass; a 0 without a logged-on account is treated as a failure
                // and shown with its code.
                if (code == 0 && accountService.isLogon()) {
                    loggedIn = true;
                    LoginChecker.LoginCallback cb = pendingCallback;
                    pendingCallback = null;
                    if (cb != null) {
                        cb.onLoggedIn(accountService.user, true);
                    }
                    finish();
                } else {
                    // The code is formatted into the failure text, so code 3 shows the message
                    // with 3 in it.
                    showMessage(getString(R.string.user_login_failed, code));
                }
            }
        }.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // isFinishing keeps a rotation, which destroys the activity without finishing it, from
        // cancelling a sign-in that is still open.
        if (!loggedIn && pendingCallback != null && isFinishing()) {
            LoginChecker.LoginCallback cb = pendingCallback;
            pendingCallback = null;
            cb.onCancel();
        }
    }
}
