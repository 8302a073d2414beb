/*
 * Single static step run after a camera-tab connection: it logs the camera's SSID and asks the
 * CameraService command sender to push the phone's date and time to the device.
 */
package app.camera.core;

import android.content.Context;

import lib.base.util.Logger;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

/**
 * What the app does to a camera it has just connected from the camera tab: the camera's clock is set
 * to the phone's (some families' routers also do this while connecting; setting it twice is harmless).
 */
public final class CameraInitializer {
    public static final String TAG = "CameraInitializer";

    /**
     * Static-only class; it has no instances.
     */
    private CameraInitializer() {
    }

    /**
     * Runs on a background thread; dev must be connected.
     */
    public static void initCamera(Context context, Device dev) {
        Logger.d(TAG, "initCamera " + dev.ssid);
        DalterexSDK.getModule(CameraService.class).cmdSender.setDeviceDatetime(dev);
    }
}
