/*
 * Points are fed to add one at a time, widening four running extremes. getCenter then turns those
 * extremes into a centre point and, as a side effect, stores a zoom level in the shared zoom
 * field, which getZoom returns. Call getCenter before getZoom: until then getZoom gives the
 * starting value 15.
 */
package lib.core.app.data.module.map.geo;

import app.core.main.module.ui.map.model.GeoPoint;
import app.core.main.module.ui.map.model.MapScale;
import app.map.adapter.BaseMapAdapter;
import map.api.MapApi;

import com.dalterex.app.core.libs.maps.modle.MapType;

/**
 * Collects the bounding box of a set of points and works out the camera centre and the zoom
 * that fits the box in the map view (Web-Mercator, 256-pixel tiles).
 */
public class BoundsBuilder {
    /**
     * The extremes start inverted so the first added point sets both ends; while no point has been
     * added minLat > maxLat, which getCenter treats as empty.
     */
    public double minLat = Double.MAX_VALUE;
    public double maxLat = -Double.MAX_VALUE;
    public double minLng = Double.MAX_VALUE;
    public double maxLng = -Double.MAX_VALUE;
    public float zoom = 15;

    public BoundsBuilder add(GeoPoint point) {
        // Null points and points that fail isValid are skipped and do not widen the box.
        if (point == null || !point.isValid()) {
            return this;
        }
        minLat = Math.min(minLat, point.latitude);
        maxLat = Math.max(maxLat, point.latitude);
        minLng = Math.min(minLng, point.longitude);
        maxLng = Math.max(maxLng, point.longitude);
        return this;
    }

    /**
     * The box centre; also computes {@link #getZoom()} for the map's view size (the whole box
     * with a 20% margin), clamped to the map type's zoom range.
     */
    public GeoPoint getCenter(MapApi map) {
        // An empty builder yields null, and zoom keeps its previous value.
        if (minLat > maxLat) {
            return null;
        }
        MapScale scale = map.getScale();
        // A missing or zero view size falls back to 720 pixels on that axis.
        int width = scale != null && scale.width > 0 ? scale.width : 720;
        int height = scale != null && scale.height > 0 ? scale.height : 720;
        // The spans are floored at tiny values so a single point or a flat line does not divide by
        // zero; the zoom is then capped by the range clamp.
        double lngSpan = Math.max(maxLng - minLng, 1e-6);
        // Mercator y falls as latitude rises, so the southern edge minus the northern edge is
        // positive.
        double latSpan = Math.max(mercatorY(minLat) - mercatorY(maxLat), 1e-9);
        // The world is 256 pixels wide at zoom 0 and doubles per level; the 1.2 leaves the 20%
        // margin. With a 720-pixel width and 0.01 degrees of longitude: 720 / 1.2 / 256 * 360 /
        // 0.01 = 84375, and log2 gives about 16.36.
        double zoomX = log2(width / 1.2 / 256 * 360 / lngSpan);
        double zoomY = log2(height / 1.2 / 256 / latSpan);
        float[] range = map.getMapType() == MapType.BAIDU ? BaseMapAdapter.BAIDU_MAPZOOM : BaseMapAdapter.GOOGLE_MAPZOOM;
        // The tighter axis wins, then the value is clamped to [range[0], range[1]] of the map
        // type's zoom table.
        zoom = (float) Math.max(range[0], Math.min(range[1], Math.min(zoomX, zoomY)));
        return new GeoPoint((minLat + maxLat) / 2, (minLng + maxLng) / 2, 0);
    }

    public float getZoom() {
        return zoom;
    }

    /**
     * Mercator y of a latitude, in whole-world units (0..1).
     */
    private static double mercatorY(double lat) {
        double sin = Math.sin(Math.toRadians(lat));
        // At the equator sin is 0 and the result is 0.5; latitudes further north give smaller
        // values.
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }
}
