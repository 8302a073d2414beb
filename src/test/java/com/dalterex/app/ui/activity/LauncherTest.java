/*
 * Opens SplashActivity and MainActivity under Robolectric. The consent dialog shows while
 * SplashActivity.KEY_POLICY_AGREE is false. Accepting stores true and starts MainActivity;
 * declining leaves it false and clears MyApplication.started. MainActivity's three-page pager and
 * its two-press back exit are checked through the same started flag, and nextStarted polls a
 * splash screen's queue of started activities.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import app.bootstrap.data.prefs.PreferenceUtil;
import app.ui.dialog.PrivacyDialog;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.R;
import com.dalterex.app.ui.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The launcher's consent on a first run, then the main screen's tabs and back handling. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @After
    public void tearDown() {
        AppTestSupport.shutDown();
    }

    private static Intent nextStarted(SplashActivity splash) {
        // A one-element array carries the intent out of the lambda; each poll consumes one queued
        // start.
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        return next[0];
    }

    @Test
    public void firstRunAsksConsentAcceptingIsRememberedAndOpensMain() {
        // Forces the first-run state, whatever an earlier test stored.
        PreferenceUtil.putBoolean(SplashActivity.KEY_POLICY_AGREE, false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        PrivacyDialog consent = (PrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        // Accepting stores the flag at once, with no wait, before MainActivity is started.
        consent.confirmButton.performClick();
        assertTrue(PreferenceUtil.getBoolean(SplashActivity.KEY_POLICY_AGREE, false));
        Intent next = nextStarted(splash);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // the next start goes straight on, with no consent asked
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With the flag now true, this second splash skips the dialog and goes on to the next
        // screen.
        assertNotNull(nextStarted(again));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void decliningConsentExits() {
        PreferenceUtil.putBoolean(SplashActivity.KEY_POLICY_AGREE, false);
        Robolectric.buildActivity(SplashActivity.class).setup();
        PrivacyDialog consent = (PrivacyDialog) ShadowDialog.getLatestDialog();
        // in zh_CN the consent names both links, the words around them keep their spaces
        assertEquals("Before you use this app, please read our Terms of Service and Privacy Policy. Tap Agree to accept"
                + " them and continue.", consent.privacyContent.getText().toString());
        // Declining keeps the flag false and marks the application as no longer started.
        consent.cancelButton.performClick();
        assertFalse(PreferenceUtil.getBoolean(SplashActivity.KEY_POLICY_AGREE, false));
        assertFalse(((MyApplication) RuntimeEnvironment.getApplication()).started);
    }

    @Test
    public void mainHasThreeTabsAndTwoBacksExit() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(3, main.viewPager.getAdapter().getCount());
        main.viewPager.setCurrentItem(1);
        assertEquals(1, main.currentIndex); // the tab listener follows the pager
        // Back on the first tab before the back presses.
        main.viewPager.setCurrentItem(0);

        // The first press only shows the press-again toast, after idling, and the app stays
        // started.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.main_msg_press_again_exit), ShadowToast.getTextOfLatestToast());
        assertTrue(((MyApplication) RuntimeEnvironment.getApplication()).started);
        // A second press right after ends the app, clearing started.
        main.onBackPressed();
        assertFalse(((MyApplication) RuntimeEnvironment.getApplication()).started);
    }
}
