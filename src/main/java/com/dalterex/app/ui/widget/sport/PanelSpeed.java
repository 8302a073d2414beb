/*
 * Draws the current speed as an arc and a number on the dial. setSpeed takes the point's speed, or
 * 0 for a null point, and redraws through postInvalidate.
 */
package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.map.bounds.GpsPoint;

/**
 * Speed dial: an arc filled up to the current speed (0..240 km/h) and the speed as a number.
 */
public class PanelSpeed extends SportPanel {
    public static final float MAX_SPEED = 240;
    public float speed;

    public PanelSpeed(Context context) {
        super(context);
    }

    public PanelSpeed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpeed(GpsPoint point) {
        speed = point == null ? 0 : point.speed;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = drawDial(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float inset = r * 0.15f;
        RectF oval = new RectF(cx - r + inset, cy - r + inset, cx + r - inset, cy + r - inset);
        // The arc starts at 135 degrees (lower left) and can sweep 270 clockwise to 45 (lower
        // right), leaving the bottom open. For example, 60 km/h fills a quarter, 67.5 degrees, and
        // any speed past 240 fills the whole arc.
        canvas.drawArc(oval, 135, 270 * Math.min(1f, Math.max(0f, speed / MAX_SPEED)), false, linePaint);
        drawText(canvas, String.valueOf(Math.round(speed)), cx, cy + r * 0.15f, r * 0.5f);
        drawText(canvas, "km/h", cx, cy + r * 0.55f, r * 0.2f);
    }
}
