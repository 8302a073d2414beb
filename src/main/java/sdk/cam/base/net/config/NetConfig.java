/*
 * Holds the fixed HTTP port used to reach the camera's file server.
 */
package sdk.cam.base.net.config;

/**
 * Network settings of the camera link: the port of the camera's HTTP file server.
 */
public class NetConfig {

    public static final int HTTP_PORT = 80;
}
