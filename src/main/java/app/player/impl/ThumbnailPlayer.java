package app.player.impl;

import android.graphics.Bitmap;

/**
 * A player that keeps a small picture of its last frame.
 */
public interface ThumbnailPlayer {
    /** The last frame's picture, or null when there is none. */
    Bitmap getSnapshot();
}
