/*
 * Only the file-count answer changes state. Other playback commands pass through with no effect,
 * and fileCount keeps the last count reported until a new count arrives.
 */
package app.camera.gopluscmd.handler;

import lib.base.util.Logger;
import lib.common.core.base.util.ByteUtils;

/**
 * Playback-mode answers of a GoPlus camera (GPCamLib mode 3): the file count (command 2, a
 * little-endian int) is kept; errors (command 255, or a NAK) are logged.
 */
public class PlaybackCommandHandler {
    public static final String TAG = "GoPlusPlaybackHandler";
    public static final int CMD_GET_FILE_COUNT = 2;
    public static final int CMD_ERROR = 255;

    /** Number of files on the card, -1 until the camera has said. */
    public int fileCount = -1;

    public void handle(int cmdIndex, int type, int mode, int cmdId, int dataSize, byte[] data) {
        // An error reply or a refusal is logged and leaves fileCount unchanged.
        if (type == MenuCommandHandler.TYPE_NAK || cmdId == CMD_ERROR) {
            Logger.warn(TAG, "playback command " + cmdId + " failed, index " + cmdIndex);
            return;
        }
        // A count is read only when both the reported size and the array hold at least four bytes;
        // a shorter payload is ignored.
        if (cmdId == CMD_GET_FILE_COUNT && data != null && dataSize >= 4 && data.length >= 4) {
            fileCount = ByteUtils.readInt(data, 0);
        }
    }
}
