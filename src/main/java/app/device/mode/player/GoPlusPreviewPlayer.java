/*
 * Adds nothing to SurfacePlayer: it only hands the given view and context to the base constructor,
 * so all preview behaviour is the base class's.
 */
package app.device.mode.player;

import android.content.Context;
import android.view.View;

import player.surface.SurfacePlayer;

/**
 * Live preview of GeneralPlus (GoPlus) cameras on the view it is given. The maker's decoder is not
 * part of the app; this one plays what android.media.MediaPlayer can open.
 */
public class GoPlusPreviewPlayer extends SurfacePlayer {

    public GoPlusPreviewPlayer(View view, Context context) {
        super(view, context);
    }
}
