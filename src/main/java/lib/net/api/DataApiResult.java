/*
 * A result whose payload has a type parameter. Its data field is separate from ApiResult's.
 */
package lib.net.api;

/**
 * A result whose payload has a known type (a JSON object or array, a name/value map ...).
 * Its {@code data} hides {@link ApiResult#data}, so read and write it through a DataApiResult
 * reference.
 */
public class DataApiResult<T> extends ApiResult {
    /**
     * Reading data through an ApiResult reference gets the superclass field, which these
     * constructors leave null.
     */
    public T data;

    public DataApiResult() {
    }

    public DataApiResult(int code) {
        super(code);
    }

    /**
     * Only this subclass field is set; ApiResult.data stays null.
     */
    public DataApiResult(int code, T data) {
        super(code);
        this.data = data;
    }
}
