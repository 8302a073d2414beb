/*
 * Loads setting capabilities and all item values from the device, sending each request a second
 * time when the first does not succeed.
 */
package app.camera.router2;

import android.content.Context;

import app.camera.remote.RemoteCommander;

import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;

public class DeviceSettingRouter extends AbsDeviceSettingRouter {
    public DeviceSettingRouter(Context ctx) {
        super(ctx);
    }

    @Override
    public void loadingSettingCapability(Device dev) {
        super.loadingSettingCapability(dev);
        ApiResult ret = RemoteCommander.send(dev, AbsApi.Config_All_Capability);
        // The retry's result is not checked, and updateLabels runs either way.
        if (!ret.isSuccess()) {
            RemoteCommander.send(dev, AbsApi.Config_All_Capability);
        }
        updateLabels(dev);
    }

    @Override
    public ApiResult loadingSettingItems(Device dev) {
        ApiResult ret;
        ret = RemoteCommander.send(dev, AbsApi.Config_All_Items_Value);
        if (!ret.isSuccess()) {
            // The second attempt's result replaces the first and is what the caller receives.
            ret = RemoteCommander.send(dev, AbsApi.Config_All_Items_Value);
        }
        return ret;
    }

    @Override
    public void updateLabels(Device dev) {
    }
}
