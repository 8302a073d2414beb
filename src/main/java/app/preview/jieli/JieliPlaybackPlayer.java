/*
 * Playback player for Jieli camera files that adds nothing to MjpegPlayer; its constructor passes
 * the TextureView and context on unchanged.
 */
package app.preview.jieli;

import android.content.Context;
import android.view.TextureView;

import sdk.cam.app.core.media.player.MjpegPlayer;

/**
 * Playback of Jieli camera files drawing into a TextureView, through android.media.MediaPlayer.
 */
public class JieliPlaybackPlayer extends MjpegPlayer {

    public JieliPlaybackPlayer(TextureView view, Context context) {
        super(view, context);
    }
}
