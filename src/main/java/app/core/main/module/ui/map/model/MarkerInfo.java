/*
 * Wraps the tapped Baidu or Google marker as a plain Object and copies its position into a
 * GeoPoint tagged 1 or 0, depending on the constructor used; position stays null when the marker
 * reports none.
 */
package app.core.main.module.ui.map.model;

/**
 * The marker a tap hit, as passed to MapApi.MapEventListener.onMarkerClick.
 */
public class MarkerInfo {
    public GeoPoint position;
    public Object marker;

    public MarkerInfo(com.baidu.mapapi.map.Marker marker) {
        this.marker = marker;
        if (marker.getPosition() != null) {
            position = new GeoPoint(marker.getPosition());
        }
    }

    public MarkerInfo(com.google.android.gms.maps.model.Marker marker) {
        this.marker = marker;
        if (marker.getPosition() != null) {
            position = new GeoPoint(marker.getPosition());
        }
    }
}
