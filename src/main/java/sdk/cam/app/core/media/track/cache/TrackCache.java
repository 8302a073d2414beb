/*
 * Decides from the local file system alone whether a video's track file is present, using the
 * localUrl that VTrack works out.
 */
package sdk.cam.app.core.media.track.cache;

import com.dalterex.app.core.modules.album.model.VTrack;

import java.io.File;

/**
 * Whether the GPS track of a camera video is already on the phone.
 */
public class TrackCache {

    /**
     * True when the track file for the video (by its URL, name or path) exists and is not empty.
     */
    public static boolean isCached(String videoUrl) {
        VTrack track = new VTrack(videoUrl);
        // An absent file has length 0, so a missing file and an empty one both count as not
        // cached.
        return track.localUrl != null && new File(track.localUrl).length() > 0;
    }
}
