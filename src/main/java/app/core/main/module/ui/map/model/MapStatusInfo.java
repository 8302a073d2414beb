/*
 * Keeps the centre as a GeoPoint and the zoom, plus a cached Google CameraPosition. The Google
 * constructor keeps the position it was read from. setZoom and setCenter drop that cache, and
 * getCameraPosition rebuilds and stores it from centre and zoom when needed. toBaiduStatus builds
 * a new Baidu status on every call.
 */
package app.core.main.module.ui.map.model;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Map camera state (centre and zoom) shared by the Baidu and Google adapters. Built from a
 * provider's status, or with {@link #builder()}/{@link #create()} and the setters for a camera move.
 */
public class MapStatusInfo {
    public GeoPoint center;
    public float zoom;
    public CameraPosition cameraPosition;

    public MapStatusInfo() {
    }

    public MapStatusInfo(com.baidu.mapapi.map.MapStatus status) {
        // A status with no target leaves center null; both converters then build a status that
        // carries the zoom only.
        if (status.target != null) {
            center = new GeoPoint(status.target);
        }
        zoom = status.zoom;
    }

    public MapStatusInfo(CameraPosition position) {
        cameraPosition = position;
        if (position.target != null) {
            center = new GeoPoint(position.target);
        }
        zoom = position.zoom;
    }

    public static MapStatusInfo builder() {
        return new MapStatusInfo();
    }

    public static MapStatusInfo create() {
        return new MapStatusInfo();
    }

    public float getZoom() {
        return zoom;
    }

    public MapStatusInfo setZoom(float zoom) {
        this.zoom = zoom;
        // Dropping the cached position makes the next getCameraPosition reflect the new zoom
        // instead of the camera this was read from.
        cameraPosition = null;
        return this;
    }

    public GeoPoint getCenter() {
        return center;
    }

    public MapStatusInfo setCenter(GeoPoint center) {
        this.center = center;
        cameraPosition = null;
        return this;
    }

    public com.baidu.mapapi.map.MapStatus toBaiduStatus() {
        com.baidu.mapapi.map.MapStatus.Builder builder = new com.baidu.mapapi.map.MapStatus.Builder().zoom(zoom);
        if (center != null) {
            // The centre is converted to BD-09 from its own kind at call time.
            builder.target(center.getBaiduLatLng());
        }
        return builder.build();
    }

    /**
     * The Google camera position: the one this status was read from, or one built from centre and zoom.
     */
    public CameraPosition getCameraPosition() {
        // The position is built once and reused until setZoom or setCenter clears it again.
        if (cameraPosition == null) {
            CameraPosition.Builder builder = new CameraPosition.Builder().zoom(zoom);
            if (center != null) {
                builder.target(center.getLatLng());
            }
            cameraPosition = builder.build();
        }
        return cameraPosition;
    }

    @Override
    public String toString() {
        return "MapStatusInfo[" + center + ", zoom " + zoom + "]";
    }
}
