/*
 * Camera config that forces both feature E and feature F off, keeping every other inherited
 * default.
 */
package app.device.capability;

import app.camera.config.DefaultCameraConfig;

public class FullyDisabledCapabilityAlt extends DefaultCameraConfig {
    @Override
    public boolean isFeatureE() {
        return false;
    }

    @Override
    public boolean isFeatureF() {
        return false;
    }
}
