/*
 * Maps NVT mail-socket messages to constants: fromId accepts either a 3020 event id or a data
 * command number. Since each constant exists once, response holds only the latest parsed message
 * of that kind, and the next message of that kind overwrites it.
 */
package com.dalterex.app.core.custom.impl.soc.nvt;

import app.camera.remote.CommandRouter;
import lib.net.api.HttpResponse;

/**
 * Messages an NVT camera pushes on its mail socket (TCP 3333). An event arrives as
 * {@code <Cmd>3020</Cmd><Status>id</Status>}, where id is the message's {@link #id}; GPS and
 * battery data arrive under their own command numbers ({@link #cmd}: 8002 GPS sentence, 8003 GPS
 * plugged, 8004 battery state, 8007 battery level). The order is fixed: DeviceStatusHandler
 * dispatches on the ordinal, which equals the event id. EVENT_n are ids the app takes no action on.
 */
public enum NvtMailMsg {
    /**
     * Ids run from 0 to 25 with no gaps, EVENT_n filling the unused ones, which keeps ordinal()
     * equal to id; only a constant appended at the end with id 26 keeps that true.
     */
    REC_STARTED(0, 0),
    REC_STOPPED(1, 0),
    EVENT_2(2, 0),
    MIC_ON(3, 0),
    MIC_OFF(4, 0),
    POWER_OFF(5, 0),
    OTHER_USER_LOGIN(6, 0),
    EVENT_7(7, 0),
    EVENT_8(8, 0),
    EVENT_9(9, 0),
    REAR_CAM_PLUGIN(10, 0),
    REAR_CAM_UNPLUG(11, 0),
    EVENT_12(12, 0),
    CARD_FULL(13, 0),
    CARD_ERROR(14, 0),
    CARD_SLOW(15, 0),
    BATTERY_EXHAUSTED(16, 0),
    GPS_DATA(17, 8002),
    GPS_PLUGIN_STATUS(18, 8003),
    BATTERY_STATUS(19, 8004),
    BATTERY_VALUE(20, 8007),
    EVENT_21(21, 0),
    BATTERY_CHARGING(22, 0),
    SENSOR_REC_ON(23, 0),
    SENSOR_REC_OFF(24, 0),
    PHOTO_MODE(25, 0);

    /** The event id in a 3020 message. */
    public final int id;
    /** The command number the message comes under when it carries data; 0 for plain events. */
    public final int cmd;
    /** The module whose handler applies the message: the device-status handler. */
    public int type = CommandRouter.DEV_MODULE;
    /** The parsed message, set by the mail parser before dispatch. */
    public HttpResponse response;

    NvtMailMsg(int id, int cmd) {
        this.id = id;
        this.cmd = cmd;
    }

    /** The message for a 3020 event id or a data command number; null when unknown. */
    public static NvtMailMsg fromId(int msgId) {
        for (NvtMailMsg msg : values()) {
            // Event ids 0 to 25 and data numbers 8002 to 8007 never overlap. So fromId(17) and
            // fromId(8002) both give GPS_DATA, and an unlisted number such as 3020 gives null.
            if (msg.id == msgId || (msg.cmd != 0 && msg.cmd == msgId)) {
                return msg;
            }
        }
        return null;
    }
}
