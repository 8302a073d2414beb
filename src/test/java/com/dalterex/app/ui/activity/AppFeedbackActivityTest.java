/*
 * Drives the feedback screens with Robolectric against a local cloud server that is started once
 * for the class. The option screen fetches the issue types, caches them and opens the form, and
 * the form checks its fields, uploads the zipped log and posts the feedback. Each test builds its
 * activities fresh and waits on background work with waitFor. It then reads what the server
 * received through cloud, and the app is shut down after every test.
 */
package com.dalterex.app.ui.activity;

import static com.dalterex.app.CloudTestSupport.cloud;
import static com.dalterex.app.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.bootstrap.data.prefs.PreferenceUtil;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.CloudTestSupport;
import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import lib.sdk.app.core.cloud.web.Urls;

/** Feedback: issue types, the form and its submit with the zipped log, against the stand-in cloud. */
@RunWith(RobolectricTestRunner.class)
public class AppFeedbackActivityTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        // The server starts once for the class, so feedbacks and stored objects collected in one
        // test are still there in the next.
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

    /**
     * Builds the form with intent extra type 2, which the submit test expects back as the sent
     * type, and fills in a contact so that only the content varies.
     */
    private static AppFeedbackActivity form(String content) {
        AppFeedbackActivity fb = Robolectric.buildActivity(AppFeedbackActivity.class, new Intent().putExtra("type", 2)).setup().get();
        fb.contentEdit.setText(content);
        fb.contactEdit.setText("me@example.com");
        return fb;
    }

    /**
     * Clicks submit and polls until the latest toast equals the text of the given string resource.
     */
    private static void submitShows(AppFeedbackActivity fb, int message) throws InterruptedException {
        fb.submitButton.performClick();
        waitFor(() -> fb.getString(message).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Reads info_text from the latest dialog, which is shared by the thank-you dialog and the
     * network-error dialog.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.info_text)).getText().toString();
    }

    @Test
    public void issueTypesAreFetchedThenListedInOrderAndOpenTheForm() throws Exception {
        // The types are stored out of id order, and the screen is expected to list them sorted by
        // id, so Connection (1) comes first and the second row is type 2.
        CloudTestSupport.store("feedback_types.txt", "2|Video or photo", "1|Connection", "3|Other");
        AppFeedbackOptionActivity option = Robolectric.buildActivity(AppFeedbackOptionActivity.class).setup().get();
        // With nothing cached yet, the option screen starts the form right away with type 1.
        assertEquals(1, shadowOf(option).getNextStartedActivity().getIntExtra("type", 0)); // none cached yet
        // The fetched types land in preferences under this key, and the second build reads them
        // from there.
        waitFor(() -> !PreferenceUtil.get("APP_FEEDBACK_ITME_tagstring", "").isEmpty());
        option = Robolectric.buildActivity(AppFeedbackOptionActivity.class).setup().get();
        assertEquals("Connection", option.issueTypes.get(0).des);
        // Measuring and laying out by hand gives the RecyclerView its child rows, so getChildAt(1)
        // returns the second row.
        option.recyclerView.measure(0, 0);
        option.recyclerView.layout(0, 0, 1000, 2000);
        option.recyclerView.getChildAt(1).performClick();
        assertEquals(2, shadowOf(option).getNextStartedActivity().getIntExtra("type", 0));
    }

    @Test
    public void submitChecksTheFormSendsItWithTheUploadedLogAndThanks() throws Exception {
        // Both fields are empty and the content check comes first, so its hint is the one that
        // shows.
        AppFeedbackActivity fb = form("");
        fb.contactEdit.setText("");
        submitShows(fb, R.string.feedback_hint_edit_issue);
        fb.contentEdit.setText("Live view stops");
        submitShows(fb, R.string.lable_me_feedback_contact_des); // this brand asks for a contact
        fb.contactEdit.setText("me@example.com");
        fb.submitButton.performClick();
        waitFor(() -> fb.submitDone);
        Map<String, String> sent = cloud.feedbacks().get(0);
        assertEquals("2", sent.get("type"));
        assertEquals("Live view stops", sent.get("content"));
        assertEquals("me@example.com", sent.get("contact"));
        // logPath is the server's base URL, then a slash, then the object key, so cutting length()
        // + 1 characters leaves the key to look up among the stored objects.
        String key = sent.get("logPath").substring(cloud.baseUrl().length() + 1);
        assertTrue(key.startsWith("6zhentan/inner/logs/") && key.endsWith(".zip") && cloud.storedObjects().contains(key));
        assertEquals(fb.getString(R.string.feedback_dlg_thanks), dialogText());

        // joyhouse asks for the order number, phone and e-mail instead, and sends them before the text
        DalterexSDK.appMode = AppMode.joyhouse;
        AppFeedbackActivity vip = form("No sound");
        vip.submitButton.performClick();
        // A missing order number is reported as an error on its own field, not as a toast.
        assertEquals(vip.getString(R.string.comm_hint_no_setting), vip.vipOrderNoEdit.getError().toString());
        vip.vipOrderNoEdit.setText("A1");
        vip.vipPhoneEdit.setText("123");
        vip.vipEmailEdit.setText("me@example.com");
        vip.submitButton.performClick();
        waitFor(() -> vip.submitDone);
        // The order number and phone arrive bracketed ahead of the text, and the third bracket is
        // empty.
        assertEquals("[A1][123][]No sound", cloud.feedbacks().get(cloud.feedbacks().size() - 1).get("content"));
    }

    @Test
    public void submitIsRefusedOnTheCameraWifiAndReportsANetworkError() throws Exception {
        // A known device whose ssid matches the phone's current Wi-Fi makes the form refuse to
        // submit, with the disconnect-first toast.
        Device dev = new Device();
        dev.ssid = "NVT_STUB";
        DalterexSDK.getModule(CameraService.class).getDeviceList().add(dev);
        AppTestSupport.onWifi("NVT_STUB");
        AppFeedbackActivity fb = form("No picture");
        submitShows(fb, R.string.fb_log_disconnect_cam_first);

        // Removing the device lets submit go ahead, and pointing FEEDBACK_ADD at a path the server
        // does not serve makes the post fail, so submitDone stays false and the dialog shows the
        // network error.
        DalterexSDK.getModule(CameraService.class).getDeviceList().remove(dev);
        Urls.FEEDBACK_ADD = cloud.baseUrl() + "/no/such/call";
        fb.submitButton.performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertFalse(fb.submitDone);
        assertEquals(fb.getString(R.string.comm_network_err), dialogText());
    }
}
