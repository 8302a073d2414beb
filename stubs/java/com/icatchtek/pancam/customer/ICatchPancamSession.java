package com.icatchtek.pancam.customer;

import com.icatchtek.reliant.customer.transport.ICatchINETTransport;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): the panorama/stream session of a camera. The
 * stand-in cannot open one (prepareSession gives false).
 */
public class ICatchPancamSession {

    public static ICatchPancamSession createSession() {
        return new ICatchPancamSession();
    }

    public boolean prepareSession(ICatchINETTransport transport) {
        return false;
    }

    public boolean destroySession() {
        return true;
    }
}
