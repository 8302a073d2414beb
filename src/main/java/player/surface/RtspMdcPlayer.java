/*
 * Adds nothing to SurfacePlayer. Its SurfaceView constructor registers the holder callback that
 * hands each new surface to the MediaPlayer.
 */
package player.surface;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The default live player (hardware decoding): plays the camera's RTSP stream into a SurfaceView
 * through android.media.MediaPlayer, which decodes with the phone's hardware codecs.
 */
public class RtspMdcPlayer extends SurfacePlayer {

    public RtspMdcPlayer(SurfaceView surfaceView, Context context) {
        super(surfaceView, context);
    }
}
