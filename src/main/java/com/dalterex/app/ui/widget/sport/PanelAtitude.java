/*
 * Draws altitude, descent and slope as three text lines stacked around the dial centre, sized from
 * the radius drawDial returns. setValue stores them and redraws through postInvalidate, so it may
 * be called off the UI thread.
 */
package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Altitude panel: altitude and accumulated descent in metres, and the slope in degrees.
 */
public class PanelAtitude extends SportPanel {
    public int altitude;
    public int descent;
    public float slope;

    public PanelAtitude(Context context) {
        super(context);
    }

    public PanelAtitude(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setValue(int altitude, int descent, float slope) {
        this.altitude = altitude;
        this.descent = descent;
        this.slope = slope;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = drawDial(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        drawText(canvas, altitude + "m", cx, cy - r * 0.2f, r * 0.35f);
        // Example: altitude 1520, descent 340 and slope 12.6 draw "1520m", "-340m" and "13°".
        drawText(canvas, "-" + descent + "m", cx, cy + r * 0.2f, r * 0.22f);
        drawText(canvas, Math.round(slope) + "°", cx, cy + r * 0.55f, r * 0.22f);
    }
}
