/*
 * Wraps the iCatch camera-control client so each action returns a plain boolean. The SDK's own
 * result passes through, and any exception is logged and turned into false. Callers therefore
 * cannot tell a refused command from a thrown one. The assist client is only stored here for
 * callers to use.
 */
package app.camera.device.api;

import com.icatchtek.control.customer.ICatchCameraAssist;
import com.icatchtek.control.customer.ICatchCameraControl;
import com.icatchtek.reliant.customer.type.ICatchFile;

import lib.base.util.Logger;

/**
 * Camera actions of an iCatch camera: capture, recording, mode, card format and file protection.
 * SDK failures are logged and reported as false.
 */
public class CameraProxy {
    public static final String TAG = "CameraProxy";
    public final ICatchCameraControl controlClient;
    public final ICatchCameraAssist assist;

    public CameraProxy(ICatchCameraControl controlClient, ICatchCameraAssist assist) {
        this.controlClient = controlClient;
        this.assist = assist;
    }

    public boolean capture() {
        try {
            return controlClient.capturePhoto();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    public boolean formatSdcard() {
        try {
            // Formatting erases the card; false means either the camera refused or the call threw.
            return controlClient.formatStorage();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    public boolean setFileProtection(ICatchFile file, int protection) {
        try {
            return controlClient.setFileProtection(file, protection);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    /** Camera mode: 1 photo, 2 video, 3 playback, 4 recording. */
    public boolean setMode(int mode) {
        try {
            // The value is passed unchanged to changePreviewMode, and no range check is made here.
            return controlClient.changePreviewMode(mode);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    /** Puts the camera in the mode recordings start from (2, video). */
    public void setRecordMode(int mode) {
        // setMode's result is dropped, so a failed mode change shows only in the log. Call setMode
        // directly when the outcome matters.
        setMode(mode);
    }

    public boolean startRecording() {
        try {
            // Recording is started from the mode set by setRecordMode, so that call comes first.
            return controlClient.startMovieRecord();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    public boolean stopRecording() {
        try {
            return controlClient.stopMovieRecord();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }
}
