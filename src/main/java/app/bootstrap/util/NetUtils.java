/*
 * Static Android helpers around network state. resetNetwork and restoreNetwork hand the network
 * switch to the phone service's network manager. The other helpers query ConnectivityManager,
 * WifiManager, ActivityManager or the system settings directly. When a service or its data is
 * missing they fall back to false, null or true.
 */
package app.bootstrap.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import java.util.List;
import java.util.Locale;

import app.util.StringUtils;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.ui.MyApplication;

/**
 * Network and phone-state helpers: binding the process to the camera Wi-Fi and back, connectivity,
 * the phone's Wi-Fi IP and SSID, and whether the app is in the background.
 */
public final class NetUtils {

    private NetUtils() {
    }

    /** Binds the app's traffic to the camera's Wi-Fi. */
    public static void resetNetwork() {
        DalterexSDK.getModule(PhoneService.class).netMgr.switchToPriorityNetwork(true);
    }

    /** Moves the app's traffic back to the internet Wi-Fi or the cellular network. */
    public static void restoreNetwork() {
        DalterexSDK.getModule(PhoneService.class).netMgr.switchToPriorityNetwork(false);
    }

    /** True when some network is connected. */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) MyApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The phone's IPv4 address on the current Wi-Fi, e.g. "192.168.1.100"; null without one. */
    public static String getLocalIp(Context context) {
        WifiInfo info = wifiInfo(context);
        // An address of 0 means no IPv4 address, whether WifiManager or its connection info was
        // missing or the Wi-Fi has no address.
        int ip = info == null ? 0 : info.getIpAddress();
        if (ip == 0) {
            return null;
        }
        // The int holds the address low byte first, so the low eight bits print first: 0x6401A8C0
        // prints 192.168.1.100. The & 0xff masks drop the sign that >> keeps for negative values.
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
    }

    /** The SSID of the current Wi-Fi without quotes; null without Wi-Fi. */
    public static String getWifiSsid(Context context) {
        WifiInfo info = wifiInfo(context);
        // Android reports a readable SSID wrapped in double quotes, which stripQuotes removes
        // before it is returned.
        return info == null ? null : StringUtils.stripQuotes(info.getSSID());
    }

    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm == null ? null : wm.getConnectionInfo();
    }

    /** True when no process of this app is in the foreground. */
    public static boolean isAppInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // When no process list is available, the app counts as in the background.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            // Only a foreground process named exactly like the package counts, so other processes
            // of the app whose names differ from the package name are ignored.
            if (p.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && p.processName.equals(context.getPackageName())) {
                return false;
            }
        }
        return true;
    }

    /** True when the system auto-rotate setting is on. */
    public static boolean isAutoRotateOn(Context context) {
        // A missing setting reads as 0, which counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /** Whether feedback may offer contact by phone; no build turns it on. */
    public static boolean isPhoneContactEnabled() {
        return false;
    }
}
