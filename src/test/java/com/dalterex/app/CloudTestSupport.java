/*
 * Holds one CloudStub for a whole test class, plus the helpers tests use around it. start creates
 * the server over a fresh temporary folder and puts its base URL in the cloud.base.url system
 * property. stop shuts the server and clears that property, so start must run before the app reads
 * the property and stop must run after the last test. store writes files into the server's folder,
 * and waitFor drives the Robolectric main looper while background work runs; confirmVersionDialog
 * is built on waitFor.
 */
package com.dalterex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import app.ui.dialog.UpdateVersionInfoDialog;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import stub.cloud.CloudStub;

/**
 * The stand-in cloud for a test class: start it in @BeforeClass (before the app starts, so the app
 * takes its address), stop it in @AfterClass; store writes one of its store files; waitFor runs
 * the main looper until a condition holds; confirmVersionDialog accepts the update offer the app
 * shows.
 */
public final class CloudTestSupport {
    /**
     * Set by start and read by tests through a static import; it stays null until start has run.
     */
    public static CloudStub cloud;

    private CloudTestSupport() {
    }

    public static CloudStub start() throws Exception {
        cloud = CloudStub.start(0, Files.createTempDirectory("cloud").toFile());
        System.setProperty("cloud.base.url", cloud.baseUrl());
        return cloud;
    }

    /** Writes the stand-in's store file name (in its folder) as these lines. */
    public static void store(String name, String... lines) throws IOException {
        Files.write(new File(cloud.dir(), name).toPath(), Arrays.asList(lines));
    }

    public static void stop() {
        cloud.stop();
        System.clearProperty("cloud.base.url");
    }

    /** Waits for a version dialog other than previous, taps its confirm button and returns it. */
    public static UpdateVersionInfoDialog confirmVersionDialog(Dialog previous) throws InterruptedException {
        // Comparing with previous stops a dialog from an earlier round, which is still the latest
        // one shown, from being taken again; pass null the first time.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionInfoDialog && ShadowDialog.getLatestDialog() != previous);
        UpdateVersionInfoDialog info = (UpdateVersionInfoDialog) ShadowDialog.getLatestDialog();
        info.confirmButton.performClick();
        return info;
    }

    public static void waitFor(BooleanSupplier cond) throws InterruptedException {
        // Each round tests the condition first, so a condition that already holds costs no idling;
        // the deadline is 20000 ms of wall-clock time.
        for (long end = System.currentTimeMillis() + 20000; !cond.getAsBoolean() && System.currentTimeMillis() < end; ) {
            // Advances the main looper's clock by 100 ms so posted and delayed main-thread work
            // runs, then sleeps 30 ms of real time so background threads can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
        }
        // The condition is checked once more after the loop, so a timeout fails here with an
        // AssertionError instead of returning quietly.
        assertTrue(cond.getAsBoolean());
    }
}
