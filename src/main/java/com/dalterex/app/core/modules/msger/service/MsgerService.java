package com.dalterex.app.core.modules.msger.service;

import android.content.Context;

import com.dalterex.app.core.modules.base.AbsService;

/**
 * The messenger module ("module_msger"): registers this phone and its cameras with the cloud.
 * Only the entry MainActivity calls is here; the push itself (FeedbackNao.pushTerminalInfos) comes
 * with the cloud part of the app.
 */
public class MsgerService extends AbsService {

    public MsgerService(Context context) {
        super(context);
    }

    @Override
    public void init() {
    }

    @Override
    public void initDelay() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Pushes the phone's and the cameras' details to the cloud off the calling thread; not joined yet.
     */
    public void asyncPushTerminalInfos(boolean force) {
    }
}
