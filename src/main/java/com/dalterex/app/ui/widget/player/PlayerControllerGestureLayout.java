/*
 * Turns raw touches over a player into a tap, a pinch zoom and a pan. onTouchEvent feeds every
 * event to the ScaleGestureDetector, and also to the GestureDetector when no pinch is in progress;
 * this class implements that detector's callbacks. scale and the pan offsets are shared state.
 * Pinching changes scale, and applyScale resets the offsets at 1x. Dragging changes the offsets
 * within bounds set by scale. Both paths end in the subclass's onScale, and init must run before
 * any of this works.
 */
package com.dalterex.app.ui.widget.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Touch layer over a player: a single tap toggles the controls, a pinch zooms the view from
 * getScaleView (1x to 4x) and a drag on a zoomed view pans it. Scale changes are reported to the
 * OnGestureScaleListener so a pager can stop paging while the view is zoomed.
 */
public abstract class PlayerControllerGestureLayout extends FrameLayout implements GestureDetector.OnGestureListener {

    public static final float MAX_SCALE = 4f;

    public GestureDetector gestureDetector;
    public ScaleGestureDetector scaleDetector;
    /** Whether the fit-screen switch is offered. */
    public boolean fitScreenEnabled = true;
    public OnGestureScaleListener scaleListener;
    public float scale = 1f;
    public int offsetLeft;
    public int offsetTop;

    /**
     * Told of each scale step: step 0 begin, 1 change, 2 end; isZoom is true while the view is at
     * its fitted size.
     */
    public interface OnGestureScaleListener {
        void onGestureScale(ScaleGestureDetector detector, int step, float scale, boolean isZoom);
    }

    public PlayerControllerGestureLayout(Context context) {
        super(context);
    }

    public PlayerControllerGestureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerControllerGestureLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The constructors do not call this. Until a subclass does, both detectors are null and
     * touches are only consumed.
     */
    public void init(Context context) {
        gestureDetector = new GestureDetector(context, this);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Step 0 is sent even when there is no view. Returning false then makes the
                // detector ignore the rest of that pinch.
                notifyScale(detector, 0);
                return getScaleView() != null;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor multiplies the current scale, clamped to 1..4, so scale 3 with factor
                // 1.5 gives 4.
                scale = Math.max(1f, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                applyScale();
                notifyScale(detector, 1);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                notifyScale(detector, 2);
            }
        });
    }

    public void setOnScaleListener(OnGestureScaleListener listener) {
        scaleListener = listener;
    }

    public void notifyScale(ScaleGestureDetector detector, int step) {
        if (scaleListener != null) {
            scaleListener.onGestureScale(detector, step, scale, scale <= 1f);
        }
    }

    public final void applyScale() {
        View view = getScaleView();
        if (view == null) {
            return;
        }
        // Back at 1x the pan is reset, so a later zoom starts centred.
        if (scale <= 1f) {
            offsetLeft = 0;
            offsetTop = 0;
        }
        view.setScaleX(scale);
        view.setScaleY(scale);
        onScale(offsetLeft, offsetTop, scale);
    }

    public abstract boolean isControlsVisible();

    /** The view the pinch scales; null while there is nothing to scale. */
    public abstract View getScaleView();

    /** The view was scaled or moved: left/top are the pan offsets in pixels. */
    public abstract void onScale(int left, int top, float factor);

    public abstract boolean onSingleTap(MotionEvent event);

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
        }
        // While a pinch is in progress the gesture detector is skipped, so two fingers do not also
        // pan or tap.
        if (gestureDetector != null && (scaleDetector == null || !scaleDetector.isInProgress())) {
            gestureDetector.onTouchEvent(event);
        }
        // This always returns true, so the layout keeps receiving the rest of each gesture.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true on down lets GestureDetector report the tap and scroll that follow.
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return onSingleTap(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (scale <= 1f) {
            return false;
        }
        View view = getScaleView();
        if (view == null) {
            return false;
        }
        // The zoomed view overhangs each side by width*(scale-1)/2, which is the furthest it may
        // pan. Example: a 1000 px wide view at 2x may move 500 px either way.
        int maxX = (int) (view.getWidth() * (scale - 1) / 2);
        int maxY = (int) (view.getHeight() * (scale - 1) / 2);
        // distanceX is the previous position minus the current one, so subtracting it moves the
        // view with the finger.
        offsetLeft = Math.max(-maxX, Math.min(maxX, offsetLeft - (int) distanceX));
        offsetTop = Math.max(-maxY, Math.min(maxY, offsetTop - (int) distanceY));
        onScale(offsetLeft, offsetTop, scale);
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
