/*
 * Holds the two timeouts for one camera CGI request: 3000 to connect and 5000 to answer by
 * default.
 */
package lib.net.request;

/**
 * How long a camera CGI request (CgiClient.request) may take to connect and to answer.
 */
public class RequestOptions {
    public int connectTimeout = 3000;
    public int readTimeout = 5000;
}
