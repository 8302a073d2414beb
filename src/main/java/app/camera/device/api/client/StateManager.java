/*
 * Each query makes its calls on the SDK state client and logs any exception under TAG. A failing
 * call never throws to the caller.
 */
package app.camera.device.api.client;

import com.icatchtek.control.customer.ICatchCameraState;

import lib.base.util.Logger;

/**
 * What an iCatch camera is doing: recording, playing back, or idle (neither, nor busy). SDK
 * failures read as false.
 */
public class StateManager {
    public static final String TAG = "StateManager";
    public final ICatchCameraState stateClient;

    public StateManager(ICatchCameraState stateClient) {
        this.stateClient = stateClient;
    }

    public boolean isRecording() {
        try {
            // If this SDK call fails, the method returns false, so a camera that cannot be reached
            // reads as not recording.
            return stateClient.isMovieRecording();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    public boolean isPlayback() {
        try {
            return stateClient.isInPlayback();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    public boolean isIdle() {
        try {
            // Three SDK calls decide idle. A failure in any of them returns false, so a camera
            // whose state cannot be read never counts as idle.
            return !stateClient.isCameraBusy() && !stateClient.isMovieRecording() && !stateClient.isInPlayback();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }
}
