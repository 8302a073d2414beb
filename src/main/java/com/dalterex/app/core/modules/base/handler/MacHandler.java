/*
 * Finds a camera's MAC address in one of two ways: from the kernel's ARP table by IP address, or
 * from the BSSID of the Wi-Fi the phone is connected to, checked against an expected SSID.
 */
package com.dalterex.app.core.modules.base.handler;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.util.StringUtils;
import lib.base.util.Logger;
import lib.common.core.base.util.IoUtils;

import com.dalterex.app.core.modules.base.DalterexSDK;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Finds the MAC address of the camera the phone is joined to, used as its identity
 * (DeviceFeatures.resolveDeviceMac). Each lookup returns null when it finds nothing.
 */
public class MacHandler {
    public static final String TAG = "MacHandler";
    /** What Android reports instead of a real BSSID/MAC when it hides it. */
    public static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /**
     * The hardware address of ip in the kernel ARP table (/proc/net/arp: IP address, HW type,
     * flags, HW address, mask, device). Android 10 and later deny reading the table: null.
     */
    public static String getMacByIpAddress(String ip) {
        // An empty or null ip gives null without touching the file.
        if (StringUtils.isEmpty(ip)) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Columns are split on runs of whitespace; the header line starts with "IP", so it
                // never equals an address and is passed over.
                String[] cols = line.trim().split("\\s+");
                // The fourth column must look like six colon-separated pairs, e.g.
                // "aa:bb:cc:dd:ee:ff"; entries whose address is all zeros are skipped.
                if (cols.length >= 4 && ip.equals(cols[0]) && cols[3].matches("..(:..){5}")
                        && !"00:00:00:00:00:00".equals(cols[3])) {
                    return cols[3];
                }
            }
        } catch (Exception e) {
            // Any read failure, including a denied file, is logged and ends in null.
            Logger.warn(TAG, "arp table not readable: " + e.getMessage());
        } finally {
            // Runs on every path, including the early return of a match.
            IoUtils.closeQuietly(reader);
        }
        return null;
    }

    /**
     * The BSSID of the connected Wi-Fi when its SSID is ssid (a camera's access point).
     */
    public static String getMacFromSSID(String ssid) {
        if (StringUtils.isEmpty(ssid)) {
            return null;
        }
        WifiManager wifiMgr = (WifiManager) DalterexSDK.getContext().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiMgr.getConnectionInfo();
        // getSSID may return the name in double quotes, so it is compared after stripping them; a
        // different network or no connection info gives null.
        if (info == null || !ssid.equals(StringUtils.stripQuotes(info.getSSID()))) {
            return null;
        }
        String bssid = info.getBSSID();
        // A hidden BSSID counts as not found.
        if (StringUtils.isEmpty(bssid) || HIDDEN_MAC.equals(bssid)) {
            return null;
        }
        return bssid;
    }
}
