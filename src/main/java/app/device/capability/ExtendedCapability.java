/*
 * Default camera config except that isFeatureF always reports true.
 */
package app.device.capability;

import app.camera.config.DefaultCameraConfig;

public class ExtendedCapability extends DefaultCameraConfig {
    @Override
    public boolean isFeatureF() {
        return true;
    }
}
