/*
 * Maps the msgid text of a vii mail message to a constant whose cmdId names the CommandRouter
 * module that applies it.
 */
package com.dalterex.app.core.custom.impl.soc.vii;

import app.camera.remote.CommandRouter;

/**
 * Messages a Vii (Eeasytech, devApiType 10) camera pushes on its mail socket as JSON
 * {"msgid": name, "info": {...}}. Recording, microphone, card, battery and GPS news go to the
 * media handler, a deleted file to the album handler.
 */
public enum ViiMailMsg {
    REC_STATUS("rec", CommandRouter.MEDIA_MODULE),
    MIC_STATUS("mic", CommandRouter.MEDIA_MODULE),
    SDCARD_STATUS("sd", CommandRouter.MEDIA_MODULE),
    BATTERY_STATUS("battery", CommandRouter.MEDIA_MODULE),
    GPS_RT_DATA("gps", CommandRouter.MEDIA_MODULE),
    FILE_DEL("file_del", CommandRouter.ALBUM_MODULE);

    /** The "msgid" value. */
    public final String msgId;
    /** The module whose handler applies the message. */
    public final int cmdId;

    ViiMailMsg(String msgId, int cmdId) {
        this.msgId = msgId;
        this.cmdId = cmdId;
    }

    /** The message for a msgid, in any case; null when unknown. */
    public static ViiMailMsg fromMsgId(String msgId) {
        for (ViiMailMsg msg : values()) {
            // The comparison ignores case, so "REC" and "rec" both give REC_STATUS. A null msgid
            // matches nothing and gives null, and the first match in declaration order is
            // returned.
            if (msg.msgId.equalsIgnoreCase(msgId)) {
                return msg;
            }
        }
        return null;
    }
}
