package com.dalterex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.bootstrap.AppBootstrap;

import com.dalterex.app.core.modules.base.service.NetworkMgr;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Robolectric starts MyApplication before every test, while the SDK's state is static: each test
 * ends by shutting the SDK down, so the next start builds it afresh.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static void shutDown() {
        AppBootstrap.getInstance().destroy();
        // storage paths are set once per process: the next start sets them in its own folders
        com.dalterex.app.core.modules.base.service.StorageMgr.isInited = false;
        // FileProvider keeps the folders of the first test's app in a static cache
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppBootstrap.initWaitMs = 5 * 1000;
        // EventBus's main-thread poster stays "active" when Robolectric drops its pending message at
        // the end of a test, and would deliver nothing after: the next test gets a new bus
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone joins the Wi-Fi named ssid: Android reports it and tells the app's Wi-Fi callbacks. */
    public static void onWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            if (((NetworkMgr.MyNetworkCallback) cb).type == NetworkMgr.NETWORK_TYPE_WIFI) {
                cb.onAvailable(ShadowNetwork.newInstance(1));
            }
        }
    }
}
