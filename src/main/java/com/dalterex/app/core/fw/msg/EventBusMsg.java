/*
 * A generic message carrying an int code, an optional tag and a typed payload; the two-argument
 * constructor leaves tag null.
 */
package com.dalterex.app.core.fw.msg;

/**
 * Base of the messages posted on the EventBus: msgId is the event code (see the subclasses),
 * tag an optional sender mark and param the payload.
 */
public class EventBusMsg<T> {
    public int msgId;
    public String tag;
    public T param;

    public EventBusMsg(int msgId, T param) {
        this(msgId, null, param);
    }

    public EventBusMsg(int msgId, String tag, T param) {
        this.msgId = msgId;
        this.tag = tag;
        this.param = param;
    }

    @Override
    public String toString() {
        // Prints the code in hex; for example, code 0x20001 with no tag prints
        // PhoneEventBusMsg[0x20001, null, <payload>].
        return getClass().getSimpleName() + "[0x" + Integer.toHexString(msgId) + ", " + tag + ", " + param + "]";
    }
}
