/*
 * Wraps one Baidu or Google polyline, set by the constructor used, together with the colour it was
 * drawn with.
 */
package app.core.main.module.ui.map.overlay;

import java.util.ArrayList;
import java.util.List;

import app.core.main.module.ui.map.model.GeoPoint;
import app.geo.convert.PositionUtil;

/**
 * A polyline on the map (Baidu or Google) with its colour; its points can be replaced.
 */
public class PolylineOverlay {
    public com.baidu.mapapi.map.Polyline baiduPolyline;
    public com.google.android.gms.maps.model.Polyline googlePolyline;
    /**
     * Kept only for callers to read; setPoints does not change it or the drawn colour.
     */
    public int color;

    public PolylineOverlay(com.baidu.mapapi.map.Polyline polyline, int color) {
        this.baiduPolyline = polyline;
        this.color = color;
    }

    public PolylineOverlay(com.google.android.gms.maps.model.Polyline polyline, int color) {
        this.googlePolyline = polyline;
        this.color = color;
    }

    /**
     * Baidu is checked first; the points are converted to that map's kind, and with neither
     * polyline set nothing happens.
     */
    public void setPoints(List<GeoPoint> points) {
        if (baiduPolyline != null) {
            baiduPolyline.setPoints(PositionUtil.extractBaiduLatLng(points, new ArrayList<>()));
        } else if (googlePolyline != null) {
            googlePolyline.setPoints(PositionUtil.extractLatLng(points, new ArrayList<>()));
        }
    }

}
