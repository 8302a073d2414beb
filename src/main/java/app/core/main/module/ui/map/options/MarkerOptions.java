/*
 * Collects a position and an icon through chained setters, then turns them into Baidu or Google
 * marker options. Each converter converts the position from the point's own kind to that map's
 * kind at the moment it is called.
 */
package app.core.main.module.ui.map.options;

import android.graphics.Bitmap;
import android.view.View;

import app.core.main.module.ui.map.model.GeoPoint;
import app.util.ScreenUtil;

/**
 * A marker to add to the map: position and icon (a drawable resource, or a view drawn to a bitmap).
 */
public class MarkerOptions {
    public GeoPoint position;
    public int iconRes;
    public Bitmap iconBitmap;

    public MarkerOptions setPosition(GeoPoint position) {
        this.position = position;
        return this;
    }

    public MarkerOptions setIcon(int resId) {
        this.iconRes = resId;
        return this;
    }

    /**
     * Another name for setIcon; both store the same resource id.
     */
    public MarkerOptions setIconRes(int resId) {
        return setIcon(resId);
    }

    public MarkerOptions setIconView(View view) {
        this.iconBitmap = ScreenUtil.toBitmap(view);
        return this;
    }

    public com.baidu.mapapi.map.OverlayOptions getOverlayOptions() {
        com.baidu.mapapi.map.MarkerOptions options = new com.baidu.mapapi.map.MarkerOptions();
        // A null position is left unset instead of converted.
        if (position != null) {
            options.position(position.getBaiduLatLng());
        }
        // A bitmap wins over a resource id. With neither set (iconRes 0 is the unset value), no
        // icon call is made on the options.
        if (iconBitmap != null) {
            options.icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromBitmap(iconBitmap));
        } else if (iconRes != 0) {
            options.icon(com.baidu.mapapi.map.BitmapDescriptorFactory.fromResource(iconRes));
        }
        return options;
    }

    public com.google.android.gms.maps.model.MarkerOptions getGoogleOptions() {
        com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();
        if (position != null) {
            options.position(position.getLatLng());
        }
        // Same precedence as the Baidu converter: bitmap, then resource, then no icon.
        if (iconBitmap != null) {
            options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(iconBitmap));
        } else if (iconRes != 0) {
            options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(iconRes));
        }
        return options;
    }
}
