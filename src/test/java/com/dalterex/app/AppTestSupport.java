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
        // storage paths are set once per process: the next start sets them in its own folders
        com.dalterex.app.core.modules.base.service.StorageMgr.isInited = false;
        // FileProvider keeps the folders of the first test's app in a static cache
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        AppBootstrap.initWaitMs = 5 * 1000;
    }
}
