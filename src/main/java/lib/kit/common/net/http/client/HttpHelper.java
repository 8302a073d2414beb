/*
 * Holds the factory that the HTTP code uses to open connections, choosing per call between
 * NetworkUtil's chosen network and the default route.
 */
package lib.kit.common.net.http.client;

import android.net.Network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP connection helpers.
 */
public class HttpHelper {

    /**
     * Opens HttpURLConnections. DEFAULT opens them over NetworkUtil's network when one is set,
     * else over the process default network.
     */
    public interface ConnectionFactory {
        HttpURLConnection openConnection(URL url) throws IOException;

        ConnectionFactory DEFAULT = new ConnectionFactory() {
            @Override
            public HttpURLConnection openConnection(URL url) throws IOException {
                // The network is read on every call, so a change through NetworkUtil applies to
                // the next connection opened.
                Network network = NetworkUtil.getNetwork();
                if (network != null) {
                    // Network.openConnection sends this connection over that network even when the
                    // process default is different.
                    return (HttpURLConnection) network.openConnection(url);
                }
                // With no network set, the URL opens normally over the default route.
                return (HttpURLConnection) url.openConnection();
            }
        };
    }
}
