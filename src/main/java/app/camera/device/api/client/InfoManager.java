/*
 * Keeps the session's ICatchCameraInfo client in one final field for callers to read camera
 * identity from.
 */
package app.camera.device.api.client;

import com.icatchtek.control.customer.ICatchCameraInfo;

/**
 * Holds the identity client of an iCatch camera session.
 */
public class InfoManager {
    public final ICatchCameraInfo infoClient;

    public InfoManager(ICatchCameraInfo infoClient) {
        this.infoClient = infoClient;
    }
}
