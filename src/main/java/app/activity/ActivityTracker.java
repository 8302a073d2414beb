/*
 * Keeps a list of live activities, newest first, and forwards every lifecycle event to a list of
 * registered listeners. Created adds the activity at the front and destroyed removes it, both
 * under a lock on the activities list, which finishAll and hasNoActivities also take. Each
 * listener is called inside its own try/catch, so a listener that throws is logged and the
 * remaining listeners still get the event. Events arrive only after an instance is registered with
 * the Application as its lifecycle callbacks.
 */
package app.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import lib.base.util.Logger;

import java.util.ArrayList;

/**
 * 生命周期回调实现
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Newest activity sits at index 0 because onActivityCreated inserts at the front; code
     * touching the list synchronizes on this object.
     */
    public ArrayList<Activity> activities = new ArrayList<>();
    /**
     * Listeners get each forwarded event in list order; the forwarding loops iterate it without
     * taking a lock.
     */
    public ArrayList<Application.ActivityLifecycleCallbacks> callbacks = new ArrayList<>();

    /**
     * Calls finish() on each tracked activity while holding the lock; entries leave the list only
     * later, through onActivityDestroyed.
     */
    public void finishAll() {
        synchronized (activities) {
            for (Activity activity : activities) {
                activity.finish();
            }
        }
    }

    /**
     * True when no activity sits between its created and destroyed callbacks.
     */
    public boolean hasNoActivities() {
        synchronized (activities) {
            return activities.isEmpty();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        synchronized (activities) {
            // Front insertion keeps the list ordered newest first.
            activities.add(0, activity);
        }
        // Listeners run after the activity is already in the list.
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            try {
                callback.onActivityCreated(activity, bundle);
            } catch (Throwable t) {
                // Catching Throwable lets one failing listener be logged without stopping the
                // others.
                Logger.error("ActivityListMgr", t);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        synchronized (activities) {
            // Removal happens before listeners run, so a listener calling hasNoActivities sees the
            // list without this activity.
            activities.remove(activity);
        }
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            try {
                callback.onActivityDestroyed(activity);
            } catch (Throwable t) {
                Logger.error("ActivityListMgr", t);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            try {
                callback.onActivityPaused(activity);
            } catch (Throwable t) {
                Logger.error("ActivityListMgr", t);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            try {
                callback.onActivityResumed(activity);
            } catch (Throwable t) {
                Logger.error("ActivityListMgr", t);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            try {
                callback.onActivitySaveInstanceState(activity, bundle);
            } catch (Throwable t) {
                Logger.error("ActivityListMgr", t);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            try {
                callback.onActivityStarted(activity);
            } catch (Throwable t) {
                Logger.error("ActivityListMgr", t);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        for (Application.ActivityLifecycleCallbacks callback : callbacks) {
            try {
                callback.onActivityStopped(activity);
            } catch (Throwable t) {
                Logger.error("ActivityListMgr", t);
            }
        }
    }
}
