package com.icatchtek.control.customer;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): what the {@link StandInCamera} plugged in is doing.
 */
public class ICatchCameraState {

    public boolean isMovieRecording() {
        StandInCamera cam = StandInCamera.current();
        return cam != null && cam.isRecording();
    }

    public boolean isInPlayback() {
        StandInCamera cam = StandInCamera.current();
        return cam != null && cam.mode() == 3;
    }

    public boolean isCameraBusy() {
        // Never busy here, whatever the camera is doing.
        return false;
    }
}
