/*
 * Keeps the GoPlus camera state in public static fields that any code may read or write, with no
 * locking. It also wraps three GPCamLib singleton commands. Because getState only sends the
 * request, these fields change only when something applies the later status message.
 */
package app.device.mode;

import lib.net.api.ApiResult;

import generalplus.com.GPCamLib.CamWrapper;

/**
 * State of the connected GoPlus (GeneralPlus, devApiType 7) camera as its status messages report
 * it, and the two GPCamLib calls made outside a router. Device modes are the GPCamLib ones:
 * 0 record, 1 capture, 2 playback, 3 menu, 4 USB.
 */
public class RecordingState {
    /** Device mode to return to for live view (record or capture). */
    public static int curCaptureOrRecordMode = 0;
    /** Device mode last reported by the camera. */
    public static int curMode = 0;
    /** Live stream transport: 0 first choice, 1 the fallback after a player error. */
    public static int previewMode = 0;
    public static boolean isCapturing;
    /** Set when the next status must apply the record bit at once (after an SD card change). */
    public static boolean isCheckRecStatus;
    public static boolean isFileListQuerying;
    public static boolean isNoSdCard;

    private static final String[] MODE_NAMES = {"Record", "Capture", "Playback", "Menu", "USB"};

    /**
     * Indices outside 0 to 4 give a text with the number, so 7 gives "Unknown(7)".
     */
    public static String getModeName(int mode) {
        if (mode >= 0 && mode < MODE_NAMES.length) {
            return MODE_NAMES[mode];
        }
        return "Unknown(" + mode + ")";
    }

    /**
     * Asks the camera for its status when refresh is set; the answer arrives later as a status
     * message. Code 0 once the request is sent (or when nothing was asked), -1 when it could not be.
     */
    public static ApiResult getState(boolean refresh) {
        if (!refresh) {
            return new ApiResult();
        }
        // Any non-negative return from GPCamSendGetStatus counts as sent, and every negative value
        // maps to code -1.
        int index = CamWrapper.getComWrapperInstance().GPCamSendGetStatus();
        return new ApiResult(index >= 0 ? 0 : -1);
    }

    /** Starts the playback of the camera file with this index. */
    public static void startPlayback(int index) {
        // The index is passed to GPCamLib unchecked, and the call's return value is ignored.
        CamWrapper.getComWrapperInstance().GPCamSendStartPlayback(index);
    }

    /** Stops the playback of a camera file. */
    public static void stopPlayback() {
        CamWrapper.getComWrapperInstance().GPCamSendStopPlayback();
    }
}
