package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.type.ICatchFile;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): camera actions. Without a session every action
 * fails (false).
 */
public class ICatchCameraControl {

    public boolean capturePhoto() {
        return false;
    }

    public boolean formatStorage() {
        return false;
    }

    public boolean startMovieRecord() {
        return false;
    }

    public boolean stopMovieRecord() {
        return false;
    }

    /** Camera mode: 1 photo, 2 video, 3 playback, 4 recording. */
    public boolean changePreviewMode(int mode) {
        return false;
    }

    public boolean isSDCardExist() {
        return false;
    }

    public boolean setFileProtection(ICatchFile file, int protection) {
        return false;
    }
}
