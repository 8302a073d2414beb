/*
 * Wraps one HttpURLConnection per request, opened in the constructor with 15 s connect and read
 * timeouts. Calls must follow the connection's order: set headers, then write the body with send,
 * then read code() and body(). Once the request is sent, HttpURLConnection rejects new headers.
 * code and body are cached after the first read, so they can be called repeatedly, and disconnect
 * releases the connection afterwards.
 */
package lib.sdk.common.net.http.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One HTTP request to the cloud on HttpURLConnection: made with get/post/delete, given headers and a
 * body (text, or a form from a map), then code() and body() send it and read the answer.
 * Failures are thrown as the unchecked HttpRequestException.
 */
public class HttpRequest {
    private static final int TIMEOUT = 15 * 1000;

    /** A failed request (I/O error), unchecked. */
    public static class HttpRequestException extends RuntimeException {
        public HttpRequestException(IOException cause) {
            super(cause);
        }
    }

    private final HttpURLConnection conn;
    /**
     * Stays -1 until code() first reads the status.
     */
    private int code = -1;
    private String body;

    public HttpRequest(String url, String method) {
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    public static HttpRequest get(String url) {
        return new HttpRequest(url, "GET");
    }

    public static HttpRequest post(String url) {
        return new HttpRequest(url, "POST");
    }

    public static HttpRequest delete(String url) {
        return new HttpRequest(url, "DELETE");
    }

    /** The url with the parameters appended as an encoded query. */
    public static String buildUrl(String url, Map<String, ?> params) {
        StringBuilder sb = new StringBuilder(url);
        char sep = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, ?> e : params.entrySet()) {
            sb.append(sep).append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
            sep = '&';
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every JVM supports UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    public HttpRequest contentType(String type) {
        conn.setRequestProperty("Content-Type", type);
        return this;
    }

    public HttpRequest setContentType(String type) {
        return contentType(type);
    }

    public HttpRequest setHeader(String name, String value) {
        conn.setRequestProperty(name, value);
        return this;
    }

    public HttpRequest addHeader(String name, String value) {
        conn.addRequestProperty(name, value);
        return this;
    }

    public HttpRequest send(String text) {
        write(text.getBytes(StandardCharsets.UTF_8));
        return this;
    }

    /** Sends the map as an url-encoded form. */
    public HttpRequest send(Map<String, ?> form) {
        // Pairs are joined with '&' in the map's iteration order; e.g. {a=1, b=x y} gives
        // "a=1&b=x+y".
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : form.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
        }
        return send(sb.toString());
    }

    private void write(byte[] bytes) {
        // Output must be enabled before getOutputStream is called. Closing the stream here means
        // the whole body is written before code() reads the reply.
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(bytes);
        } catch (IOException e) {
            throw new HttpRequestException(e);
        }
    }

    /** The HTTP status; sends the request if it is not sent yet. */
    public int code() {
        if (code < 0) {
            try {
                // getResponseCode sends the request if nothing has been sent yet, so a GET without
                // a body goes out here.
                code = conn.getResponseCode();
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        }
        return code;
    }

    /** The answer's text (of an error status too), "" when there is none. */
    public String body() {
        if (body == null) {
            int status = code();
            // Error statuses are read from the error stream, which can be null when there is no
            // body. The loop is then skipped and body becomes an empty string.
            try (InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream()) {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                if (in != null) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) != -1) {
                        bos.write(buf, 0, n);
                    }
                }
                body = bos.toString("UTF-8");
            } catch (IOException e) {
                throw new HttpRequestException(e);
            }
        }
        return body;
    }

    public void disconnect() {
        conn.disconnect();
    }
}
