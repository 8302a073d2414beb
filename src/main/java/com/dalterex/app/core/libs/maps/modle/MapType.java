/*
 * The provider choice read by VMapView.initMap; anything except GOOGLE builds Baidu.
 */
package com.dalterex.app.core.libs.maps.modle;

/**
 * Map provider: Google maps or Baidu maps.
 */
public enum MapType {
    GOOGLE, BAIDU
}
