package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps SDK OnMapReadyCallback.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
