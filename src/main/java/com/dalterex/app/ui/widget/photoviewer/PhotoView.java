/*
 * Holds the displayed bitmap and draws it through three matrices. baseMatrix fits and centers the
 * photo, zoomMatrix carries the user's zoom and pan, and drawMatrix is base followed by zoom,
 * passed to setImageMatrix. The two detectors fed by onTouchEvent change zoomMatrix,
 * fixTranslation keeps the photo centered or against the view's edges, and applyMatrix pushes the
 * result. The fit is recomputed when the bitmap, the size or the fit settings change, while zoom
 * resets only with a new bitmap or resetZoom.
 */
package com.dalterex.app.ui.widget.photoviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.dalterex.app.ui.widget.player.PlayerControllerGestureLayout;

/**
 * Zoomable photo: the bitmap is fitted to the view, a pinch or double tap zooms (up to 4x the
 * fit, or maxInitialScale for the fit itself), a drag pans a zoomed photo. Scale changes go to the
 * OnGestureScaleListener so the pager can keep still while the photo is zoomed.
 */
public class PhotoView extends ImageView {

    public static final float MAX_ZOOM = 4f;

    /** Path of the decoded file shown, set by the pager once a bitmap was produced. */
    public String currentPath;
    /** Url of the image shown, set by the remote pager once loaded. */
    public String loadedUrl;

    public Bitmap photo;
    /**
     * The default leaves the fit unlimited.
     */
    public float maxInitialScale = Float.MAX_VALUE;
    public boolean parentScrollable = true;
    public boolean scalable = true;
    public boolean defaultFit;
    /**
     * A multiple of the base fit, kept between 1 and MAX_ZOOM by zoomBy; 1 means the plain fit.
     */
    public float zoom = 1f;
    public final Matrix baseMatrix = new Matrix();
    public final Matrix zoomMatrix = new Matrix();
    public final Matrix drawMatrix = new Matrix();
    public PlayerControllerGestureLayout.OnGestureScaleListener scaleListener;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                notifyScale(detector, 1);
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                notifyScale(detector, 2);
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Pans only when zoomed; at the fit a drag does nothing here.
                if (zoom <= 1f) {
                    return false;
                }
                // Scroll distances are the finger's movement reversed, so negating them moves the
                // photo with the finger. fixTranslation then pulls the photo back within bounds.
                zoomMatrix.postTranslate(-dx, -dy);
                fixTranslation();
                applyMatrix();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!scalable) {
                    return false;
                }
                // Toggles: from a zoom it returns to the fit, and from the fit it zooms 2x around
                // the tap point.
                if (zoom > 1f) {
                    resetZoom();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                notifyScale(null, 2);
                return true;
            }
        });
    }

    public Bitmap getPhoto() {
        return photo;
    }

    public void displayPhoto(Bitmap bitmap) {
        // photo is set before updateBaseMatrix, which needs its size. A new bitmap always starts
        // at the fit.
        photo = bitmap;
        setImageBitmap(bitmap);
        zoom = 1f;
        zoomMatrix.reset();
        updateBaseMatrix();
    }

    public void setPhoto(Bitmap bitmap) {
        displayPhoto(bitmap);
    }

    /** Drops the bitmap reference; the caller recycles it. */
    public void releaseResources() {
        // The listener is cleared too, so gestures report to nothing until setOnScaleListener is
        // called again.
        photo = null;
        setImageDrawable(null);
        scaleListener = null;
    }

    public void clear() {
        releaseResources();
    }

    public void release() {
        releaseResources();
    }

    public void resetZoom() {
        zoom = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    public void resetTransform() {
        resetZoom();
    }

    public void resetScale() {
        resetZoom();
    }

    public void setOnScaleListener(PlayerControllerGestureLayout.OnGestureScaleListener listener) {
        scaleListener = listener;
    }

    /** Upper bound of the scale used to fit the photo (1 keeps small photos at their size). */
    public void setMaxInitialScale(float scale) {
        maxInitialScale = scale;
        updateBaseMatrix();
    }

    public void setParentScrollable(boolean scrollable) {
        parentScrollable = scrollable;
    }

    public void setScalable(boolean scalable) {
        this.scalable = scalable;
    }

    /** Fits the photo to the view whatever maxInitialScale says. */
    public void setDefaultFit(boolean fit) {
        defaultFit = fit;
        updateBaseMatrix();
    }

    /** The drawn photo's left side is in view (panning right is exhausted). */
    public boolean isLeftEdge(float x, float y) {
        RectF rect = getDisplayRect();
        // With no photo, both edge checks answer true. The 1-pixel margin absorbs rounding.
        return rect == null || rect.left >= -1;
    }

    /** The drawn photo's right side is in view. */
    public boolean isRightEdge(float x, float y) {
        RectF rect = getDisplayRect();
        return rect == null || rect.right <= getWidth() + 1;
    }

    public RectF getDisplayRect() {
        if (photo == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, photo.getWidth(), photo.getHeight());
        // Uses drawMatrix as last computed by applyMatrix or fixTranslation.
        drawMatrix.mapRect(rect);
        return rect;
    }

    public void zoomBy(float factor, float fx, float fy) {
        if (!scalable || photo == null) {
            return;
        }
        // Example: zoom 3 with factor 2 clamps to 4, so the matrix scales by 4/3 about the focus
        // point. Zoom 1.5 with factor 0.5 clamps to 1, and the matrix resets, dropping any pan.
        float target = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
        float applied = target / zoom;
        zoom = target;
        zoomMatrix.postScale(applied, applied, fx, fy);
        if (zoom <= 1f) {
            zoomMatrix.reset();
        }
        fixTranslation();
        applyMatrix();
    }

    /**
     * step is 1 during a pinch and 2 at its end or after a double tap; detector is null for a
     * double tap.
     */
    public void notifyScale(ScaleGestureDetector detector, int step) {
        if (scaleListener != null) {
            scaleListener.onGestureScale(detector, step, zoom, zoom <= 1f);
        }
    }

    /**
     * Rebuilds drawMatrix and adds to zoomMatrix the shift that centers a side smaller than the
     * view, or closes a gap at an edge when that side is larger. Example: in a 1000-wide view, a
     * 2000-wide photo with left 50 gets dx -50, and an 800-wide one with left 0 gets dx 100.
     * drawMatrix does not include this shift, so applyMatrix must follow.
     */
    public void fixTranslation() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        RectF rect = getDisplayRect();
        if (rect == null) {
            return;
        }
        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
    }

    public void updateBaseMatrix() {
        baseMatrix.reset();
        // Skipped until there is a photo and the view has a size, and the matrix stays identity
        // until then; onSizeChanged calls this again once the size is known.
        if (photo != null && getWidth() > 0 && getHeight() > 0) {
            // Example: a 4000x3000 photo in a 1000x1000 view gives min(0.25, 0.333) = 0.25. It is
            // drawn at 1000x750 and moved down 125 to center it.
            float fit = Math.min((float) getWidth() / photo.getWidth(), (float) getHeight() / photo.getHeight());
            if (!defaultFit) {
                // With maxInitialScale 1, a 200x100 photo in that view stays 200x100 instead of
                // being scaled 5x.
                fit = Math.min(fit, maxInitialScale);
            }
            baseMatrix.postScale(fit, fit);
            baseMatrix.postTranslate((getWidth() - photo.getWidth() * fit) / 2,
                    (getHeight() - photo.getHeight() * fit) / 2);
        }
        applyMatrix();
    }

    public void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBaseMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photo == null) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // Re-evaluated on every event, so the parent may intercept again once zoom is back to
            // 1 and the pinch has ended.
            getParent().requestDisallowInterceptTouchEvent(!parentScrollable || zoom > 1f || scaleDetector.isInProgress());
        }
        // Every event is consumed while a photo is set. super is not called then, so ImageView's
        // own touch handling does not run.
        return true;
    }
}
