/*
 * Holds the raw coordinates in whatever kind they were captured and converts only when a map asks.
 * getLatLng converts to kind 0 for Google and getBaiduLatLng to kind 1, both through
 * PositionUtil.convertCoordinate with the stored coordType as the source. The no-argument
 * constructor and the public fields let Jackson build the point. The map-specific constructors tag
 * the kind from the LatLng type they receive.
 */
package app.core.main.module.ui.map.model;

import app.geo.convert.PositionUtil;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A map-independent point (latitude, longitude in degrees) used by the location manager, the map
 * adapters and the GPS track views. coordType is its kind as PositionUtil numbers them: 0 WGS-84
 * (recordings' tracks; also a point from the Google map), 1 BD-09 (a point from the Baidu map),
 * 2 GCJ-02 (the location service). Jackson reads and writes it as
 * {"latitude","longitude","coordType"} (LocationMgr keeps the last point that way).
 */
public class GeoPoint {
    public double latitude;
    public double longitude;
    public int coordType;

    public GeoPoint() {
    }

    public GeoPoint(double latitude, double longitude, int coordType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.coordType = coordType;
    }

    public GeoPoint(com.google.android.gms.maps.model.LatLng latLng) {
        this(latLng.latitude, latLng.longitude, 0);
    }

    public GeoPoint(com.baidu.mapapi.model.LatLng latLng) {
        this(latLng.latitude, latLng.longitude, 1);
    }

    /**
     * True for a point on the globe other than 0,0 (the value of "no fix").
     */
    @JsonIgnore
    public boolean isValid() {
        // Both bounds are inclusive: 91,10 fails and 0,0 fails, but 0,0.0001 passes.
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180
                && !(latitude == 0 && longitude == 0);
    }

    @JsonIgnore
    public com.google.android.gms.maps.model.LatLng getLatLng() {
        // Converts to target kind 0; the result holds the latitude at index 0 and the longitude at
        // index 1.
        double[] google = PositionUtil.convertCoordinate(latitude, longitude, coordType, 0);
        return new com.google.android.gms.maps.model.LatLng(google[0], google[1]);
    }

    /**
     * The point in the Baidu map's kind (BD-09), converted from its own kind.
     */
    @JsonIgnore
    public com.baidu.mapapi.model.LatLng getBaiduLatLng() {
        double[] baidu = PositionUtil.convertCoordinate(latitude, longitude, coordType, 1);
        return new com.baidu.mapapi.model.LatLng(baidu[0], baidu[1]);
    }

    @Override
    public String toString() {
        return "GeoPoint[" + latitude + ", " + longitude + ", " + coordType + "]";
    }
}
