package com.icatchtek.pancam.customer;

import com.icatchtek.reliant.customer.transport.ICatchINETTransport;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): the panorama/stream session of a camera. The
 * session opens while a {@link com.icatchtek.control.customer.StandInCamera} is plugged in.
 */
public class ICatchPancamSession {

    public static ICatchPancamSession createSession() {
        return new ICatchPancamSession();
    }

    public boolean prepareSession(ICatchINETTransport transport) {
        // Ignores the transport and opens whenever a camera is plugged in.
        return com.icatchtek.control.customer.StandInCamera.current() != null;
    }

    public boolean destroySession() {
        return true;
    }
}
