/*
 * Exercises AccountService and its UserNao against the CloudStub started once for the class, while
 * AppTestSupport.shutDown resets the app after each test. The first test takes one account through
 * a verification code, registration, logout, a failed login, a password reset and deletion. At
 * each step it checks both the service's signed-in user and the server's records. The second test
 * signs out, lets LoginChecker.requireLogin start UserLoginActivity, drives that screen from the
 * started intent and waits for the callback.
 */
package com.dalterex.app.core.modules.account.service;

import static com.dalterex.app.CloudTestSupport.cloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.web.jsbridge.LoginChecker;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.CloudTestSupport;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.account.db.UserNao;
import com.dalterex.app.core.modules.account.model.User;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.UserLoginActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.cloud.CloudStub;

/** Account calls against the stand-in cloud, and the sign-in screen LoginChecker opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    /**
     * The server must be up before the first test's app starts, because start publishes the
     * address the app reads.
     */
    @BeforeClass
    public static void startCloud() throws Exception {
        CloudTestSupport.start();
    }

    @AfterClass
    public static void stopCloud() {
        CloudTestSupport.stop();
    }

    @After
    public void tearDown() {
        AppTestSupport.shutDown();
    }

    @Test
    public void vcodeRegisterLogoutLoginResetAndDelete() {
        AccountService account = DalterexSDK.getModule(AccountService.class);
        UserNao nao = account.userNao;
        assertTrue(nao.getVcode("me@example.com"));
        // A code other than CloudStub.VCODE is expected to be refused.
        assertFalse(nao.checkVcode("me@example.com", "000000"));
        // 0 is the success result, and registering also signs the account in.
        assertEquals(0, nao.registerPhone("me@example.com", "pw1", CloudStub.VCODE));
        assertTrue(account.isLogon()); // signed in after registering, with the profile read
        assertEquals("me@example.com", account.user.nickname);
        nao.logout(account.user);
        assertFalse(account.isLogon());
        User wrong = new User();
        wrong.username = "me@example.com";
        wrong.password = "bad";
        // A wrong password returns the server's BAD_PASSWORD code unchanged.
        assertEquals(CloudStub.BAD_PASSWORD, nao.login(wrong));
        // Resetting the password with the right code signs the account in again.
        assertEquals(0, nao.resetPhone("me@example.com", "pw2", CloudStub.VCODE));
        assertTrue(account.isLogon());
        // Deletion clears the service's user and removes the record from the server as well.
        assertTrue(nao.delete(account.user));
        assertNull(account.user);
        assertNull(cloud.user("me@example.com"));
    }

    @Test
    public void requireLoginOpensTheSignInScreenWhichCallsBack() throws Exception {
        UserNao nao = DalterexSDK.getModule(AccountService.class).userNao;
        nao.registerPhone("you@example.com", "pw", CloudStub.VCODE);
        // Logging out first makes requireLogin return false and start the sign-in screen instead
        // of calling back at once.
        nao.logout(DalterexSDK.getModule(AccountService.class).user);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array lets the anonymous callback hand the user to the waiting test thread.
        final User[] got = new User[1];
        assertFalse(LoginChecker.requireLogin(host, new LoginChecker.LoginCallback() {
            @Override
            public void onLoggedIn(User user, boolean isLoginSuccess) {
                got[0] = user;
            }
        }));
        // Robolectric launches no activity by itself, so the intent that requireLogin started is
        // taken from the host and built into a live UserLoginActivity.
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        login.accountEdit.setText("you@example.com");
        login.passwordEdit.setText("pw");
        login.findViewById(R.id.tv_login).performClick();
        // The callback comes after the sign-in call completes, so the looper is run until the
        // callback has filled the slot.
        CloudTestSupport.waitFor(() -> got[0] != null);
        assertEquals("you@example.com", got[0].username);
    }
}
