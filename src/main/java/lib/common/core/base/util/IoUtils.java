/*
 * Closes a Closeable while keeping a null reference or a failure on close from reaching the
 * caller; close is the same call under a second name.
 */
package lib.common.core.base.util;

import java.io.Closeable;

/**
 * Null-safe closing of streams, sockets, cursors and databases, ignoring any error on close.
 */
public final class IoUtils {

    private IoUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                // Any Exception from close, including runtime ones, is swallowed, so the caller
                // never learns that closing failed.
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static void close(Closeable closeable) {
        closeQuietly(closeable);
    }
}
