/*
 * Plots speed against point index for the whole track. setDataSource stores the points and their
 * top speed, setRealTimeData finds the index of the current point, and drawContent draws two paths
 * that meet at that index. Points are spread evenly across the width, and each speed is scaled
 * against the track's top speed for the height.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.List;

import app.map.bounds.GpsPoint;
import app.widget.data.DefaultDataPresenter;
import app.widget.data.TplDataSource;
import widget.config.LineWidget;

/**
 * Curve widget: the speed of the whole track over time, the part up to the current point in the
 * driven colour and the rest in the undriven colour.
 */
public class CommCurveWidget extends AbsGpsWidget<LineWidget> {
    public Paint drivenPaint;
    public Paint undrivenPaint;
    public List<GpsPoint> points;
    public float maxSpeed;
    /**
     * -1 until a position is known, or when indexOf does not find the current point; the whole
     * curve then draws as undriven.
     */
    public int position = -1;

    public CommCurveWidget(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        drivenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        drivenPaint.setStyle(Paint.Style.STROKE);
        // At least 1 px, so a zero line width in the config still draws.
        drivenPaint.setStrokeWidth(Math.max(1, config.lineWidth));
        drivenPaint.setColor(config.colorLineDrived);
        // Copies every setting of the driven paint and changes only the colour.
        undrivenPaint = new Paint(drivenPaint);
        undrivenPaint.setColor(config.colorLineUndrived);
    }

    @Override
    public void setDataSource(TplDataSource dataSource) {
        points = dataSource.gpsPoints;
        maxSpeed = 0;
        if (points != null) {
            for (GpsPoint p : points) {
                maxSpeed = Math.max(maxSpeed, p.speed);
            }
        }
    }

    @Override
    public void setRealTimeData(DefaultDataPresenter data) {
        // At least two points are required because x divides by n - 1; with fewer, hasData never
        // turns true and nothing is drawn.
        if (!data.gpsChanged || points == null || points.size() < 2) {
            return;
        }
        // indexOf matches by equals, so the presenter's previous point has to equal an element of
        // this same list.
        position = points.indexOf(data.previousPoint);
        hasData = true;
        invalidate();
    }

    @Override
    public void drawContent(Canvas canvas) {
        int n = points.size();
        // A track with no positive speed uses 1 as the top, which avoids dividing by zero.
        float top = maxSpeed <= 0 ? 1 : maxSpeed;
        Path driven = new Path();
        Path undriven = new Path();
        for (int i = 0; i < n; i++) {
            // Five points on a 400 px width land at x = 0, 100, 200, 300 and 400.
            float x = viewWidth * i / (float) (n - 1);
            // The top speed maps to y 0 and speed 0 to the bottom edge; 60 out of a top of 120 on
            // a 200 px height gives y = 100.
            float y = viewHeight - viewHeight * points.get(i).speed / top;
            if (i == 0) {
                driven.moveTo(x, y);
            } else if (i <= position) {
                driven.lineTo(x, y);
            }
            // The undriven path starts at the current point, or at point 0 when position is -1, so
            // the two paths join without a gap.
            if (i == Math.max(position, 0)) {
                undriven.moveTo(x, y);
            } else if (i > position) {
                undriven.lineTo(x, y);
            }
        }
        // The driven path is drawn last, so it lies on top where the two touch.
        canvas.drawPath(undriven, undrivenPaint);
        canvas.drawPath(driven, drivenPaint);
    }
}
