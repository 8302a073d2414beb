/*
 * Service lifecycle for the messenger module. init creates the FeedbackNao that the pushes use,
 * while initDelay and onDestroy do nothing. asyncPushTerminalInfos needs init to have run first:
 * otherwise feedbackNao is null and the background thread fails.
 */
package com.dalterex.app.core.modules.msger.service;

import android.content.Context;

import app.base.util.NamedThread;

import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.msger.db.FeedbackNao;

/**
 * The messenger module ("module_msger"): registers this phone and its cameras with the cloud and
 * sends feedback (feedbackNao).
 */
public class MsgerService extends AbsService {
    /**
     * Null until init runs.
     */
    public FeedbackNao feedbackNao;

    public MsgerService(Context context) {
        super(context);
    }

    @Override
    public void init() {
        feedbackNao = new FeedbackNao();
    }

    @Override
    public void initDelay() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Pushes the phone's and the cameras' details to the cloud (FeedbackNao.pushTerminalInfos) on
     * its own thread.
     */
    public void asyncPushTerminalInfos(boolean force) {
        // Each call starts a new thread, so calls made close together can push at the same time.
        // The caller is not told when the push ends or whether it failed.
        new NamedThread("msger_push_terminal") {
            @Override
            public void vrun() {
                feedbackNao.pushTerminalInfos();
            }
        }.start();
    }
}
