package com.toolkit.ui.view.helper;

import android.app.Activity;

/**
 * Records which screen was resumed last, by its class name.
 */
public class PageTracker {

    public static volatile String currentPage;

    public static void trackResume(Activity activity) {
        currentPage = activity.getClass().getSimpleName();
    }
}
