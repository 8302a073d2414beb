/*
 * Where to reach a camera's file server; host is null and port 0 until set.
 */
package lib.net.api;

/**
 * Where a camera serves its files: scheme, host and port of its HTTP server.
 */
public class DeviceConnectInfo {
    /**
     * The scheme is the only field with a default value.
     */
    public String scheme = "http";
    public String host;
    public int port;
}
