/*
 * Base of every SDK module: it holds the context given at construction, and DalterexSDK drives
 * init(), initDelay() and onDestroy() over the module's life.
 */
package com.dalterex.app.core.modules.base;

import android.content.Context;

/**
 * Base of the SDK modules that DalterexSDK creates and registers. init() runs on the starting
 * thread in registration order; initDelay() runs afterwards on one background thread, once every
 * module exists, so it may look up other modules; onDestroy() runs on DalterexSDK.destroy().
 */
public abstract class AbsService {
    /**
     * Taken from the runtime class, so it names the concrete module.
     */
    public final String TAG = getClass().getSimpleName();
    public Context context;

    public AbsService(Context context) {
        this.context = context;
    }

    public abstract void init();

    public abstract void initDelay();

    public abstract void onDestroy();
}
