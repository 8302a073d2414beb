/*
 * A single static slot for the network that HTTP connections should use. A setter on one thread is
 * read by connection code on other threads, and setting null returns to the default.
 */
package lib.kit.common.net.http.client;

import android.net.Network;

/**
 * The network that HTTP connections made through HttpHelper go over. NetworkMgr sets it to the
 * Wi-Fi it binds to; null means the process default.
 */
public class NetworkUtil {
    /**
     * volatile so that a network set on one thread is seen by connections opened on other threads.
     */
    public static volatile Network network;

    public static void setNetwork(Network network) {
        NetworkUtil.network = network;
    }

    public static Network getNetwork() {
        return network;
    }
}
