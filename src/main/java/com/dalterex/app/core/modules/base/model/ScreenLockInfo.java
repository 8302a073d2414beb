/*
 * Simple holder for screen state; the no-arg form leaves both flags false.
 */
package com.dalterex.app.core.modules.base.model;

/**
 * Screen on/off and keyguard state posted by PhoneStatusMgr.
 */
public class ScreenLockInfo {
    public boolean isScrrenOn;
    public boolean isScreenLocking;

    public ScreenLockInfo() {
    }

    public ScreenLockInfo(boolean isScrrenOn, boolean isScreenLocking) {
        this.isScrrenOn = isScrrenOn;
        this.isScreenLocking = isScreenLocking;
    }
}
