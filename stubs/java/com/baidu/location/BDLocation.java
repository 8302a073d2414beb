/*
 * Holds one location as plain public fields that the getters return; no SDK call fills them.
 */
package com.baidu.location;

/**
 * Stand-in for Baidu Location SDK BDLocation: one location result. A new BDLocation carries
 * Double.MIN_VALUE (4.9E-324) as latitude and longitude, the SDK's "no position" value, and type 0.
 */
public class BDLocation {
    /** Result from satellites. */
    public static final int TypeGpsLocation = 61;
    /** Result from the network (cell/Wi-Fi). */
    public static final int TypeNetWorkLocation = 161;

    public double latitude = Double.MIN_VALUE;
    public double longitude = Double.MIN_VALUE;
    public int locType;

    public BDLocation() {
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }

    @Override
    public String toString() {
        return "BDLocation[" + latitude + ", " + longitude + ", type " + locType + "]";
    }
}
