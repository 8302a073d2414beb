/*
 * Tells whether a device has the hard-coded model name and a version below the hard-coded
 * threshold or empty; UpdateService gives such devices a fixed upload URL and sends no update
 * command.
 */
package com.dalterex.app.core.modules.update.service;

import app.util.StringUtils;

import com.dalterex.app.core.modules.camera.model.Device;

public class UpdateUtils {

    /**
     * 判断设备是否是老版的db1
     */
    public static boolean isDb1OldVersion(Device device) {
        return !StringUtils.isEmpty(device.getModel())
                && device.getModel().equals("DB-1")
                && UpdateService.isLower(device.getVersion(), "DB-1 V1.46");
    }
}
