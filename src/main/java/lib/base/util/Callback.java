package lib.base.util;

/**
 * One-method callback handing a result back to whoever asked for it; the return value is up to
 * the caller.
 */
public interface Callback {

    Object call(Object data);
}
