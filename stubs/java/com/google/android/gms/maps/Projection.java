package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Stand-in for Google Maps SDK Projection: Web-Mercator screen-to-map projection around the
 * camera (256-pixel tiles).
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * Ignores the camera's tilt and bearing, unlike the SDK, whose projection follows a rotated or
     * tilted camera.
     */
    public LatLng fromScreenLocation(Point point) {
        double worldSize = 256 * Math.pow(2, camera.zoom);
        LatLng c = camera.target;
        double cx = (c.longitude + 180) / 360 * worldSize;
        double sin = Math.sin(Math.toRadians(c.latitude));
        double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
        double x = cx + point.x - width / 2.0;
        double y = cy + point.y - height / 2.0;
        double n = Math.PI - 2 * Math.PI * y / worldSize;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / worldSize * 360 - 180);
    }
}
