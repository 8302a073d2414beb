/*
 * Lets a horizontal drag turn the page only when the photo under the finger allows it. ACTION_DOWN
 * records the touch x and the reached edges, taken from a Context that implements
 * EdgeTouchListener. While setScrollEnable(false) is in force, each later event of that gesture is
 * checked against this record.
 */
package com.dalterex.app.ui.widget.photoviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager for zoomable photos: paging can be switched off while a photo is zoomed, and a
 * host implementing EdgeTouchListener lets a drag page only when the photo sits at that edge.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * LEFT allows a rightward drag to the previous page, RIGHT allows a leftward drag to the next
     * page, BOTH allows either and NONE allows neither.
     */
    public enum TouchEdge {NONE, LEFT, RIGHT, BOTH}

    /** Tells which edges of the shown photo are reached at the touch point. */
    public interface EdgeTouchListener {
        TouchEdge hitTestEdge(float x, float y);
    }

    public boolean scrollEnable = true;
    /**
     * BOTH is also used when the Context is no EdgeTouchListener, so then any drag with a nonzero
     * dx may page.
     */
    public TouchEdge downEdge = TouchEdge.BOTH;
    public float downX;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downEdge = getContext() instanceof EdgeTouchListener
                    ? ((EdgeTouchListener) getContext()).hitTestEdge(ev.getX(), ev.getY()) : TouchEdge.BOTH;
        }
        // ACTION_DOWN always reaches ViewPager, so it sees where each gesture starts. Example: a
        // down at x 300 with edge RIGHT, then a move to 250, gives dx -50 and goes on to
        // ViewPager; a move to 350 returns false and leaves the drag to the photo.
        if (!scrollEnable && ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // A zoomed photo pans itself; paging only from the edge it has reached.
            float dx = ev.getX() - downX;
            boolean toPrev = dx > 0 && (downEdge == TouchEdge.LEFT || downEdge == TouchEdge.BOTH);
            boolean toNext = dx < 0 && (downEdge == TouchEdge.RIGHT || downEdge == TouchEdge.BOTH);
            if (!toPrev && !toNext) {
                return false;
            }
        }
        // An IllegalArgumentException from ViewPager is swallowed, and the event is reported as
        // not handled.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
