package app.media;

import android.graphics.Bitmap;

/**
 * Takes a copy of the frame a player shows now.
 */
public interface FrameGrabber {
    /** The current frame, or null when there is none. */
    Bitmap grab();
}
