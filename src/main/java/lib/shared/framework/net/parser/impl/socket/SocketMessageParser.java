/*
 * Turns a raw reply string and its HTTP status into an HttpResponse. The body is always kept, the
 * document stays empty unless a 200 reply parses as XML, and faultNo is copied from code. A failed
 * parser setup, a null reply or malformed XML all end in the catch, with code left at -1.
 */
package lib.shared.framework.net.parser.impl.socket;

import lib.base.util.Logger;
import lib.net.api.ApiResult;
import lib.net.api.HttpResponse;
import lib.shared.framework.net.parser.RawRspPhraser;

import org.xml.sax.InputSource;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Parses a camera's XML reply (e.g. {@code <Function><Cmd>3027</Cmd><Status>0</Status></Function>})
 * into an HttpResponse whose document holds the XML. A reply that is not HTTP 200 or not XML gives
 * an empty document and a failed result (code and fault number: the status code, or -1).
 */
public class SocketMessageParser implements RawRspPhraser {

    public static final String TAG = "SocketMessageParser";

    @Override
    public ApiResult parse(String rsp, int httpCode) {
        HttpResponse result = new HttpResponse();
        result.body = rsp;
        result.code = -1;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // An empty document is set before any check, so a non-200 status or a parse failure
            // still leaves a document for callers.
            result.document = builder.newDocument();
            if (httpCode != 200) {
                result.code = httpCode;
            } else {
                // Trimming drops whitespace before an XML declaration, which the parser would
                // otherwise reject as a fatal error.
                result.document = builder.parse(new InputSource(new StringReader(rsp.trim())));
                result.code = 0;
            }
        } catch (Exception e) {
            Logger.error(TAG, "not an xml reply: " + rsp);
        }
        result.faultNo = result.code;
        return result;
    }
}
