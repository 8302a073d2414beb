/*
 * Connects the base settings flow to a Capability object that does the real loading. That object
 * is built on the first call to getSettingLoader and reused afterwards. Capability loading always
 * refreshes labels once it finishes. Item loading runs the base step first, then the capability's
 * loadItems.
 */
package app.camera.router;

import android.content.Context;

import app.camera.router.capability.Capability;
import lib.net.api.ApiResult;

import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;

public class DeviceSettingRouter extends AbsDeviceSettingRouter {
    public boolean loadingItems = false;
    public Capability settingLoader;

    public DeviceSettingRouter(Context context) {
        super(context);

    }

    /**
     * Lazy cache: the Capability is built from the first device passed in, and every later call
     * returns that same instance whatever device is given.
     */
    public Capability getSettingLoader(Device dev) {
        if (settingLoader != null) return settingLoader;
        return settingLoader = CapabilityFactory.getCapability(dev);
    }

    @Override
    public void loadingSettingCapability(Device dev) {
        super.loadingSettingCapability(dev);
        settingLoader = getSettingLoader(dev);
        settingLoader.loadCapability(dev);
        updateLabels(dev);
    }

    /**
     * While loadingItems is true, an overlapping call returns an empty ApiResult at once instead
     * of starting a second load.
     */
    @Override
    public ApiResult loadingSettingItems(Device dev) {
        //正在读取设置，则不再读取到设置
        if (loadingItems)
            return new ApiResult();
        loadingItems = true;
        super.loadingSettingItems(dev);
        settingLoader = getSettingLoader(dev);
        ApiResult nm = settingLoader.loadItems(dev);
        loadingItems = false;
        return nm;
    }

    @Override
    public void updateLabels(Device dev) {
        Capability capability = getSettingLoader(dev);
        capability.refreshLabels(dev);
    }

}
