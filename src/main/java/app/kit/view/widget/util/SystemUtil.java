/*
 * Static helpers: checkCondition returns its argument unchanged, and openWifiSettings starts the
 * system Wi-Fi settings screen.
 */
package app.kit.view.widget.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Small system helpers: a condition pass-through and opening the Wi-Fi settings.
 */
public class SystemUtil {

    public static boolean checkCondition(boolean condition) {
        return condition;
    }

    public static void openWifiSettings(Context context) {
        // The intent carries no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity.
        context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }
}
