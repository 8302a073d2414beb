package base.network.request;

import base.network.http.HttpMethod;
import lib.net.api.ApiRequest;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * One command call to a camera as the transport sends it: the api, the command text from the
 * handler ({@code params}), the path suffix it built ({@code url}) and the HTTP method.
 */
public class ApiCall extends ApiRequest {
    /** The AbsApi being sent. */
    public Object api;
    /** Command text returned by the handler's buildParams. */
    public String params;
    public int method = HttpMethod.HTTP_METHOD_GET;
    /** Path returned by the handler's buildPath. */
    public String url;

    public ApiCall(Device device) {
        this.device = device;
        this.target = device;
    }
}
