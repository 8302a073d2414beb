/*
 * Inherits every camera setting from DefaultCameraConfig unchanged.
 */
package app.device.capability.unit;

import app.camera.config.DefaultCameraConfig;

public class UnitCapability extends DefaultCameraConfig {
}
