package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu Map SDK Projection: Web-Mercator screen-to-map projection around the current
 * map status (256-pixel tiles).
 */
public final class Projection {
    private final MapStatus status;
    private final int width;
    private final int height;

    Projection(MapStatus status, int width, int height) {
        this.status = status;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double worldSize = 256 * Math.pow(2, status.zoom);
        LatLng c = status.target;
        double cx = (c.longitude + 180) / 360 * worldSize;
        double sin = Math.sin(Math.toRadians(c.latitude));
        double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        double x = cx + point.x - width / 2.0;
        double y = cy + point.y - height / 2.0;
        double lng = x / worldSize * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / worldSize;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }
}
