/*
 * Lifecycle hooks only: init, initDelay and onDestroy are all empty, so creating, starting or
 * destroying this service changes no state, in any order.
 */
package com.dalterex.app.core.modules.skin.service;

import android.content.Context;

import com.dalterex.app.core.modules.base.AbsService;

/**
 * Skin (theme resource) service started by AppBootstrap.init2. This build ships its look in the
 * APK resources and loads no skin package (StorageMgr.APP_SKIN_RES_PATH stays empty), so there is
 * nothing to set up.
 */
public class SkinService extends AbsService {

    public SkinService(Context context) {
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
}
