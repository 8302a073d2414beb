/*
 * Keeps the pancam session in one final field for panorama code; nothing is opened or closed here.
 */
package app.camera.device.api.client;

import com.icatchtek.pancam.customer.ICatchPancamSession;

/**
 * Holds the stream session an iCatch panorama view renders from.
 */
public class PanoramaManager {
    public final ICatchPancamSession session;

    public PanoramaManager(ICatchPancamSession session) {
        this.session = session;
    }
}
