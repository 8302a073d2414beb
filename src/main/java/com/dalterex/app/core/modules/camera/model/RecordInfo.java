/*
 * Mutable recording flags and the elapsed length for one camera. The started and stoped methods
 * keep isStarted and times together: stopping always resets times to 0, and the no-argument start
 * leaves times as it was.
 */
package com.dalterex.app.core.modules.camera.model;

/**
 * Recording state of a connected camera (the type of {@code device.recordInfo}).
 */
public class RecordInfo {
    public boolean isStarted;
    /** A start/stop command from the app is in flight; device reports are ignored meanwhile. */
    public boolean isOperating;
    /** An emergency (G-sensor) recording is running. */
    public boolean isSensorRecOn;
    /** Record state the preview screen restores when it comes back: -1 none, 0 stopped, 1 recording. */
    public int uiHistoryStatus = -1;
    /** Length of the current recording in ms. */
    public long times;

    public void started() {
        isStarted = true;
    }

    /** Recording is on and has run {@code totalTime} seconds. */
    public void started(int totalTime) {
        isStarted = true;
        // The long literal makes the multiplication run in long, so 90 seconds gives 90000 and
        // large totals do not overflow int.
        times = totalTime * 1000L;
    }

    public void stoped() {
        isStarted = false;
        times = 0L;
    }
}
