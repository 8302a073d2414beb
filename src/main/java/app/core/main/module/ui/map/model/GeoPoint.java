package app.core.main.module.ui.map.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * A map-independent point (latitude, longitude in degrees) used by the location manager, the map
 * adapters and the GPS track views. coordType tells the datum where known (2 = GCJ-02, from the
 * location service; 0 = as the map gave it). Jackson reads and writes it as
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
        this(latLng.latitude, latLng.longitude, 0);
    }

    /**
     * True for a point on the globe other than 0,0 (the value of "no fix").
     */
    @JsonIgnore
    public boolean isValid() {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180
                && !(latitude == 0 && longitude == 0);
    }

    @JsonIgnore
    public com.google.android.gms.maps.model.LatLng getLatLng() {
        return new com.google.android.gms.maps.model.LatLng(latitude, longitude);
    }

    @JsonIgnore
    public com.baidu.mapapi.model.LatLng getBaiduLatLng() {
        return new com.baidu.mapapi.model.LatLng(latitude, longitude);
    }

    @Override
    public String toString() {
        return "GeoPoint[" + latitude + ", " + longitude + ", " + coordType + "]";
    }
}
