/*
 * Maps the numeric event id of a devApiType 6 mail message to a constant. Every constant has the
 * same final handlerType, so all events go to the DEV module's handler.
 */
package com.dalterex.app.core.custom.impl.soc.allwin;

import app.camera.remote.CommandRouter;

/**
 * Events an AllWinner camera (devApiType 6) pushes on its mail socket (TCP 9999) as JSON
 * {"event": id, ...}. The firmware numbers its HTTP commands the Novatek way (custom=1&amp;cmd=N),
 * and its events take the Novatek event ids too.
 */
public enum AllWinMailMsg {
    REC_STARTED(0),
    REC_STOPPED(1),
    MIC_ON(3),
    MIC_OFF(4),
    POWER_OFF(5),
    CARD_FULL(13),
    CARD_ERROR(14),
    CARD_SLOW(15);

    /** The "event" value. */
    public final int event;
    /** The module whose handler applies the event (CommandRouter); every AllWinner module shares one. */
    public final int handlerType = CommandRouter.DEV_MODULE;

    AllWinMailMsg(int event) {
        this.event = event;
    }

    /** The message for an event id; null when unknown. */
    public static AllWinMailMsg fromEvent(int event) {
        // This is a linear scan over values(). The ids are distinct, so order doesn't matter, and
        // ids no constant has, such as 2 or 6 to 12, return null.
        for (AllWinMailMsg msg : values()) {
            if (msg.event == event) {
                return msg;
            }
        }
        return null;
    }
}
