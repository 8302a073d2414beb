/*
 * Camera config that forces feature E on and debug mode off, inheriting everything else.
 */
package app.device.capability;

import app.camera.config.DefaultCameraConfig;

public class PartialCapability extends DefaultCameraConfig {
    @Override
    public boolean isFeatureE() {
        return true;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }
}
