package com.dalterex.libs.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared bus for player events: players call callback(what, extras) from any thread, and every
 * registered Handler gets a Message with what and the extras as obj. A Handler is held once
 * however often it is added.
 */
public final class EventHandler {

    private static final EventHandler INSTANCE = new EventHandler();

    private final CopyOnWriteArrayList<Handler> handlers = new CopyOnWriteArrayList<Handler>();

    private EventHandler() {
    }

    public static EventHandler getInstance() {
        return INSTANCE;
    }

    public void addHandler(Handler handler) {
        if (handler != null) {
            handlers.addIfAbsent(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public void callback(int what, Bundle extras) {
        for (Handler handler : handlers) {
            Message.obtain(handler, what, extras).sendToTarget();
        }
    }
}
