/*
 * The common result type every request returns. A single int code decides success, and all four
 * check methods apply that same test. The other fields carry the fault number, message, payload
 * and context for the caller.
 */
package lib.net.api;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Result of one request to a camera or server. {@code code} is the one status every caller reads:
 * 0 means success; transport faults, unsupported commands and device errors put their number there.
 */
public class ApiResult {
    /** 0 = OK. */
    public int code;
    /** Transport-level fault number (e.g. an HTTP status or 4120 for a timeout); 0 when none. */
    public int faultNo;
    /**
     * Free text for the caller; toString includes it.
     */
    public String message;
    /** Reply payload; its type depends on who filled the result. */
    public Object data;
    /** The device the request went to. */
    public Device device;
    /** The request's target (the Device for camera commands). */
    public Object target;
    /** Raw reply text. */
    public String body = "";

    /**
     * code starts at 0, so a result built this way reports success until a code is set.
     */
    public ApiResult() {
    }

    /**
     * Any non-zero code makes every check method false.
     */
    public ApiResult(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        // isResponseOk, isValid and isOk below perform this exact comparison, so they never
        // disagree.
        return code == 0;
    }

    /** Same test as {@link #isSuccess()}. */
    public boolean isResponseOk() {
        return code == 0;
    }

    /** Same test as {@link #isSuccess()}. */
    public boolean isValid() {
        return code == 0;
    }

    /** Same test as {@link #isSuccess()}. */
    public boolean isOk() {
        return code == 0;
    }

    @Override
    public String toString() {
        // data, body, device and target are left out of the text.
        return getClass().getSimpleName() + "{code=" + code + ", faultNo=" + faultNo + ", message=" + message + "}";
    }
}
