/*
 * Holds one pancam session for the preview; the session is set once, in the constructor, and
 * cannot be replaced afterwards.
 */
package app.camera.device.api.client;

import com.icatchtek.pancam.customer.ICatchPancamSession;

/**
 * Holds the stream session whose stabilization an iCatch preview uses.
 */
public class Stabilizer {
    public final ICatchPancamSession session;

    public Stabilizer(ICatchPancamSession session) {
        this.session = session;
    }
}
