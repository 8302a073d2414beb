/*
 * Inherits every camera setting from DefaultCameraConfig unchanged.
 */
package app.device.capability.stub;

import app.camera.config.DefaultCameraConfig;

public class StubCapability extends DefaultCameraConfig {
}
