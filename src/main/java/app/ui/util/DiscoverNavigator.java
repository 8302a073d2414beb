/*
 * Sends the user from the app to the system Wi-Fi settings screen; the only work is one call to
 * SystemUtil.
 */
package app.ui.util;

import android.app.Activity;

import app.kit.view.widget.util.SystemUtil;

/**
 * Opens the phone's Wi-Fi settings, where the user joins the camera's Wi-Fi; when the app comes back,
 * the camera tab looks for the camera (CameraTabFragment.isGotoDiscover).
 */
public final class DiscoverNavigator {

    private DiscoverNavigator() {
    }

    public static void open(Activity activity) {
        SystemUtil.openWifiSettings(activity);
    }
}
