package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import app.map.bounds.GpsPoint;

/**
 * Mini track: the whole track fitted into the panel, the driven part bright, and a dot at the
 * current point.
 */
public class PanelTrack extends SportPanel {
    public List<GpsPoint> points = new ArrayList<>();
    public int position = -1;

    public PanelTrack(Context context) {
        super(context);
    }

    public PanelTrack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTrack(List<GpsPoint> points) {
        this.points = points == null ? new ArrayList<>() : points;
        position = -1;
        postInvalidate();
    }

    public void setPosition(int position) {
        if (this.position != position) {
            this.position = position;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = drawDial(canvas);
        if (points.size() < 2) {
            return;
        }
        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (GpsPoint p : points) {
            minLat = Math.min(minLat, p.geoPoint.latitude);
            maxLat = Math.max(maxLat, p.geoPoint.latitude);
            minLng = Math.min(minLng, p.geoPoint.longitude);
            maxLng = Math.max(maxLng, p.geoPoint.longitude);
        }
        double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-9);
        float size = r * 1.2f;
        float left = getWidth() / 2f - size / 2;
        float top = getHeight() / 2f - size / 2;
        Path driven = new Path();
        Path all = new Path();
        float curX = 0, curY = 0;
        for (int i = 0; i < points.size(); i++) {
            GpsPoint p = points.get(i);
            float x = left + (float) ((p.geoPoint.longitude - minLng) / span) * size;
            float y = top + size - (float) ((p.geoPoint.latitude - minLat) / span) * size;
            if (i == 0) {
                all.moveTo(x, y);
                driven.moveTo(x, y);
            } else {
                all.lineTo(x, y);
                if (i <= position) {
                    driven.lineTo(x, y);
                }
            }
            if (i == position) {
                curX = x;
                curY = y;
            }
        }
        linePaint.setAlpha(90);
        canvas.drawPath(all, linePaint);
        linePaint.setAlpha(255);
        canvas.drawPath(driven, linePaint);
        if (position >= 0) {
            canvas.drawCircle(curX, curY, r * 0.06f, textPaint);
        }
    }
}
