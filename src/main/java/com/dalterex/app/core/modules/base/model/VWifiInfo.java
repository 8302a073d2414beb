/*
 * Copies three values out of a WifiInfo once; later changes to the connection do not show in it.
 */
package com.dalterex.app.core.modules.base.model;

import android.net.wifi.WifiInfo;

import app.util.StringUtils;

/**
 * Snapshot of the connected Wi-Fi: SSID without quotes, BSSID and signal.
 */
public class VWifiInfo {
    public String ssid;
    public String bssid;
    public int rssi;

    public VWifiInfo(WifiInfo info) {
        this.ssid = StringUtils.stripQuotes(info.getSSID());
        this.bssid = info.getBSSID();
        this.rssi = info.getRssi();
    }
}
