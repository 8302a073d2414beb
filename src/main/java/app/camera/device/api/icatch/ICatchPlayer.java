/*
 * Adds nothing of its own. Every call goes to SurfacePlayer, which is given the TextureView to
 * draw into and the Context.
 */
package app.camera.device.api.icatch;

import android.content.Context;
import android.view.TextureView;

import player.surface.SurfacePlayer;

/**
 * Player for iCatch cameras drawing into a TextureView; plays the camera's RTSP stream through
 * android.media.MediaPlayer.
 */
public class ICatchPlayer extends SurfacePlayer {

    public ICatchPlayer(TextureView view, Context context) {
        super(view, context);
    }
}
