/*
 * Drives JavascriptHandler's single entry point with JSON requests that name an action, and checks
 * each reply or side effect. GET_APP_DATA returns app data in the reply, and an inner view starts
 * an activity. A third-party package that is absent opens the given URL, or returns {"code":-1}
 * when no URL is given, and an unknown action returns null. The activity's shadow records each
 * started intent, read in order with getNextStartedActivity.
 */
package app.web.jsbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.ui.activity.AppAboutActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The page's calls to the app through the "DalterexJavaScriptHandler" object: each action answers. */
@RunWith(RobolectricTestRunner.class)
public class JavascriptHandlerTest {

    @After
    public void tearDown() {
        AppTestSupport.shutDown();
    }

    @Test
    public void answersEachActionItNames() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JavascriptHandler js = new JavascriptHandler(activity, new WebView(activity));
        JSONObject rsp = new JSONObject(js.commWebInvokeAppJsInterface("{\"action\":\"GET_APP_DATA\"}"));
        // The version comes back under data.appVersion and must equal ConfigMgr's app info.
        assertEquals(ConfigMgr.appInfo.appVersion, rsp.getJSONObject("data").getString("appVersion"));

        js.commWebInvokeAppJsInterface("{\"action\":\"ACTIVATE_INNER_VIEW\",\"params\":{\"view\":\"about\"}}");
        // The view name about maps to AppAboutActivity.
        assertEquals(AppAboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // an app that is not installed opens its web address instead, or nothing
        js.commWebInvokeAppJsInterface("{\"action\":\"ACTIVATE_THIRD_APP\",\"params\":{\"package\":\"x.y\",\"url\":\"https://example.com/a\"}}");
        // The package x.y is not installed, so the started intent carries the given URL as its
        // data.
        assertEquals("https://example.com/a", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("{\"code\":-1}", js.commWebInvokeAppJsInterface("{\"action\":\"ACTIVATE_THIRD_APP\",\"params\":{\"package\":\"x.y\"}}"));
        // An unknown action gets null, not an error object.
        assertNull(js.commWebInvokeAppJsInterface("{\"action\":\"UNKNOWN\"}"));
    }
}
