/*
 * Drives AppAboutActivity under Robolectric against the local cloud server that CloudTestSupport
 * starts once for the whole class; its version list is emptied after each test. One test walks the
 * screen's rows and the screens they open. One serves a newer app version whose file first fails
 * its MD5 check, then passes and is installed. One checks that a download dialog does not survive
 * activity recreation, and one checks the reply when nothing newer is listed. Version dialogs are
 * confirmed through confirmVersionDialog, and background work is awaited with waitFor.
 */
package com.dalterex.app.ui.activity;

import static com.dalterex.app.CloudTestSupport.confirmVersionDialog;
import static com.dalterex.app.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import app.ui.dialog.UpdateVersionInfoDialog;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.CloudTestSupport;
import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.widget.dialogs.UpdateAppDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import lib.base.util.Md5Util;

/** The About screen and the app update it starts, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class AppAboutActivityTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        // The server is started once for the class, so every test's cloud calls go to this one
        // instance.
        CloudTestSupport.start();
    }

    @AfterClass
    public static void stopCloud() {
        CloudTestSupport.stop();
    }

    @After
    public void tearDown() {
        // Emptying the version list stops a version added by one test from being offered in the
        // next. The last test depends on the list being empty.
        CloudTestSupport.cloud.clearVersions();
        AppTestSupport.shutDown();
    }

    private static AppAboutActivity about() {
        // setup() takes the activity through create, start, resume and visible, so its views can
        // be clicked straight away.
        return Robolectric.buildActivity(AppAboutActivity.class).setup().get();
    }

    @Test
    public void showsVersionHidesEmptyRowsOpensLinksCopiesAndSharesTheQrImage() {
        AppAboutActivity about = about();
        // The version shown must equal ConfigMgr.appInfo.appVersion exactly.
        assertEquals(ConfigMgr.appInfo.appVersion, about.versionText.getText().toString());
        // With nothing set for them, these four rows are hidden. The share row also depends on the
        // mode that is set further down.
        for (int id : new int[]{R.id.app_about_website, R.id.app_about_email, R.id.app_about_extend_link_1, R.id.app_about_share}) {
            assertEquals(View.GONE, about.findViewById(id).getVisibility());
        }
        about.findViewById(R.id.app_about_wechat).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // once, before the next click.
        Intent next = shadowOf(about).getNextStartedActivity();
        // The captured intent is replayed into a real WechatPublicActivity so that its copy button
        // can run.
        WechatPublicActivity wechat = Robolectric.buildActivity(WechatPublicActivity.class, next).setup().get();
        wechat.findViewById(R.id.tv_wechat_copy).performClick();
        ClipboardManager cmb = (ClipboardManager) wechat.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy button puts its text into the clipboard's primary clip.
        assertEquals("Navycrest", cmb.getPrimaryClip().getItemAt(0).getText().toString());
        about.findViewById(R.id.app_treaty_text).performClick();
        AppPolicyActivity policy = Robolectric.buildActivity(AppPolicyActivity.class, shadowOf(about).getNextStartedActivity()).setup().get();
        // The treaty row opens the policy screen, which shows the policy_content_treaty string.
        assertEquals(policy.getString(R.string.policy_content_treaty), ((TextView) policy.findViewById(R.id.tv_policy_content)).getText().toString());
        about.findViewById(R.id.app_about_feedback).performClick();
        assertEquals(AppFeedbackOptionActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());

        DalterexSDK.appMode = AppMode.Viidure; // the share row is shown in this mode only
        // A new screen is built so that setup sees the changed mode; the first screen stays as it
        // was built.
        about = about();
        about.findViewById(R.id.app_about_share).performClick();
        // The started intent is a chooser, and the send intent sits in its EXTRA_INTENT.
        Intent send = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        // Sharing writes qr_code.png under APP_SHARE_PATH; a non-empty file shows the image was
        // produced.
        assertTrue(new File(StorageMgr.APP_SHARE_PATH + "qr_code.png").length() > 0);
    }

    @Test
    public void updateRowDownloadsANewerAppRefusesAWrongMd5AndInstallsTheRightOne() throws Exception {
        // 200 KiB of random bytes; seed 1 makes them the same on every run.
        byte[] apk = new byte[200 * 1024];
        new Random(1).nextBytes(apk);
        // Version 99.0.0 is listed for the current app model so that it counts as newer, with apk
        // as its file.
        CloudTestSupport.cloud.addVersion(DalterexSDK.appMode.getAppModel(), "99.0.0", 0, "", "app.apk", apk, "Faster connect");
        // This is the file the server hands out for app.apk; the test rewrites it in place.
        File served = new File(CloudTestSupport.cloud.dir(), "files/app.apk");
        // 1000 zero bytes replace the listed file, so the downloaded content cannot match the
        // listed MD5.
        Files.write(served.toPath(), new byte[1000]); // a damaged file: not the MD5 the list gives
        ActivityController<AppAboutActivity> screen = Robolectric.buildActivity(AppAboutActivity.class).setup();
        AppAboutActivity about = screen.get();
        about.findViewById(R.id.app_about_update).performClick();
        // Confirms the version dialog and returns it; its text must carry the release note given
        // above.
        UpdateVersionInfoDialog info = confirmVersionDialog(null);
        assertTrue(info.contentTextView.getText().toString().contains("Faster connect"));
        // The download dialog is added to the fragment manager under the tag AppAboutActivity.
        waitFor(() -> about.getSupportFragmentManager().findFragmentByTag("AppAboutActivity") != null);
        UpdateAppDialog download = (UpdateAppDialog) about.getSupportFragmentManager().findFragmentByTag("AppAboutActivity");
        // The cancel button appears once the download has ended, which here means it failed.
        waitFor(() -> download.cancelButton.getVisibility() == View.VISIBLE);
        // Progress still reaches 100 even though the download is refused: the failure text, not
        // the bar, shows the result.
        assertEquals(100, download.progressBar.getProgress());
        assertEquals(about.getString(R.string.album_file_download_status_failed), download.progressTextView.getText().toString());
        // The wrong file starts no install screen.
        assertNull(shadowOf(about).peekNextStartedActivity());

        // the right file: downloaded again, checked, installed
        Files.write(served.toPath(), apk);
        // Closes the failed dialog so that a second update can start.
        download.cancelButton.performClick();
        about.findViewById(R.id.app_about_update).performClick();
        // This time the dialog from the first round is passed in.
        confirmVersionDialog(info);
        // the app goes to the background while the download completes
        waitFor(() -> about.getSupportFragmentManager().findFragmentByTag("AppAboutActivity") != null);
        // The download finishes while the screen is paused and stopped, and the install intent
        // must still be sent.
        screen.pause().stop();
        waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
        // The APK MIME type shows the install step ran.
        assertEquals("application/vnd.android.package-archive", shadowOf(about).getNextStartedActivity().getType());
        Version ver = DalterexSDK.getModule(UpdateService.class).getNewAppVersion();
        // The saved file's MD5 equals the listed one, so the stored version points at the good
        // download.
        assertEquals(Md5Util.fileMd5(new File(ver.localPath)), ver.md5);
    }

    @Test
    public void aDownloadDialogRecreatedByTheSystemClosesItself() {
        ActivityController<AppAboutActivity> screen = Robolectric.buildActivity(AppAboutActivity.class).setup();
        Version ver = new Version();
        ver.version = "99.0.0";
        // No file of this name is added in this test.
        ver.downloadPath = CloudTestSupport.cloud.baseUrl() + "/files/none.apk";
        // The callback returns null; the test only needs the dialog to be shown.
        new UpdateAppDialog(screen.get(), ver, v -> null).showDialog();
        // Lets the dialog's fragment transaction run before the activity is rebuilt.
        ShadowLooper.idleMainLooper();
        // recreate destroys and rebuilds the activity the way a configuration change does, so the
        // fragment manager brings the dialog back with the new instance.
        screen.recreate();
        ShadowLooper.idleMainLooper();
        // The rebuilt screen must have no dialog under the tag: the restored one has closed
        // itself.
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("AppAboutActivity"));
    }

    @Test
    public void updateRowWithNothingNewerSaysTheAppIsTheNewest() throws Exception {
        AppAboutActivity about = about();
        about.findViewById(R.id.app_about_update).performClick();
        // The answer appears as a popup window, read from the application's shadow, once the
        // update check returns.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        TextView text = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.msg_text);
        // With the list cleared in tearDown, the check reports that the current version is the
        // newest.
        assertEquals(about.getString(R.string.update_msg_current_new_version), text.getText().toString());
    }
}
