package app.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

/**
 * Opens the phone's Wi-Fi settings, where the user joins the camera's Wi-Fi; when the app comes back,
 * the camera tab looks for the camera (CameraTabFragment.isGotoDiscover).
 */
public final class DiscoverNavigator {

    private DiscoverNavigator() {
    }

    public static void open(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
