/*
 * Camera config that sets the inherited previewEnabled and cacheEnabled flags at construction, and
 * reports feature F on, feature E off and debug mode on.
 */
package app.device.capability;

import app.camera.config.DefaultCameraConfig;

public class ModeCapability extends DefaultCameraConfig {
    public ModeCapability() {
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
