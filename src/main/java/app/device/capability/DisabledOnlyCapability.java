/*
 * Default camera config except that isFeatureE always reports false.
 */
package app.device.capability;

import app.camera.config.DefaultCameraConfig;

public class DisabledOnlyCapability extends DefaultCameraConfig {
    @Override
    public boolean isFeatureE() {
        return false;
    }
}
