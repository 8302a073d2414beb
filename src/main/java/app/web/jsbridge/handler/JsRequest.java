package app.web.jsbridge.handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A call from the web page to the app: {"action":"NAME","params":{...}}; params may be absent.
 */
public class JsRequest {
    public final String action;
    public final JSONObject params;

    public JsRequest(String json) throws JSONException {
        JSONObject obj = new JSONObject(json);
        action = obj.optString("action");
        JSONObject p = obj.optJSONObject("params");
        params = p != null ? p : new JSONObject();
    }

    public boolean hasAction(String name) {
        return name.equals(action);
    }

    /** The answer to the page: {"code":code} with data when it is not null. */
    public static String answer(int code, JSONObject data) {
        try {
            JSONObject rsp = new JSONObject().put("code", code);
            if (data != null) {
                rsp.put("data", data);
            }
            return rsp.toString();
        } catch (JSONException e) {
            return "{\"code\":" + code + "}";
        }
    }
}
