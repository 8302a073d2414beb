/*
 * Same lifecycle as the control session. connect creates and prepares a pancam session on the
 * given transport, and getPancamSession exposes it. close destroys it and clears the reference.
 */
package app.camera.device.api;

import com.icatchtek.pancam.customer.ICatchPancamSession;
import com.icatchtek.reliant.customer.transport.ICatchINETTransport;

import lib.base.util.Logger;

/**
 * The stream (pancam) session with an iCatch camera, opened beside the control session.
 */
public class PancamHolder {
    public static final String TAG = "PancamHolder";
    private ICatchPancamSession session;

    public boolean connect(ICatchINETTransport transport) {
        // A new session replaces any earlier one without destroying it, so call close before
        // reconnecting.
        session = ICatchPancamSession.createSession();
        boolean ok = session.prepareSession(transport);
        Logger.d(TAG, "prepare pancam session: " + ok);
        return ok;
    }

    public ICatchPancamSession getPancamSession() {
        return session;
    }

    public void close() {
        if (session != null) {
            session.destroySession();
            session = null;
        }
    }
}
