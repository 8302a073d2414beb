/*
 * Reads a media file's duration metadata with MediaMetadataRetriever and returns it in
 * milliseconds, treating every failure as 0.
 */
package app.bootstrap.utils;

import android.media.MediaMetadataRetriever;

import lib.base.util.Logger;

/**
 * Length of a local media file, read from its container.
 */
public class MediaDurationUtils {
    public static final String TAG = "MediaDurationUtils";

    /** Duration of the media file at path in ms; 0 when it cannot be read. */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Missing metadata gives 0. An unparsable value throws NumberFormatException, which
            // the catch below logs and also turns into 0.
            return value == null ? 0L : Long.parseLong(value);
        } catch (Exception e) {
            Logger.w(TAG, "no duration for " + path + ": " + e);
            return 0L;
        } finally {
            // release sits in its own try so an error there cannot replace the value being
            // returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
