/*
 * Defines integer type codes for camera and device events, grouped by value range: 0x40000 codes
 * for connection, Wi-Fi, battery, recording and GPS changes, and 0x80001 and 0x90000 codes for
 * playback, SD card, microphone and preview changes. It also defines a message class that carries
 * one code with an optional tag and a payload. The class is generic so the sender fixes the
 * payload type, and both constructors only forward to EventBusMsg.
 */
package com.dalterex.app.core.fw.msg;

public class CameraEBusMsg<T> extends EventBusMsg<T> {
    public static final int DEVICE_POWEROFF_MSG                                 = 0x40001;
    public static final int DEVICE_LOGON_FAILED                                 = 0x40004;
    public static final int DEVICE_SESSION_TIMEOUT                              = 0x40006;

    public static final int DEVICE_WIFI_ACCOUNT_CHANGE                          = 0x40201;
    public static final int DEVICE_WIFI_DISCONNECTED                            = 0x40202;

    public static final int DEVICE_CONNECTED                                    = 0x40501;
    public static final int DEVICE_DISCONNECTED                                 = 0x40502;
    public static final int DEVICE_SDCARD_FORMAT_SUCCESS                        = 0x40401;
    public static final int DEVICE_OTHER_USER_LOGIN                             = 0x40801;
    public static final int DEVICE_RECORD_STATUS_CHANGE                         = 0x40901;
    public static final int DEVICE_SENSOR_RECORD_STATUS_CHANGE                  = 0x40902;
    public static final int DEVICE_BATTARY_EXHAUSTED                            = 0x40904;
    public static final int DEVICE_BATTARY_STATUS_CHANGED                       = 0x40905;
    public static final int DEVICE_BATTARY_VALUE_CHANGED                        = 0x40906;
    public static final int DEVICE_LIST_DATA_CHANGE                             = 0x40A01;
    public static final int DEVICE_WORKMODE_CHANGED                             = 0x40D11;
    public static final int DEVICE_GPS_CHANGED                                  = 0x40E01;
    public static final int DEVICE_LOGO_CHANGED                                 = 0x40E02;

    public static final int GPS_SIGNAL_CHANGE                                   = 0x40E03;
    public static final int GPS_SIGNAL_DATA_CHANGE                              = 0x40E04;
    public static final int TIRE_INFO_DATA_CHANGE                               = 0x40E05;
    public static final int VOLT_INFO_DATA_CHANGE                               = 0x40E06;
    public static final int TIRE_INFO_DATA_EXCHANGE                             = 0x40E07;

    /**
     * DEVICE_CONNECTED_FIRST and DEVICE_CONNECTED_DONE hold the same value, so a receiver
     * comparing types cannot tell them apart and a switch cannot use both as case labels; the
     * value also has one more hex digit than DEVICE_CONNECTED.
     */
    public static final int DEVICE_CONNECTED_FIRST                              = 0x405011;
    public static final int DEVICE_CONNECTED_DONE                               = 0x405011;
    public static final int PLAYBACK_STAUTS_JIELI                               = 0x80001;
    /**
     * Values are not declared in numeric order: 0x90004 follows 0x90005 and 0x90009 comes before
     * 0x90007, so check the whole block for a free value before adding a code.
     */
    public static final int NVT_SD_CARD_FULL                                    = 0x90003;
    public static final int NVT_SD_CARD_SLOW                                    = 0x90005;
    public static final int NVT_SD_CARD_ERR                                     = 0x90004;
    public static final int MIC_STATUS_CHANGED                                  = 0x90006;
    public static final int DEV_CAM_NUM_STATUS_CHANGED                          = 0x90009;
    public static final int DEVICE_GPS_PLUGIN_STATUS_CHANGED                    = 0x90007;
    public static final int SD_CARD_STATUS_CHANGED                              = 0x90008;
    public static final int DEVICE_NEED_RESTART_PREVIEW_BY_REC_CHANGED          = 0x9000A;
    public static final int DEVICE_NEED_RESTART_PREVIEW                         = 0x9000B;


    /**
     * The payload is passed as T, so the compiler checks that it matches the type parameter the
     * sender chose.
     */
    public CameraEBusMsg(int msgType, T args) {
        super(msgType, args);
    }
    public CameraEBusMsg(int msgType, String tag, T args) {
        super(msgType, tag, args);
    }

}
