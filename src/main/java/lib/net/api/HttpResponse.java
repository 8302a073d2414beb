/*
 * An ApiResult that also holds a parsed XML document.
 */
package lib.net.api;

import org.w3c.dom.Document;

/**
 * An XML reply (the NVT command replies): {@code document} holds the parsed XML and is null when
 * the reply could not be parsed.
 */
public class HttpResponse extends ApiResult {
    public Document document;

    /**
     * Leaves code 0 and document null, so the check methods report success before anything is
     * parsed.
     */
    public HttpResponse() {
    }

    public HttpResponse(int code) {
        super(code);
    }
}
