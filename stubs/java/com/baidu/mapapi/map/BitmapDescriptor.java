package com.baidu.mapapi.map;

import android.graphics.Bitmap;

/**
 * Stand-in for Baidu Map SDK BitmapDescriptor: a marker image (a bitmap or a resource id).
 */
public final class BitmapDescriptor {
    public final Bitmap bitmap;
    public final int resId;

    BitmapDescriptor(Bitmap bitmap, int resId) {
        this.bitmap = bitmap;
        this.resId = resId;
    }

    /**
     * Null for a descriptor made from a resource id, as nothing is loaded.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
