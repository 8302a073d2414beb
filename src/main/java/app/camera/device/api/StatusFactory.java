/*
 * Returns a fresh CameraStatus for any device; the device argument is not consulted.
 */
package app.camera.device.api;

import app.camera.device.api.status.CameraStatus;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Gives the property codes of an iCatch camera; every model the app knows uses the same codes.
 */
public class StatusFactory {

    public static CameraStatus create(Device device) {
        return new CameraStatus();
    }
}
