/*
 * Wraps any reply body in an HttpResponse without reading it, so the status alone decides success.
 */
package lib.shared.framework.net.parser.impl.raw;

import lib.net.api.ApiResult;
import lib.net.api.HttpResponse;
import lib.shared.framework.net.parser.RawRspPhraser;

/**
 * Keeps the reply body as it is. The result succeeds on HTTP 200; otherwise the status code is
 * both its code and its fault number.
 */
public class RawRspParser implements RawRspPhraser {

    @Override
    public ApiResult parse(String rsp, int httpCode) {
        HttpResponse result = new HttpResponse();
        result.body = rsp;
        // Only 200 succeeds; e.g. a 404 gives code 404 and faultNo 404, and the body is still
        // kept.
        if (httpCode == 200) {
            result.code = 0;
        } else {
            result.code = httpCode;
            result.faultNo = httpCode;
        }
        return result;
    }
}
