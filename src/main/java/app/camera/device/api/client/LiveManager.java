/*
 * Keeps the pancam session in one final field for live-preview code; nothing is opened or closed
 * here.
 */
package app.camera.device.api.client;

import com.icatchtek.pancam.customer.ICatchPancamSession;

/**
 * Holds the stream session an iCatch live preview plays from.
 */
public class LiveManager {
    public final ICatchPancamSession session;

    public LiveManager(ICatchPancamSession session) {
        this.session = session;
    }
}
