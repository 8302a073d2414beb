package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps SDK UiSettings: remembers the switches.
 */
public final class UiSettings {
    /**
     * These setters only record values, while the SDK's change the map.
     */
    public boolean compass = true;
    public boolean rotate = true;
    public boolean tilt = true;
    public boolean zoomControls = true;

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tilt = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }
}
