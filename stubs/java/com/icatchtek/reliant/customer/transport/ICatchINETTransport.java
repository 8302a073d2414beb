package com.icatchtek.reliant.customer.transport;

import com.icatchtek.control.customer.StandInCamera;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): the network link to a camera at an IP address. The
 * link comes up while a {@link StandInCamera} is plugged in; otherwise preparing it fails, as
 * without the native library, and no session can be opened.
 */
public class ICatchINETTransport {
    private final String ipAddress;

    public ICatchINETTransport(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * The address is never checked; only a plugged-in camera counts.
     */
    public void prepareTransport() {
        if (StandInCamera.current() == null) {
            throw new IllegalStateException("iCatch transport to " + ipAddress + " unavailable: no camera");
        }
    }

    public void destroyTransport() {
    }
}
