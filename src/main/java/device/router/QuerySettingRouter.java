package device.router;

import android.content.Context;

import app.camera.remote.RemoteCommander;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Settings of a Huiying camera (devApiType 9): one query (cmd 303) answers every setting with its
 * choices and current value, so capability and values are the same request, the one the reply
 * parser reads (Config_All_Capability).
 */
public class QuerySettingRouter extends AbsDeviceSettingRouter {

    public QuerySettingRouter(Context context) {
        super(context);
    }

    @Override
    public void loadingSettingCapability(Device device) {
        RemoteCommander.send(device, AbsApi.Config_All_Capability);
    }

    @Override
    public ApiResult loadingSettingItems(Device device) {
        return RemoteCommander.send(device, AbsApi.Config_All_Capability);
    }
}
