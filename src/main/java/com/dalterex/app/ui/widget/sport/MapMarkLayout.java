/*
 * Draws the marker for one GPS point on the dial from drawDial: a heading tick on the rim and the
 * rounded speed inside. setPoint uses invalidate rather than postInvalidate, so it belongs on the
 * UI thread.
 */
package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.map.bounds.GpsPoint;

/**
 * The moving map marker: a small dial with the point's speed and a heading tick, rendered to a
 * bitmap for the map marker.
 */
public class MapMarkLayout extends SportPanel {
    public GpsPoint point;

    public MapMarkLayout(Context context) {
        super(context);
    }

    public MapMarkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPoint(GpsPoint point) {
        this.point = point;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored, so the view is always a square of 48 dp times ratio, e.g.
        // 96 px at density 2 and ratio 1.
        int size = (int) (48 * getResources().getDisplayMetrics().density * ratio);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = drawDial(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        if (point == null) {
            return;
        }
        // x uses sin and y uses minus cos because screen y grows downward, so direction 0 puts the
        // tick straight up and 90 puts it to the right. The tick runs from 0.7 r out to r.
        double a = Math.toRadians(point.direction);
        canvas.drawLine(cx + (float) Math.sin(a) * r * 0.7f, cy - (float) Math.cos(a) * r * 0.7f,
                cx + (float) Math.sin(a) * r, cy - (float) Math.cos(a) * r, linePaint);
        drawText(canvas, String.valueOf(Math.round(point.speed)), cx, cy + r * 0.2f, r * 0.55f);
    }
}
