package lib.net.api;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * One request to a device. Handlers put the command text either in {@code path} (a full relative
 * path) or in {@code data} (the NVT command query); {@code param} is the caller's argument.
 */
public class ApiRequest {
    /** The device the request goes to. */
    public Device device;
    /** What the reply is about (the Device for camera commands). */
    public Object target;
    /** The caller's argument (an index, a JSONObject, a RemoteFile ...). */
    public Object param;
    /** Command text built by the handler (NVT: "/?custom=1&cmd=2001&par=1"). */
    public Object data;
    /** Relative path built by the handler. */
    public String path;
}
