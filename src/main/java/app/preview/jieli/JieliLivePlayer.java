/*
 * Live preview player for Jieli cameras that passes its TextureView and context on to
 * SurfacePlayer and adds no behaviour of its own.
 */
package app.preview.jieli;

import android.content.Context;
import android.view.TextureView;

import player.surface.SurfacePlayer;

/**
 * Live preview of Jieli cameras drawing into a TextureView; plays the camera's RTSP stream through
 * android.media.MediaPlayer.
 */
public class JieliLivePlayer extends SurfacePlayer {

    public JieliLivePlayer(TextureView view, Context context) {
        super(view, context);
    }
}
