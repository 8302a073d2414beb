/*
 * Wraps the iCatch playback client for the album. Count, filter, list, download, cancel, delete
 * and picture fetches each catch SDK exceptions, log them and return 0, false or null. Call
 * refreshFilter before getFileCount and getFileList, because the filter decides which files are
 * counted and listed; needsRefresh tells callers whether that step is still due. The settings
 * manager is only stored here for other code to use.
 */
package app.camera.device.api.client;

import com.icatchtek.control.customer.ICatchCameraPlayback;
import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;

import app.stabilization.DeviceSettingsManager;
import lib.base.util.Logger;

import java.util.List;

/**
 * Files on an iCatch camera's card: count, listing, download, deletion and preview pictures. SDK
 * failures are logged and read as empty, null or false.
 */
public class PlaybackManager {
    public static final String TAG = "PlaybackManager";
    public final ICatchCameraPlayback playbackClient;
    /**
     * Set while the listing counts every file type; the router then narrows it (refreshFilter)
     * before paging. Cleared once narrowed.
     */
    public boolean needsRefresh = true;
    public DeviceSettingsManager settingsManager;

    public PlaybackManager(ICatchCameraPlayback playbackClient) {
        this.playbackClient = playbackClient;
    }

    public void setSettingsManager(DeviceSettingsManager settingsManager) {
        this.settingsManager = settingsManager;
    }

    public int getFileCount() {
        try {
            // A failure reads as 0, the same as an empty card, so callers cannot tell the two
            // apart.
            return playbackClient.getFileCount();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return 0;
        }
    }

    /** Limits the listing to a file type and sort order. */
    public boolean refreshFilter(int fileType, int sortType) {
        try {
            boolean ok = playbackClient.setFileListAttribute(fileType, sortType);
            if (ok) {
                // The flag stays set after a failed filter, so the narrowing is still due on the
                // next check.
                needsRefresh = false;
            }
            return ok;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    /** Files start to end (1-based, inclusive) of the given types; null on failure. */
    public List<ICatchFile> getFileList(int fileType, int start, int end) {
        try {
            // Start 1 and end 20 asks for the first twenty files. null means the call threw, which
            // differs from an empty list.
            return playbackClient.listFiles(fileType, start, end);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
    }

    public boolean downloadFile(ICatchFile file, String localPath) {
        try {
            return playbackClient.downloadFile(file, localPath);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    public boolean cancelDownload() {
        try {
            return playbackClient.cancelFileDownload();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    public boolean deleteFile(ICatchFile file) {
        try {
            return playbackClient.deleteFile(file);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    /** A screen-size view of an image. */
    public ICatchFrameBuffer getImageBuffer(ICatchFile file) {
        // Images and the video fallback both go through quickview, so both get whatever size the
        // camera's quickview produces.
        return quickview(file);
    }

    /** The thumbnail the camera keeps for a video. */
    public ICatchFrameBuffer getThumbBuffer(ICatchFile file) {
        try {
            // null when the SDK returns none or the call threw; getFallbackBuffer is the next
            // thing to try.
            return playbackClient.getThumbnail(file);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
    }

    /** The first frame of a video, when it has no thumbnail. */
    public ICatchFrameBuffer getFallbackBuffer(ICatchFile file) {
        return quickview(file);
    }

    private ICatchFrameBuffer quickview(ICatchFile file) {
        try {
            // null here covers both a null from the SDK and a caught exception.
            return playbackClient.getQuickview(file);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        }
    }
}
