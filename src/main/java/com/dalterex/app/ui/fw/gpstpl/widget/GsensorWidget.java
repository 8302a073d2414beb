/*
 * Shows acceleration as a dot inside a ring. When gyro or GPS data has changed, setRealTimeData
 * copies the presenter's gyroX and gyroY. drawContent then draws a ring, a half-size inner ring
 * and cross-hairs in the centred square from layout, and places the dot by the values scaled
 * against FULL_SCALE.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import app.widget.data.DefaultDataPresenter;
import widget.config.LineWidget;

/**
 * G-sensor widget: a ring with cross-hairs and a dot at the current x/y acceleration (full
 * scale 2 g), in the line colours of its config.
 */
public class GsensorWidget extends AbsGpsWidget<LineWidget> {
    /**
     * A value of this size reaches the ring's edge; larger values are clamped there.
     */
    public static final float FULL_SCALE = 2f;
    public Paint linePaint;
    public Paint dotPaint;
    public float gx;
    public float gy;

    public GsensorWidget(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(Math.max(1, config.lineWidth));
        linePaint.setColor(config.colorLineUndrived);
        dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dotPaint.setColor(config.colorLineDrived);
    }

    @Override
    public void setRealTimeData(DefaultDataPresenter data) {
        if (!data.gyroChanged && !data.gpsChanged) {
            return;
        }
        gx = data.gyroX;
        gy = data.gyroY;
        hasData = true;
        invalidate();
    }

    @Override
    public void drawContent(Canvas canvas) {
        // The stroke width is subtracted from the radius so the ring stays inside the view.
        float r = radius - linePaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, r, linePaint);
        canvas.drawCircle(cx, cy, r / 2, linePaint);
        canvas.drawLine(cx - r, cy, cx + r, cy, linePaint);
        canvas.drawLine(cx, cy - r, cx, cy + r, linePaint);
        // With r = 90, gx = 1.0 gives dx = 45, while gx = 3.0 is clamped to 1 and gives 90, the
        // ring's edge.
        float dx = Math.max(-1f, Math.min(1f, gx / FULL_SCALE)) * r;
        float dy = Math.max(-1f, Math.min(1f, gy / FULL_SCALE)) * r;
        // dy is subtracted because canvas y grows downward, so a positive gy moves the dot up; the
        // dot's radius is a tenth of the box radius, but never below 3 px.
        canvas.drawCircle(cx + dx, cy - dy, Math.max(3, radius / 10f), dotPaint);
    }
}
