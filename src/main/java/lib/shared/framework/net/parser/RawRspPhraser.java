/*
 * A single parse method that maps a raw reply body and its HTTP status to an ApiResult.
 */
package lib.shared.framework.net.parser;

import lib.net.api.ApiResult;

/**
 * Turns a reply body and its HTTP status code into a result.
 */
public interface RawRspPhraser {

    ApiResult parse(String rsp, int httpCode);
}
