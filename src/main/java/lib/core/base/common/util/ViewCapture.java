/*
 * Renders a view through its own draw method onto a canvas backed by a new ARGB_8888 bitmap of the
 * view's current size; the caller owns the bitmap.
 */
package lib.core.base.common.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a laid-out view at its current size into a new bitmap; null for a view without a size.
 */
public class ViewCapture {
    public static Bitmap capture(View view) {
        // A view that has not been laid out yet has width or height 0, and Bitmap.createBitmap
        // would reject that size.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Only what the view draws itself is captured; the bitmap starts fully transparent.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
