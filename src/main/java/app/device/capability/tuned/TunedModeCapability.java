/*
 * Camera config that sets the inherited previewEnabled and cacheEnabled flags at construction, and
 * reports feature F on, feature E off and debug mode on, with the rest inherited.
 */
package app.device.capability.tuned;

import app.camera.config.DefaultCameraConfig;

public class TunedModeCapability extends DefaultCameraConfig {
    public TunedModeCapability() {
        previewEnabled = true;
        cacheEnabled = true;
    }

    @Override
    public boolean isFeatureF() {
        return true;
    }

    @Override
    public boolean isFeatureE() {
        return false;
    }

    @Override
    public boolean isDebugMode() {
        return true;
    }
}
