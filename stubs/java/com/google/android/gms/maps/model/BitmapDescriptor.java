package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Maps SDK BitmapDescriptor: a marker image (a bitmap or a resource id).
 */
public final class BitmapDescriptor {
    /**
     * These fields are public here, while the SDK's descriptor is opaque.
     */
    public final Bitmap bitmap;
    public final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }
}
