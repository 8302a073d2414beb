package com.dalterex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.cloud.CloudStub;

/**
 * The stand-in cloud for a test class: start it in @BeforeClass (before the app starts, so the app
 * takes its address), stop it in @AfterClass; waitFor runs the main looper until a condition holds.
 */
public final class CloudTestSupport {
    public static CloudStub cloud;

    private CloudTestSupport() {
    }

    public static CloudStub start() throws Exception {
        cloud = CloudStub.start(0, Files.createTempDirectory("cloud").toFile());
        System.setProperty("cloud.base.url", cloud.baseUrl());
        return cloud;
    }

    public static void stop() {
        cloud.stop();
        System.clearProperty("cloud.base.url");
    }

    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        for (int i = 0; i < 300 && !cond.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        assertTrue(cond.getAsBoolean());
    }
}
