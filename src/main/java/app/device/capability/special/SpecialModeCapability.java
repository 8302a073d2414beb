/*
 * Reports debug mode only when the global app mode's modeType equals 1, read fresh on each call,
 * and always enables feature F.
 */
package app.device.capability.special;

import app.camera.config.DefaultCameraConfig;

import com.dalterex.app.core.modules.base.DalterexSDK;

public class SpecialModeCapability extends DefaultCameraConfig {


    @Override
    public boolean isDebugMode() {
        return DalterexSDK.appMode.modeType == 1;
    }

    @Override
    public boolean isFeatureF() {
        return true;
    }
}
