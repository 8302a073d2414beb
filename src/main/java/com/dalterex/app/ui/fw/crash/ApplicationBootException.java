/*
 * An unchecked exception that carries only a message, so it can be thrown without being declared.
 */
package com.dalterex.app.ui.fw.crash;

/**
 * Thrown when a screen comes up before the application has finished starting (AbsFragment.checkAppState).
 */
public class ApplicationBootException extends RuntimeException {

    public ApplicationBootException(String message) {
        super(message);
    }
}
