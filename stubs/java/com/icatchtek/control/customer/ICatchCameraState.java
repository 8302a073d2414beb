package com.icatchtek.control.customer;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): what the camera is doing.
 */
public class ICatchCameraState {

    public boolean isMovieRecording() {
        return false;
    }

    public boolean isInPlayback() {
        return false;
    }

    public boolean isCameraBusy() {
        return false;
    }
}
