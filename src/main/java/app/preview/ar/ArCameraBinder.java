/*
 * Keeps the AR side's record of which camera is connected, updated on connect and disconnect
 * events; the preview-stopped event is only logged.
 */
package app.preview.ar;

import lib.base.util.Logger;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Ties the AR side to the camera: CameraService tells it which camera is connected and when the
 * background stream reader (whose callback it is) has stopped.
 */
public class ArCameraBinder {
    private static final String TAG = "ArCameraBinder";

    /** The connected camera, or null. */
    public Device device;

    public void onDeviceConnected(Device dev) {
        Logger.debug(TAG, "device connected");
        device = dev;
    }

    public void onDeviceDisconnected(Device dev) {
        Logger.debug(TAG, "device disconnected");
        // Only the current device is cleared, so a late disconnect from an older camera leaves a
        // newer connection in place.
        if (device == dev) {
            device = null;
        }
    }

    public void onPreviewStopped() {
        Logger.debug(TAG, "preview stopped");
    }
}
