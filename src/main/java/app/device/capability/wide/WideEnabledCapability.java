/*
 * Camera config that sets the inherited previewEnabled and cacheEnabled flags at construction and
 * always reports feature E on.
 */
package app.device.capability.wide;

import app.camera.config.DefaultCameraConfig;

public class WideEnabledCapability extends DefaultCameraConfig {
    public WideEnabledCapability() {
        previewEnabled = true;
        cacheEnabled = true;
    }

    @Override
    public boolean isFeatureE() {
        return true;
    }
}
