/*
 * Records when the app went to the background and reports, once, that it came back.
 * onAppBackground stamps the time; onAppForeground reads and clears it. Both use the single
 * instance from getInstance.
 */
package lib.core.app.ui.service;

import lib.base.util.Logger;

/**
 * Keeps an iCatch camera (device type 8) connected while the app is in the background: BaseActivity
 * calls onAppBackground instead of queueing the 30 s disconnect, and this only notes that the app
 * went to the background, for ConnectedDeviceHelper to act on when a screen resumes.
 */
public class AppBackgroundManager {
    public static final String TAG = "AppBackgroundManager";
    /**
     * Created lazily under the class lock on the first getInstance call.
     */
    public static AppBackgroundManager instance;

    /** When the app last went to the background, 0 while it is in the foreground. */
    public long backgroundTime;

    public static synchronized AppBackgroundManager getInstance() {
        if (instance == null) {
            instance = new AppBackgroundManager();
        }
        return instance;
    }

    public void onAppBackground() {
        Logger.d(TAG, "app in background, camera connection kept");
        // A second call before the app returns to the foreground overwrites the earlier time.
        backgroundTime = System.currentTimeMillis();
    }

    /**
     * Marks the app as in the foreground again; true when it had been in the background.
     */
    public boolean onAppForeground() {
        // A value of 0 means foreground, so only a call after onAppBackground returns true.
        boolean wasInBackground = backgroundTime != 0;
        // Cleared here, so a second call without a new onAppBackground returns false.
        backgroundTime = 0;
        return wasInBackground;
    }
}
