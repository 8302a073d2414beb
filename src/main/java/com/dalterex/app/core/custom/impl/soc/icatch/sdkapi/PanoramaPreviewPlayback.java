/*
 * Keeps one ICatchPancamSession, fixed at construction in a public final field, for the code that
 * plays the panorama preview.
 */
package com.dalterex.app.core.custom.impl.soc.icatch.sdkapi;

import com.icatchtek.pancam.customer.ICatchPancamSession;

/**
 * Holds the stream session an iCatch panorama preview plays from.
 */
public class PanoramaPreviewPlayback {
    public final ICatchPancamSession session;

    public PanoramaPreviewPlayback(ICatchPancamSession session) {
        this.session = session;
    }
}
