/*
 * An Animation that rewrites the target view's layout width on each frame, from a start width
 * equal to the given height up to toWidth. setTarget lets the same instance drive another view.
 */
package lib.core.app.ui.widget.anim;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Widens a square thumbnail to the given width (the selected item of a thumbnail strip).
 */
public class ThumbExpandAnimation extends Animation {

    public View target;
    public int toWidth;
    public int fromWidth;

    public ThumbExpandAnimation(View target, int toWidth, int height) {
        this.target = target;
        this.toWidth = toWidth;
        // The start width is the height because the thumbnail starts out square.
        this.fromWidth = height;
    }

    /** Runs the same widening on another thumbnail. */
    public void setTarget(View target) {
        this.target = target;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        // Linear in interpolatedTime: from 100 to 220 at time 0.5 gives 100 + 120 * 0.5 = 160.
        lp.width = (int) (fromWidth + (toWidth - fromWidth) * interpolatedTime);
        // Setting the layout params again makes the view lay out at the new width on this frame.
        target.setLayoutParams(lp);
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
