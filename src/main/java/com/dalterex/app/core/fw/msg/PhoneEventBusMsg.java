/*
 * Untyped-payload message for phone-state events; its constructor leaves tag null.
 */
package com.dalterex.app.core.fw.msg;

/**
 * Phone-state events: 0x10001 locale changed (Locale), 0x20001 battery (BatteryInfo), 0x20002
 * screen/lock (ScreenLockInfo), 0x20003 app foreground (Boolean), 0x20300 networks changed
 * (NetworkConfig).
 */
public class PhoneEventBusMsg extends EventBusMsg<Object> {

    public PhoneEventBusMsg(int msgType, Object args) {
        super(msgType, args);
    }
}
