/*
 * Ties feature E and debug mode to the shared static isNeoMe flag, which DeviceRules also reads,
 * so the two always report opposite values.
 */
package app.device.capability;

import app.camera.config.DefaultCameraConfig;

public class NeoMeCapability extends DefaultCameraConfig {
    public static boolean isNeoMe = false;

    @Override
    public boolean isFeatureE() {
        return !isNeoMe;
    }

    @Override
    public boolean isDebugMode() {
        return isNeoMe;
    }
}
