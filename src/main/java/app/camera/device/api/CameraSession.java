/*
 * Owns one ICatchCameraSession at a time. connect creates and prepares it, and getCameraSession
 * hands it out. close destroys it and drops the reference, so a second close does nothing.
 */
package app.camera.device.api;

import com.icatchtek.control.customer.ICatchCameraSession;
import com.icatchtek.reliant.customer.transport.ICatchINETTransport;

import lib.base.util.Logger;

/**
 * The control session with an iCatch camera (ICatchCameraSession) over a prepared transport.
 */
public class CameraSession {
    public static final String TAG = "CameraSession";
    private ICatchCameraSession session;

    /** Opens the session; enablePtpIp selects the PTP/IP link. False when the camera refuses. */
    public boolean connect(ICatchINETTransport transport, boolean enablePtpIp) {
        // Each connect creates a new session without destroying an earlier one, so call close
        // first when reconnecting.
        session = ICatchCameraSession.createSession();
        // The session is kept even when preparing fails, so getCameraSession can return an
        // unprepared session until close.
        boolean ok = session.prepareSession(transport, enablePtpIp);
        Logger.d(TAG, "prepare session: " + ok);
        return ok;
    }

    public ICatchCameraSession getCameraSession() {
        return session;
    }

    public void close() {
        if (session != null) {
            session.destroySession();
            session = null;
        }
    }
}
