package com.toolkit.ui.view.observer;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that are registered while shown, so others can find the live ones.
 */
public class ActivityObserver {

    private static final ActivityObserver INSTANCE = new ActivityObserver();

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityObserver getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void unregister(Activity activity) {
        activities.remove(activity);
    }
}
