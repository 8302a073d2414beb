/*
 * Answers whether Wi-Fi is switched on, using the WifiManager handed in at construction.
 */
package com.dalterex.app.core.modules.base.handler;

import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

import com.dalterex.app.core.modules.base.service.NetworkMgr;

/**
 * Wi-Fi helper of NetworkMgr, built from the same system managers.
 */
public class WifiHandler {
    public WifiManager wifiMgr;

    public WifiHandler(NetworkMgr networkMgr, WifiManager wifiMgr, ConnectivityManager connMgr) {
        this.wifiMgr = wifiMgr;
    }

    /**
     * True when the phone's Wi-Fi radio is switched on (connected or not).
     */
    public boolean checkWifiIsEnable() {
        // A null manager gives false instead of a NullPointerException.
        return wifiMgr != null && wifiMgr.isWifiEnabled();
    }
}
