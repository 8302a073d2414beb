/*
 * Resolves the command string for an API, preferring the device's own command map entry and
 * falling back to the API's default. It also gives subclasses an empty send hook they may
 * override.
 */
package app.camera.api.handler;

import app.camera.remote.CommandHandler;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public abstract class BaseCommandHandler implements CommandHandler {

    @Override
    public String buildParams(AbsApi api, Device device) {
        if (null != device && null != device.cmdMap) {
            // Entries are keyed by the enum constant's name. When there is no entry, the API
            // default is used.
            CommandEntry entry = device.cmdMap.getSections().get(api.name());
            if (null != entry)
                return entry.command;
        }
        return api.defaultCmd;
    }

    @Override
    public void onSend(Device device, Object msg, Object data) {

    }
}
