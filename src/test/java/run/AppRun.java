/*
 * Starts the app under Robolectric the way Android does, Application first and then
 * SplashActivity, and prints its start-up state, the consent text and the main screen's tab
 * titles. It confirms consent if a dialog shows, then runs the main looper until the splash screen
 * starts its next activity, and builds MainActivity from that intent.
 */
package run;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import androidx.viewpager.widget.PagerAdapter;

import app.bootstrap.AppBootstrap;
import app.ui.dialog.PrivacyDialog;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command: runs the app as Android would start it (Application, then the
 * launcher), under Robolectric, and prints what came up. Not a test (surefire runs it only when named: -Dtest=AppRun).
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() {
        // Robolectric has already created the Application from the manifest before this body runs,
        // so these fields show its start-up.
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        System.out.println("application started: " + app.started
                + ", bootstrap initialized: " + AppBootstrap.getInstance().isInitialized());
        System.out.println("app mode: " + DalterexSDK.appMode + " (value " + DalterexSDK.appMode.value + ")");
        System.out.println("locale: " + ConfigMgr.appInfo.curLocale + ", version " + ConfigMgr.appInfo.appVersion);
        System.out.println("log folder: " + StorageMgr.APP_LOG_PATH);
        System.out.println("modules all inited: " + DalterexSDK.isAllModelesInited());
        for (String name : new String[] {"module_phone", "module_camera", "module_album"}) {
            System.out.println("  " + name + ": " + DalterexSDK.getModule(name));
        }
        // then the launcher, as Android starts it: consent on a first run, then the main screen
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getLatestDialog gives null when no dialog was shown, and the null checks below allow for
        // that.
        PrivacyDialog consent = (PrivacyDialog) ShadowDialog.getLatestDialog();
        System.out.println("launcher shows: " + (consent != null && consent.isShowing()
                ? "privacy consent \"" + consent.privacyContent.getText() + "\"" : "no consent asked"));
        if (consent != null) {
            // Confirming consent lets the splash screen go on to the main screen.
            consent.confirmButton.performClick();
        }
        Intent next = null;
        // Up to 100 rounds of idling with 50 ms sleeps give the splash screen about 5 s of real
        // time to start its next activity.
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
            SystemClock.sleep(50);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        PagerAdapter tabs = main.viewPager.getAdapter();
        StringBuilder titles = new StringBuilder();
        // Titles are joined with " | ", and the first gets no separator.
        for (int i = 0; i < tabs.getCount(); i++) {
            titles.append(i == 0 ? "" : " | ").append(tabs.getPageTitle(i));
        }
        System.out.println("main screen tabs: " + titles + " (showing " + tabs.getPageTitle(main.viewPager.getCurrentItem()) + ")");
    }
}
