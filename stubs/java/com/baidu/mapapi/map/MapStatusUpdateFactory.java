package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu Map SDK MapStatusUpdateFactory.
 */
public final class MapStatusUpdateFactory {
    private MapStatusUpdateFactory() {
    }

    public static MapStatusUpdate newMapStatus(MapStatus status) {
        return status == null ? null : new MapStatusUpdate(status);
    }
}
