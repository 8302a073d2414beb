/*
 * Application entry point that starts the SDK in a fixed order inside onCreate. The static
 * instance and main-thread handler are set first, so later code can reach them. The bootstrap gets
 * the application context before init2 runs, and preferences are initialised before modules start.
 * The activity tracker is registered before init2 and waitForModules. started becomes true only
 * after waitForModules returns, and exitApp reverses the start-up before killing the process.
 */
package com.dalterex.app.ui;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import app.activity.ActivityTracker;
import app.bootstrap.AppBootstrap;
import app.bootstrap.data.prefs.PreferenceUtil;

/**
 * The app's Application (named in the manifest). onCreate starts the whole SDK before any activity
 * or restored fragment runs: it hands AppBootstrap the context, tracks the activities, runs init2
 * and waitForModules, and then sets started.
 */
public class MyApplication extends Application {
    /**
     * Null until onCreate runs, so getInstance and getAppContext must not be used before then;
     * getAppContext would throw NullPointerException.
     */
    public static MyApplication instance;

    /** True once start-up has finished; AbsFragment refuses to attach before that. */
    public boolean started;
    /** Handler on the main thread. */
    public Handler handler;
    public ActivityTracker activityTracker;

    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        handler = new Handler(Looper.getMainLooper());

        AppBootstrap bootstrap = AppBootstrap.getInstance();
        // Assigned before init2, which therefore gets the application context rather than an
        // activity's.
        bootstrap.context = getApplicationContext();
        PreferenceUtil.init(this);

        activityTracker = new ActivityTracker();
        registerActivityLifecycleCallbacks(activityTracker);

        bootstrap.init2();
        bootstrap.waitForModules();
        // Set only after waitForModules returns, so code that checks this flag sees the modules
        // started.
        started = true;
    }

    /**
     * Closes every activity, shuts the SDK down and ends the process.
     */
    public void exitApp() {
        // Order matters: activities close while the SDK is still up, the SDK is destroyed, started
        // is cleared, and then killProcess ends the process. Nothing after it runs.
        activityTracker.finishAll();
        AppBootstrap.getInstance().destroy();
        started = false;
        Process.killProcess(Process.myPid());
    }
}
