package base.network.http;

/**
 * HTTP methods a camera command can be sent with.
 */
public class HttpMethod {
    public static final int HTTP_METHOD_GET = 0;
    public static final int HTTP_METHOD_POST = 1;
}
