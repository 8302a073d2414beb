/*
 * Account-event message with an Object payload; its constructor leaves tag null.
 */
package com.dalterex.app.core.fw.msg;

/**
 * Account events, the payload being the user: 0x50001 signed in, 0x50002 signed out, 0x50101
 * registered, 0x50102 deleted.
 */
public class UserEBusMsg extends EventBusMsg<Object> {

    public UserEBusMsg(int msgType, Object args) {
        super(msgType, args);
    }
}
