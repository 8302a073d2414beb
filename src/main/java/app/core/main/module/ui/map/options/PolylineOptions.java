/*
 * Chained setters fill the points, width and colour. Each converter builds new Baidu or Google
 * polyline options, with PositionUtil putting the points, in that map's kind, into a new list.
 */
package app.core.main.module.ui.map.options;

import java.util.ArrayList;
import java.util.List;

import app.core.main.module.ui.map.model.GeoPoint;
import app.geo.convert.PositionUtil;

/**
 * A polyline to add to the map: points, width in pixels and colour (ARGB).
 */
public class PolylineOptions {
    /**
     * Starts empty. setPoints stores the caller's list itself, so changes the caller makes to that
     * list show up in the next conversion.
     */
    public List<GeoPoint> points = new ArrayList<>();
    /**
     * The width defaults to 5 pixels; color defaults to 0, fully transparent ARGB, until setColor
     * is called.
     */
    public int width = 5;
    public int color;

    public PolylineOptions setPoints(List<GeoPoint> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions setWidth(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions setColor(int color) {
        this.color = color;
        return this;
    }

    public int getColor() {
        return color;
    }

    public com.baidu.mapapi.map.OverlayOptions getOverlayOptions() {
        return new com.baidu.mapapi.map.PolylineOptions()
                .points(PositionUtil.extractBaiduLatLng(points, new ArrayList<>()))
                .width(width)
                .color(color);
    }

    public com.google.android.gms.maps.model.PolylineOptions getGoogleOptions() {
        return new com.google.android.gms.maps.model.PolylineOptions()
                .addAll(PositionUtil.extractLatLng(points, new ArrayList<>()))
                .width(width)
                .color(color);
    }
}
