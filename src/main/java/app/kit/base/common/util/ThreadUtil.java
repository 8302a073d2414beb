/*
 * Wraps Thread.sleep so that callers need not handle InterruptedException.
 */
package app.kit.base.common.util;

/**
 * Thread helpers.
 */
public final class ThreadUtil {

    private ThreadUtil() {
    }

    /** Sleeps the current thread; an interrupt just ends the sleep early. */
    public static void sleep(long millis) {
        try {
            // Thread.sleep clears the interrupt status when it throws, and it is not set again
            // here.
            Thread.sleep(millis);
        } catch (InterruptedException ignored) {
        }
    }
}
