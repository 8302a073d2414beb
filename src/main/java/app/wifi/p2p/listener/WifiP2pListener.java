/*
 * Callback contract for Wi-Fi Direct events: connection loss, changes to this device, peer list
 * updates, discovery starting or stopping, and new connection info with the group-owner role.
 */
package app.wifi.p2p.listener;

import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pInfo;

import java.util.Collection;

public interface WifiP2pListener {
    void onConnectionLost();

    void onDeviceChanged(WifiP2pDevice device);

    void onPeersChanged(Collection<WifiP2pDevice> devices);

    void onDiscoveryChanged(boolean isStart);

    void onConnectionChanged(boolean isGroupOwner, WifiP2pInfo p2pInfo);
}
