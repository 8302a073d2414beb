package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for Baidu Map SDK MapPoi: a tapped point of interest.
 */
public final class MapPoi {
    public String name;
    public LatLng position;
}
