package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu Map SDK MapStatusUpdate: the status a camera move goes to.
 */
public final class MapStatusUpdate {
    final MapStatus status;

    MapStatusUpdate(MapStatus status) {
        this.status = status;
    }
}
