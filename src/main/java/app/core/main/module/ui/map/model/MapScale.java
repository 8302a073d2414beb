/*
 * A plain value of public fields for one zoom level. The full constructor takes every field.
 * create yields a scale with only the zoom set and every size and span zero.
 */
package app.core.main.module.ui.map.model;

import com.dalterex.app.core.libs.maps.modle.MapType;

/**
 * Ground size of the visible map at one zoom level: view size in pixels, width/height in km and
 * the latitude/longitude spans in degrees.
 */
public class MapScale {
    public float zoom;
    public int width;
    public int height;
    public double widthKm;
    public double heightKm;
    public double latSpan;
    public double lngSpan;

    public MapScale(float zoom, int width, int height, double widthKm, double heightKm, double latSpan, double lngSpan) {
        this.zoom = zoom;
        this.width = width;
        this.height = height;
        this.widthKm = widthKm;
        this.heightKm = heightKm;
        this.latSpan = latSpan;
        this.lngSpan = lngSpan;
    }

    /**
     * A scale known only by its zoom (before the map view has a size); both map types use 256-pixel tiles.
     */
    public static MapScale create(MapType type, float zoom) {
        // The type argument is not read, and every field except zoom is zero, so this scale gives
        // no ground sizes or spans.
        return new MapScale(zoom, 0, 0, 0, 0, 0, 0);
    }

}
