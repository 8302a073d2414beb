/*
 * Defines the per-camera-family hooks that fill a Device's params with the settings it supports,
 * their current values and their display labels. The base versions do nothing, so a family
 * overrides only the hooks it needs. asynLoadingSetting chains the first two hooks on a background
 * thread, always capability before values, so the values are read after the options are already in
 * device.params.
 */
package com.dalterex.app.core.modules.camera;

import android.content.Context;

import app.base.util.NamedThread;
import lib.net.api.ApiResult;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Loads a camera's settings into device.params: what it can set (loadingSettingCapability), the
 * current values (loadingSettingItems) and the labels shown for them (updateLabels). One per
 * camera family.
 */
public abstract class AbsDeviceSettingRouter {
    /**
     * Kept for subclasses; the base methods never read it.
     */
    public Context mContext;

    public AbsDeviceSettingRouter(Context context) {
        this.mContext = context;
    }

    /** Reads which settings the camera has and their options. The base reads nothing. */
    public void loadingSettingCapability(Device device) {
    }

    /** Reads the current value of every setting. The base reads nothing and reports success. */
    public ApiResult loadingSettingItems(Device device) {
        return new ApiResult();
    }

    /** Replaces the camera's option names by the labels the app shows. The base keeps them. */
    public void updateLabels(Device device) {
    }

    /** Reloads capability and values on a background thread; returns at once. */
    public void asynLoadingSetting(final Device device) {
        // Each call starts a new thread, so two calls can fill the same device.params at once; the
        // ApiResult of loadingSettingItems is dropped and updateLabels is not called on this path.
        new NamedThread("load_device_settings") {
            @Override
            public void vrun() {
                loadingSettingCapability(device);
                loadingSettingItems(device);
            }
        }.start();
    }
}
