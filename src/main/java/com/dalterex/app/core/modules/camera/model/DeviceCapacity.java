/*
 * Records a connected camera's feature answers as ints where -1 means the camera gave no answer.
 * isSupportLockVideo shows how such a flag is read: an explicit answer first, then a fallback to
 * the command table kept on the Device.
 */
package com.dalterex.app.core.modules.camera.model;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;

import com.dalterex.app.core.custom.api.AbsApi;

/**
 * What a connected camera can do and its current video format (the type of {@code device.capacity}).
 * Flags are 1 yes / 0 no; -1 where the camera has not said.
 */
public class DeviceCapacity {
    public int gps = -1;
    /** Whether the album shows a parking folder. */
    public int cameraParkAlbum = -1;
    public int canLockVideo = -1;
    public int cannotDeleteLockVideo = -1;
    public int snapScreen = -1;
    public int mediaFormat = -1;
    public int videoWidth = -1;
    public int videoHeight = -1;
    public int videoFps = -1;
    public int mediaRearFormat = -1;
    public int videoRearWidth = -1;
    public int videoRearHeight = -1;
    public int videoRearFps = -1;

    /**
     * The camera can lock the current recording: its capacity says so, or, when it has not said,
     * its own command table has a lock command.
     */
    public boolean isSupportLockVideo(Device device) {
        // Any reported value wins: 0 gives false even when cmdMap has a lock command, and any
        // value other than 1 also gives false.
        if (canLockVideo != -1) {
            return canLockVideo == 1;
        }
        // Without a command table there is nothing to fall back on.
        if (device == null || device.cmdMap == null) {
            return false;
        }
        // The table is keyed by the enum constant's name, so the key is "Media_Video_Lock".
        CommandEntry lock = device.cmdMap.getSections().get(AbsApi.Media_Video_Lock.name());
        // A lock entry whose command is null or empty counts as missing.
        return lock != null && lock.command != null && !lock.command.isEmpty();
    }
}
