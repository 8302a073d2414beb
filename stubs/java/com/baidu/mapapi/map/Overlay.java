package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu Map SDK Overlay: base of the objects added to the map.
 */
public abstract class Overlay {
    boolean removed;

    /**
     * Only sets a flag: the overlay stays in the map's list, whereas the Baidu SDK takes it off
     * the map.
     */
    public void remove() {
        removed = true;
    }
}
