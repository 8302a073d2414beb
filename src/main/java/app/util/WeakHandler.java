package app.util;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its owner (activity, view, presenter) only weakly, so queued
 * messages do not keep the owner alive. Subclasses override handleMessage.
 */
public class WeakHandler<T> extends Handler {

    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<T>(owner);
    }

    /** The owner, or null once it is gone or released. */
    public T get() {
        return owner.get();
    }

    /** Drops every queued message and callback and forgets the owner. */
    public void release() {
        removeCallbacksAndMessages(null);
        owner.clear();
    }
}
