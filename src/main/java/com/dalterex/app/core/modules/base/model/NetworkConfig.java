/*
 * Mutable snapshot of the networks NetworkMgr tracks; the Wi-Fi internet flag is false until set.
 */
package com.dalterex.app.core.modules.base.model;

import android.net.Network;

/**
 * The networks NetworkMgr currently knows (null when lost) and whether the Wi-Fi reaches the
 * internet (false on a camera hotspot).
 */
public class NetworkConfig {
    public Network wifi;
    public Network cellular;
    public boolean isInternetWifi;
}
