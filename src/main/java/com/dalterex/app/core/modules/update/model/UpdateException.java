/*
 * Checked exception, so every caller of a throwing update step must handle it. The final code
 * field holds the step's failure number, and the message goes to Exception.
 */
package com.dalterex.app.core.modules.update.model;

/**
 * Failure of a firmware upload or update step, with a numeric code (1 file missing, 2 busy or
 * mode switch failed, 3 no upload url, 4 upgrade command failed, or the device's fault number).
 */
public class UpdateException extends Exception {

    public final int code;

    public UpdateException(int code, String msg) {
        super(msg);
        this.code = code;
    }
}
