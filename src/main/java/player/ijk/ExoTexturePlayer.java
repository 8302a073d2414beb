/*
 * Plays into a TextureView by passing it to SurfacePlayer's protected View constructor, which
 * registers the texture listener.
 */
package player.ijk;

import android.content.Context;
import android.view.TextureView;

import player.surface.SurfacePlayer;

/**
 * Player for remote and local files drawing into a TextureView; plays through
 * android.media.MediaPlayer.
 */
public class ExoTexturePlayer extends SurfacePlayer {

    public ExoTexturePlayer(TextureView view, Context context) {
        super(view, context);
    }
}
