/*
 * parse builds the result in one pass: the status code, the raw body and an empty values map
 * first, then the parsed object and its top-level fields if the body parses to a JSON object.
 */
package app.dashcam.lib.net.protocol.json.parser;

import base.network.TransportLayer;
import lib.net.api.ApiResult;
import lib.net.api.JsonResponse;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Reads a JSON reply (an HTTP body or a socket push) into a JsonResponse: {@code json} holds the
 * object and {@code values} its top-level fields as text. The code is 0 for status 200, otherwise
 * the status; a body that is no JSON object leaves json null.
 */
public class JsonResponseParser {

    public ApiResult parse(String body, int httpStatus) {
        // Status 200 gives code 0; any other status, such as 404, is kept as the code.
        JsonResponse result = new JsonResponse(httpStatus == 200 ? 0 : httpStatus);
        result.body = body;
        result.values = new HashMap<>();
        // A null body skips parsing, so values stays empty but non-null and json stays null.
        Object json = body == null ? null : TransportLayer.parseJson(body);
        if (json instanceof JSONObject) {
            result.json = (JSONObject) json;
            Iterator<String> keys = result.json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString gives numbers and nested objects or arrays as text, so values holds
                // only strings.
                result.values.put(key, result.json.optString(key));
            }
        }
        return result;
    }
}
