/*
 * Default camera config except that isFeatureE always reports true.
 */
package app.device.capability;

import app.camera.config.DefaultCameraConfig;

public class EnabledOnlyCapability extends DefaultCameraConfig {
    @Override
    public boolean isFeatureE() {
        return true;
    }
}
