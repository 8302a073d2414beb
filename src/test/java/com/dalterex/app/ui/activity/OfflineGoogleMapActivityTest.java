/*
 * Checks that the offline map screen opens on a Google map and, with Wi-Fi on and no internet,
 * shows a confirm dialog whose second button opens the system Wi-Fi settings. The internet check
 * ends off the test thread, so the test polls DefaultDialog's lookup by name before it reads the
 * dialog. tearDown resets shared app state after every run.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.TextView;

import app.ui.dialog.DefaultDialog;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.modle.MapType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The offline map screen: a Google map; with no internet while the phone's Wi-Fi is on (it sits
 * on the camera's Wi-Fi) a dialog offers the Wi-Fi settings.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineGoogleMapActivityTest {

    @After
    public void tearDown() {
        AppTestSupport.shutDown();
    }

    @Test
    public void noInternetOffersTheWifiSettings() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        OfflineGoogleMapActivity activity = Robolectric.buildActivity(OfflineGoogleMapActivity.class).setup().get();
        assertEquals(MapType.GOOGLE, activity.map.getMapType());

        // the internet check runs in the background, its result comes back on the main thread
        AppTestSupport.waitFor(() -> DefaultDialog.getDialog("showConfirmDialog") != null);
        // The same name the wait polled, so this is the dialog whose appearance ended the wait.
        DefaultDialog dialog = DefaultDialog.getDialog("showConfirmDialog");
        assertTrue(dialog.isShowing());
        TextView go = dialog.contentView.findViewById(R.id.second_btn);
        assertEquals(activity.getString(R.string.goto_close_wifi), go.getText().toString());
        go.performClick();
        // Robolectric records started intents instead of launching them, so the click is verified
        // by the action of the next started intent.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
