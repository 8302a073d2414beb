/*
 * Result of a reply read as JSON or as name/value pairs, plus the device a pushed message came
 * from. The public fields start null and are set by whoever builds the object.
 */
package lib.net.api;

import com.dalterex.app.core.modules.camera.model.Device;

import org.json.JSONObject;

import java.util.Map;

/**
 * A JSON or key/value reply: {@code json} holds the parsed object (when the reply was JSON) and
 * {@code values} the flat name/value pairs read from it.
 */
public class JsonResponse extends ApiResult {
    public Map<String, String> values;
    public JSONObject json;
    /** The device a pushed message came from. */
    public Device attachment;

    public JsonResponse() {
    }

    public JsonResponse(int code) {
        super(code);
    }
}
