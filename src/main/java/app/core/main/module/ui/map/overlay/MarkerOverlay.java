/*
 * Wraps one marker, Baidu or Google, chosen by the constructor used. Each setter checks the Baidu
 * field first and converts the GeoPoint or bitmap into that map's form. A null point or null
 * bitmap is ignored.
 */
package app.core.main.module.ui.map.overlay;

import android.graphics.Bitmap;

import app.core.main.module.ui.map.model.GeoPoint;

/**
 * A marker on the map (Baidu or Google); moves and changes icon.
 */
public class MarkerOverlay {
    public com.baidu.mapapi.map.Marker baiduMarker;
    public com.google.android.gms.maps.model.Marker googleMarker;

    public MarkerOverlay(com.baidu.mapapi.map.Marker marker) {
        this.baiduMarker = marker;
    }

    public MarkerOverlay(com.google.android.gms.maps.model.Marker marker) {
        this.googleMarker = marker;
    }

    public void setPosition(GeoPoint point) {
        if (point == null) {
            return;
        }
        // Baidu takes precedence if both public fields are set; with neither set, the call does
        // nothing.
        if (baiduMarker != null) {
            baiduMarker.setPosition(point.getBaiduLatLng());
        } else if (googleMarker != null) {
            googleMarker.setPosition(point.getLatLng());
        }
    }

    /**
     * Moves the marker; the maps place it at once, so the animation time is not used.
     */
    public void setPosition(GeoPoint point, int durationMs) {
        setPosition(point);
    }

    public void setIcon(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // The bitmap is wrapped in a new descriptor on each call; with no marker set, nothing
        // happens.
        if (baiduMarker != null) {
            baiduMarker.setIcon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(bitmap));
        } else if (googleMarker != null) {
            googleMarker.setIcon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));
        }
    }
}
