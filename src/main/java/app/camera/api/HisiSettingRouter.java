/*
 * Loads a camera's settings with one remote query. loadingSettingItems passes the device and the
 * Config_get_All command to RemoteCommander.send and returns its result as it is. Nothing is kept
 * here, so each call asks the camera again.
 */
package app.camera.api;

import android.content.Context;

import app.camera.remote.RemoteCommander;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Settings of a Hisilicon camera (devApiType 3): the whole record configuration is one query
 * (getcommparam.cgi ... -type=all), applied setting by setting by the config handler.
 */
public class HisiSettingRouter extends AbsDeviceSettingRouter {

    public HisiSettingRouter(Context context) {
        super(context);
    }

    @Override
    public ApiResult loadingSettingItems(Device device) {
        return RemoteCommander.send(device, AbsApi.Config_get_All);
    }
}
