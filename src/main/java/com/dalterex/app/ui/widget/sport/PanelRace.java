/*
 * Shows either a live race readout or a result, chosen by showResult. setRealValue feeds the live
 * lines. setEndValue stores the result and switches to it. reset zeroes every value and goes back
 * to the live view. All setters redraw through postInvalidate, so they may run off the UI thread.
 */
package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import java.util.Locale;

import app.bootstrap.util.DelayUtil;

/**
 * Race panel: while a timed segment runs, its value (km/h), elapsed time and distance; after its
 * end, the result (slope in degrees, top and average speed).
 */
public class PanelRace extends SportPanel {
    public boolean showResult;
    public float raceValue;
    public long elapsed;
    public float distance;
    public double slope;
    public float maxSpeed;
    public float avgSpeed;

    public PanelRace(Context context) {
        super(context);
    }

    public PanelRace(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This switches between the two views without changing any value.
     */
    public void setShowResult(boolean showResult) {
        this.showResult = showResult;
        postInvalidate();
    }

    public void setRealValue(float raceValue, long elapsed, float distance) {
        this.raceValue = raceValue;
        this.elapsed = elapsed;
        this.distance = distance;
        postInvalidate();
    }

    public void setEndValue(double slope, float maxSpeed, float avgSpeed) {
        this.slope = slope;
        this.maxSpeed = maxSpeed;
        this.avgSpeed = avgSpeed;
        showResult = true;
        postInvalidate();
    }

    public void reset() {
        showResult = false;
        raceValue = 0;
        elapsed = 0;
        distance = 0;
        slope = 0;
        maxSpeed = 0;
        avgSpeed = 0;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        float cx = getWidth() / 2f;
        // No dial is drawn here: the background fills the whole view, and the text rows sit at
        // fractions of its height.
        canvas.drawRect(0, 0, getWidth(), h, bgPaint);
        if (showResult) {
            // Locale.US keeps a decimal point whatever the device locale. For example, slope 12.34
            // shows "12.3°" and maxSpeed 87.6 shows "max 88 km/h".
            drawText(canvas, String.format(Locale.US, "%.1f°", slope), cx, h * 0.3f, h * 0.2f);
            drawText(canvas, String.format(Locale.US, "max %.0f km/h", maxSpeed), cx, h * 0.6f, h * 0.18f);
            drawText(canvas, String.format(Locale.US, "avg %.0f km/h", avgSpeed), cx, h * 0.9f, h * 0.18f);
        } else {
            drawText(canvas, String.format(Locale.US, "%.0f", raceValue), cx, h * 0.35f, h * 0.25f);
            drawText(canvas, DelayUtil.formatDuration(elapsed), cx, h * 0.65f, h * 0.18f);
            drawText(canvas, String.format(Locale.US, "%.0f m", distance), cx, h * 0.9f, h * 0.18f);
        }
    }
}
