/*
 * Static helpers shared by the app's Robolectric tests. shutDown undoes the static state that one
 * application start leaves behind: the SDK, the storage and locale flags, FileProvider's cache,
 * the camera-family marks and EventBus's default instance. The next test's start therefore begins
 * from scratch. The other helpers fake the phone and media side: Wi-Fi joins reported to the app's
 * network callbacks, an NVT camera server on shifted loopback ports, polling that pumps the main
 * looper, a settable player clock, a decodable video and a GPS track file.
 */
package com.dalterex.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import app.bootstrap.AppBootstrap;
import app.camera.link.DeviceSettingHelper;
import app.camera.remote.CameraAddress;
import app.device.capability.NeoMeCapability;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import player.base.PlayerState;
import stub.camera.NvtCameraStub;

/**
 * Robolectric starts MyApplication before every test, while the SDK's state is static: each test
 * ends by shutting the SDK down, so the next start builds it afresh. Also what the app's tests share:
 * the phone's Wi-Fi, the stand-in NVT camera, waiting for the app, a player clock and a GPS track.
 */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    public static void shutDown() {
        // Called from every test's tearDown, and it destroys the SDK before the static resets
        // below.
        AppBootstrap.getInstance().destroy();
        // storage paths are set once per process: the next start sets them in its own folders
        com.dalterex.app.core.modules.base.service.StorageMgr.isInited = false;
        // the phone's locale is read once per process: the next start reads its test's own
        com.dalterex.app.core.modules.base.service.ConfigMgr.sysDftLocal = null;
        // FileProvider keeps the folders of the first test's app in a static cache
        try {
            // The private field is reached by reflection. If it is missing, the error becomes an
            // IllegalStateException so that tearDown fails loudly.
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Puts the init wait back to 5000 ms for the next start.
        AppBootstrap.initWaitMs = 5 * 1000;
        // a mailbox camera's marks stay for the process (the app's own design): the next test starts without them
        NeoMeCapability.isNeoMe = false;
        // Sets the mode flag, the mailbox message command and setting-item checking back to the
        // fixed values written here.
        DalterexSDK.appMode.modeFlag = 0;
        AbsApi.Basic_Msg_MailBox.cmd = "3016";
        DeviceSettingHelper.isCheckValidSettingItem = true;
        // EventBus's main-thread poster stays "active" when Robolectric drops its pending message at
        // the end of a test, and would deliver nothing after: the next test gets a new bus
        try {
            java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
            bus.setAccessible(true);
            // With defaultInstance null, EventBus.getDefault() builds a new bus on its next use.
            bus.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The phone joins the Wi-Fi named ssid: Android reports it and tells the app's Wi-Fi callbacks. */
    public static void onWifi(String ssid) {
        // A WifiInfo that carries only the SSID becomes the connection info WifiManager reports.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each registered callback is cast to NetworkMgr.MyNetworkCallback, and only those of
        // Wi-Fi type are told a network became available.
        for (ConnectivityManager.NetworkCallback cb : shadowOf(cm).getNetworkCallbacks()) {
            if (((NetworkMgr.MyNetworkCallback) cb).type == NetworkMgr.NETWORK_TYPE_WIFI) {
                cb.onAvailable(ShadowNetwork.newInstance(1));
            }
        }
    }

    /** The stand-in NVT camera on 127.0.0.1 with its ports (HTTP 80, push 3333) moved by offset, the phone on its Wi-Fi. */
    public static NvtCameraStub nvtStandIn(int offset, File dir) throws IOException {
        // With offset 25000 the HTTP port is 25080 and the push port is 28333.
        NvtCameraStub stub = NvtCameraStub.start(80 + offset, 3333 + offset, dir);
        System.setProperty(CameraAddress.PROPERTY, "127.0.0.1+" + offset);
        onWifi(stub.wifiName());
        return stub;
    }

    /** Waits up to 15 s for done, running the main looper's work that is due in between. */
    public static void waitFor(BooleanSupplier done) {
        // The condition is checked before each round, so one that is already true returns at once.
        // One still false after 15 s fails with "timed out".
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs due main-looper tasks so that posted UI work can make done true, and the 20 ms
            // sleep below gives background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A player whose clock the test sets. */
    public static class PlayerClock extends PlayerState {
        /**
         * Returned as the current position, and the test writes it directly.
         */
        public long position;

        public PlayerClock(View view) {
            super(view, view.getContext());
        }

        @Override
        public long getCurrentPosition() {
            return position;
        }

        /**
         * stop does nothing, so the clock keeps its position after the player is stopped.
         */
        @Override
        public void stop() {
        }
    }

    /** The video at path as Android's extractor and decoder read it: one second of 64x36 H.264 at 30 frames/s. */
    public static void decodableVideo(String path) {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 64, 36);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
        format.setLong(MediaFormat.KEY_DURATION, 1_000_000L);
        // One 64 KiB track of zero bytes is registered with that format for the path's data
        // source.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, new byte[64 * 1024]);
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096,
                (in, out) -> {
                    // Each input buffer yields 64*36*3/2 = 3456 bytes, or fewer if the output
                    // buffer is smaller, and the input is marked as fully read.
                    out.put(new byte[Math.min(out.remaining(), 64 * 36 * 3 / 2)]);
                    in.position(in.limit());
                }));
    }

    /** Five GPS fixes one second apart, going north, as the track of the video named name. */
    public static void northTrack(String name) throws IOException {
        // Written as name.txt under USER_TRACK_PATH.
        try (FileWriter w = new FileWriter(new File(StorageMgr.USER_TRACK_PATH, name + ".txt"))) {
            for (int i = 0; i < 5; i++) {
                // Fix i is at time 12000i.000 and latitude 395i.0000 N, so the track runs from
                // 39°50' to 39°54' N, one minute of latitude per second, at longitude 116°24' E.
                w.write("$GPRMC,12000" + i + ".000,A,395" + i + ".0000,N,11624.0000,E,20.0,0.0,151226,,,A*00\n");
            }
        }
    }
}
