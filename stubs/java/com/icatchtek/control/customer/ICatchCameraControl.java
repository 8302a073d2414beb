package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.type.ICatchFile;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): camera actions, played by the {@link StandInCamera}
 * plugged in. Without one every action fails (false).
 */
public class ICatchCameraControl {

    public boolean capturePhoto() {
        StandInCamera cam = StandInCamera.current();
        // Only raises the capture count in this stub; no photo is added to the card's files, as a
        // real capture would add one.
        return cam != null && cam.capture();
    }

    public boolean formatStorage() {
        StandInCamera cam = StandInCamera.current();
        return cam != null && cam.format();
    }

    /** Starts recording; the camera must be in video mode (2). */
    public boolean startMovieRecord() {
        StandInCamera cam = StandInCamera.current();
        return cam != null && cam.record(true);
    }

    public boolean stopMovieRecord() {
        StandInCamera cam = StandInCamera.current();
        return cam != null && cam.record(false);
    }

    /** Camera mode: 1 photo, 2 video, 3 playback, 4 recording. */
    public boolean changePreviewMode(int mode) {
        StandInCamera cam = StandInCamera.current();
        return cam != null && cam.setMode(mode);
    }

    public boolean isSDCardExist() {
        return StandInCamera.current() != null;
    }

    public boolean setFileProtection(ICatchFile file, int protection) {
        StandInCamera cam = StandInCamera.current();
        return cam != null && cam.protect(file, protection);
    }
}
