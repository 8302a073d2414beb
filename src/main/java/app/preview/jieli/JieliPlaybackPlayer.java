package app.preview.jieli;

import android.content.Context;
import android.view.TextureView;

import player.surface.SurfacePlayer;

/**
 * Playback of Jieli camera files drawing into a TextureView, through android.media.MediaPlayer.
 */
public class JieliPlaybackPlayer extends SurfacePlayer {

    public JieliPlaybackPlayer(TextureView view, Context context) {
        super(view, context);
    }
}
