/*
 * Adds nothing to SurfacePlayer: it only hands the GLSurfaceView and context to the base
 * constructor, so all playback behaviour is the base class's.
 */
package app.device.mode.player;

import android.content.Context;
import android.opengl.GLSurfaceView;

import player.surface.SurfacePlayer;

/**
 * Player for GeneralPlus (GoPlus) cameras on a GLSurfaceView. The maker's decoder is not part of
 * the app; this one plays what android.media.MediaPlayer can open.
 */
public class GoPlusGlPlayer extends SurfacePlayer {

    public GoPlusGlPlayer(GLSurfaceView view, Context context) {
        super(view, context);
    }
}
