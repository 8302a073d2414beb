/*
 * A service with empty init hooks whose only state is the public active flag.
 */
package com.dalterex.app.core.fw.llmgr;

import android.content.Context;

import com.dalterex.app.core.modules.base.AbsService;

/**
 * SDK module "module_ll". While it is active, DeviceFeatures.isLlDapingMode() leaves the
 * large-screen (daping) handling off. Nothing in the app turns it on: it starts inactive.
 */
public class LlService extends AbsService {
    public boolean active;

    public LlService(Context context) {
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
        // Destroying clears the flag; nothing in this class sets it to true, so it stays false
        // unless a caller assigns the field.
        active = false;
    }

    public boolean isActive() {
        return active;
    }
}
