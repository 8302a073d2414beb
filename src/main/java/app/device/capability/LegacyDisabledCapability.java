/*
 * Camera config that forces both feature E and debug mode off, keeping every other inherited
 * default.
 */
package app.device.capability;

import app.camera.config.DefaultCameraConfig;

public class LegacyDisabledCapability extends DefaultCameraConfig {
    @Override
    public boolean isFeatureE() {
        return false;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }
}
