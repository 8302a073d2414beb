package app.player.impl;

import android.graphics.Bitmap;

/**
 * A player that can hand out the frame it shows now.
 */
public interface SnapshotPlayer {
    /** The shown frame, or null when there is none. */
    Bitmap getSnapshot();
}
