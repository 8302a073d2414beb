/*
 * Plots one sample as a dot on a cross-hair over the dial. setSensor copies the point's gyroX and
 * gyroY and redraws through postInvalidate.
 */
package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import app.map.bounds.GpsPoint;

/**
 * G-sensor panel: a cross-hair with a dot at the lateral (x) / longitudinal (y) acceleration,
 * full scale 2 g.
 */
public class PanelSensor extends SportPanel {
    public float gx;
    public float gy;

    public PanelSensor(Context context) {
        super(context);
    }

    public PanelSensor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSensor(GpsPoint point) {
        gx = point.gyroX;
        gy = point.gyroY;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = drawDial(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawLine(cx - r, cy, cx + r, cy, linePaint);
        canvas.drawLine(cx, cy - r, cx, cy + r, linePaint);
        // Each axis is divided by 2, clamped to -1..1 and scaled by r, so gx 1 puts the dot half
        // way to the rim and gx 3 pins it at the rim. dy is subtracted because screen y grows
        // downward.
        float dx = Math.max(-1f, Math.min(1f, gx / 2f)) * r;
        float dy = Math.max(-1f, Math.min(1f, gy / 2f)) * r;
        canvas.drawCircle(cx + dx, cy - dy, r * 0.12f, textPaint);
    }
}
