/*
 * Adapts the generic CommandHandler calls to NVT command handlers. buildPath forwards to the
 * subclass's buildRequest, and onSend forwards to handleEvent. buildParams resolves the bare
 * command through resolveCmdForDevice. A subclass therefore only writes the full request and
 * reacts to pushed events, while the command lookup stays shared by all handlers.
 */
package app.camera.api.handler2;

import app.camera.link.NvtUtils;
import app.camera.remote.CommandHandler;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import lib.net.api.ApiRequest;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Base of the NVT command handlers. The command is the NVT request ("/?custom=1&cmd=N[&par=]")
 * from the device's own command table or the api; a handler puts the full request (with the
 * caller's value) in ApiRequest.data in buildRequest, and gets the camera's pushed events in
 * handleEvent.
 */
public abstract class ApiHandler implements CommandHandler {

    /** Builds the request into req.data; the returned path is appended to the request. */
    public abstract String buildRequest(AbsApi api, ApiRequest req);

    /** A message the camera pushed (event is its NvtMailMsg, data its values or null). */
    public abstract void handleEvent(Device dev, Object event, Object data);

    /** The command without a value; "" (not sent) when the device has no such command. */
    @Override
    public String buildParams(AbsApi api, Device device) {
        // The device argument may be null here; resolveCmdForDevice then uses the api's own
        // command.
        return resolveCmdForDevice(api, device);
    }

    @Override
    public String buildPath(AbsApi api, ApiRequest request) {
        return buildRequest(api, request);
    }

    @Override
    public void onSend(Device device, Object cmd, Object param) {
        handleEvent(device, cmd, param);
    }

    /**
     * The NVT request of the api for this device: the device table's entry when it has one,
     * otherwise the api's own, with a "#" list of alternatives narrowed to the supported command.
     */
    public String resolveCmdForDevice(AbsApi api, Device device) {
        // A null device, or one without a command map, skips the table lookup entirely.
        if (device != null && device.cmdMap != null) {
            // Entries are keyed by the enum constant's name, so renaming an AbsApi constant loses
            // the match and falls back to the api's default.
            CommandEntry entry = device.cmdMap.getSections().get(api.name());
            if (entry != null) {
                return NvtUtils.resolveCmdInfo(entry);
            }
        }
        return NvtUtils.resolveCmdForApi(api);
    }
}
