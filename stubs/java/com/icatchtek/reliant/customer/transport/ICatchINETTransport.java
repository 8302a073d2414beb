package com.icatchtek.reliant.customer.transport;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): the network link to a camera at an IP address. The
 * stand-in has no native library, so preparing the link fails and no session can be opened.
 */
public class ICatchINETTransport {
    private final String ipAddress;

    public ICatchINETTransport(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void prepareTransport() {
        throw new IllegalStateException("iCatch transport to " + ipAddress + " unavailable: no iCatch SDK");
    }

    public void destroyTransport() {
    }
}
