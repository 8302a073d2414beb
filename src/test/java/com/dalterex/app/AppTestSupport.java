package com.dalterex.app;

import app.bootstrap.AppBootstrap;

/**
 * Robolectric starts MyApplication before every test, while the SDK's state is static: each test
 * ends by shutting the SDK down, so the next start builds it afresh.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static void shutDown() {
        AppBootstrap.getInstance().destroy();
        AppBootstrap.initWaitMs = 5 * 1000;
    }
}
