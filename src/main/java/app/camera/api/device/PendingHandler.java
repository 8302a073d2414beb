package app.camera.api.device;

import app.camera.remote.CommandHandler;
import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Holds a place in the CommandRouter table for a family handler that is not written yet (the
 * MStar alarm handlers, the AllWinner/Nello link handler). It handles nothing: building a command
 * fails, so RemoteCommander reports the command as failed (4106), and a pushed message is
 * refused. The family's own handler replaces it when that family is connected.
 */
public abstract class PendingHandler implements CommandHandler {

    @Override
    public String buildParams(AbsApi api, Device device) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is not written yet");
    }

    @Override
    public void handleResponse(AbsApi api, ApiResult result) {
    }

    @Override
    public String buildPath(AbsApi api, ApiRequest request) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is not written yet");
    }

    @Override
    public void onSend(Device device, Object cmd, Object param) {
        throw new UnsupportedOperationException(getClass().getSimpleName() + " is not written yet");
    }
}
