/*
 * Reads a cloud reply into httpCode, code, msg and data. Every parse method goes through
 * parseHead, which records the HTTP status, gives up on a non-2xx status or a null body, and reads
 * code and msg from the JSON object. Each public method then decides what data holds, and
 * isSuccess needs both a 2xx status and service code 0.
 */
package lib.sdk.app.core.cloud.web;

import lib.kit.common.base.util.JsonUtil;

import org.json.JSONObject;

/**
 * A cloud answer {"code":0,"msg":"...","data":...}: code is the service's code (-1 when the HTTP
 * status is not 2xx or the body is not such an object), data what the parse method made of it.
 */
public class HttpResult<T> {
    public int httpCode;
    /**
     * Code stays -1 whenever the head cannot be read, so isSuccess is false for a 500 or for a
     * body that is not a JSON object.
     */
    public int code = -1;
    public String msg;
    public T data;

    public boolean isSuccess() {
        return httpCode >= 200 && httpCode < 300 && code == 0;
    }

    /** data is the body's "data" object (an empty one when it has none). */
    public static HttpResult<JSONObject> parse(int httpCode, String body) {
        HttpResult<JSONObject> rst = new HttpResult<>();
        JSONObject json = parseHead(rst, httpCode, body);
        if (json != null) {
            JSONObject data = json.optJSONObject("data");
            rst.data = data != null ? data : new JSONObject();
        }
        return rst;
    }

    public static HttpResult<JSONObject> parseJson(int httpCode, String body) {
        return parse(httpCode, body);
    }

    /** Only code and msg; data stays null. */
    public static HttpResult<JSONObject> parseSimple(int httpCode, String body) {
        HttpResult<JSONObject> rst = new HttpResult<>();
        parseHead(rst, httpCode, body);
        return rst;
    }

    /** data is the whole body read as a T (a list answer type such as {code, data:[...]}); null if it does not read. */
    public static <T> HttpResult<T> parse(int httpCode, String body, Class<T> type) {
        HttpResult<T> rst = new HttpResult<>();
        if (parseHead(rst, httpCode, body) != null) {
            try {
                rst.data = JsonUtil.getMapper().readValue(body, type);
            } catch (Exception e) {
                // If the head reads but the body does not map onto type, resetting code turns the
                // reply into a failure, and data stays null.
                rst.code = -1;
            }
        }
        return rst;
    }

    private static JSONObject parseHead(HttpResult<?> rst, int httpCode, String body) {
        rst.httpCode = httpCode;
        if (httpCode < 200 || httpCode >= 300 || body == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(body);
            // A missing "code" key gives -1, so such a reply never counts as a success.
            rst.code = json.optInt("code", -1);
            rst.msg = json.optString("msg");
            return json;
        } catch (Exception e) {
            return null;
        }
    }
}
