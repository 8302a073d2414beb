/*
 * Looks up the phone service's network manager once in onCreate, so subclasses can use networkMgr
 * in their own onCreate after calling super.
 */
package com.dalterex.app.ui.activity.abs;

import android.os.Bundle;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;

/**
 * A screen that talks to the internet; it keeps the phone's network manager at hand.
 */
public class InternetActivity extends AbsActionbarActivity {
    public NetworkMgr networkMgr;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkMgr = DalterexSDK.getModule(PhoneService.class).netMgr;
    }
}
