package com.baidu.mapapi.map;

/**
 * Stand-in for Baidu Map SDK OverlayOptions: builds the overlay added by {@link BaiduMap#addOverlay}.
 */
public abstract class OverlayOptions {
    abstract Overlay create();
}
