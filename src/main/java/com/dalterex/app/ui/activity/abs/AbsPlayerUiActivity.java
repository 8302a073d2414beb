/*
 * Base for player screens that receive PlayerCallback events. A finished flag makes finish run
 * once and makes isActive report false afterwards. createPresenter is called each time the
 * activity starts.
 */
package com.dalterex.app.ui.activity.abs;

import app.cmd.api.BasePlayerPresenter;
import app.cmd.api.PlayerCallback;
import player.base.PlayerState;

public abstract class AbsPlayerUiActivity<T extends BasePlayerPresenter> extends AbsActionbarActivity implements PlayerCallback {
    public boolean finished = false;

    public abstract PlayerState createPresenter();

    public boolean isActive() {
        return !finished && isActivityResumed();
    }

    @Override
    public void finish() {
        if(!finished){
            finished = true;
            super.finish();
        }
    }

    /** Pauses the live picture; screens that can pause override it. */
    public void pausePreview() {
    }

    // default no-op player callbacks
    @Override
    public void onPlayEnd() {

    }

    @Override
    public void onBufferStart() {

    }

    @Override
    public void onBufferEnd() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every onStart, so stopping and restarting calls createPresenter again; the
        // returned state is not kept here.
        createPresenter();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
