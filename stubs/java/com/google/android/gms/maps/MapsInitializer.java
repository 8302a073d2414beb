package com.google.android.gms.maps;

import android.content.Context;

/**
 * Stand-in for Google Maps SDK MapsInitializer: nothing to set up.
 */
public final class MapsInitializer {
    private MapsInitializer() {
    }

    public static int initialize(Context context) {
        // Always returns 0 and initializes nothing.
        return 0;
    }
}
