/*
 * A SurfacePlayer on a SurfaceView that also exposes the stream URL it was last asked to play.
 */
package player.surface;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Live player for a camera stream into a SurfaceView that tells which stream URL it plays.
 */
public class StreamPlayer extends SurfacePlayer {

    public StreamPlayer(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);
    }

    /** The URL last started, or null before the first start. */
    public String getStreamUrl() {
        // mediaPath is set by every startPreview before the open, even one that fails, and stop
        // leaves it alone, so this is the last URL tried.
        return mediaPath;
    }
}
