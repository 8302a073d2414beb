package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu Map SDK UiSettings: remembers the gesture and compass switches.
 */
public class UiSettings {
    public boolean rotate = true;
    public boolean overlooking = true;
    public boolean compass = true;

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
        overlooking = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
