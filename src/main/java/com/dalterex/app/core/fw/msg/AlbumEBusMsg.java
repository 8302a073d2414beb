/*
 * Defines the integer type codes for album and local or remote resource events, all in the 0x30000
 * range. It also defines a message class that carries one of these codes plus an optional tag and
 * a payload; the class adds no state, and both constructors pass their arguments straight to
 * EventBusMsg.
 */
package com.dalterex.app.core.fw.msg;

public class AlbumEBusMsg extends EventBusMsg {

    public static final int LOACL_RESOURCE_DOWNLOAD_START                       = 0x30401;
    public static final int LOACL_RESOURCE_DOWNLOAD_FINISH                      = 0x30402;
    public static final int LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH                = 0x30403;
    public static final int LOACL_RESOURCE_GPS_OR_GYRO_FINISH                   = 0x30404;
    public static final int LOACL_RESOURCE_FILTER_VIDEO_FINISH                  = 0x30405;

    public static final int RESOURCE_REMOTE_FILE_LIST_CHANGE                    = 0x30505;
    public static final int RESOURCE_HAS_NEW_REMOTE_FILE                        = 0x30507;

    public static final int RESOURCE_ALL_THUMB_CRETED                           = 0x30801;
    public static final int RESOURCE_IMG_NEED_DOWNLOAD                          = 0x30600;
    public static final int RESOURCE_COUNT_CHANGED                              = 0x30901;

    public static final int RESOURCE_LOCAL_FILE_DELETED                         = 0x30902;
    public static final int RESOURCE_REMOTE_FILE_DELETED                        = 0x30903;
    /**
     * The payload is typed as Object here, so receivers cast it according to the message type.
     */
    public AlbumEBusMsg(int msgType, Object args) {
        super(msgType, args);
    }
    public AlbumEBusMsg(int msgType, String tag, Object args) {
        super(msgType, tag, args);
    }
}
