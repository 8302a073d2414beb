/*
 * Inherits every camera setting from DefaultCameraConfig unchanged.
 */
package app.device.capability;

import app.camera.config.DefaultCameraConfig;

public class BaseCapability extends DefaultCameraConfig {
}
