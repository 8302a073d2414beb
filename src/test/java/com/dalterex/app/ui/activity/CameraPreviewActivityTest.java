package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import app.camera.remote.CameraAddress;
import app.camera.settings.SettingTableFactory;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.player.EventHandler;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.function.BooleanSupplier;

import stub.camera.NvtCameraStub;

/** The live preview screen, opened as the camera tab opens it, against the stand-in NVT camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NvtCameraStub stub;
    private CameraService cam;
    private Device dev;
    private ActivityController<CameraPreviewActivity> controller;
    private CameraPreviewActivity screen;

    @Before
    public void setUp() throws Exception {
        int offset = 25000 + (int) (ProcessHandle.current().pid() % 5000);
        stub = NvtCameraStub.start(80 + offset, 3333 + offset, tmp.newFolder());
        System.setProperty(CameraAddress.PROPERTY, "127.0.0.1+" + offset);
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("NVT_STUB");
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        cam = DalterexSDK.getModule(CameraService.class);
        dev = cam.deviceDiscover(null);
        DalterexSDK.settingTable = SettingTableFactory.getInstance().getTable(dev);
        cam.deviceConnect(dev);
        cam.setDeviceStick(dev);
        assertTrue(dev.isConnected());
        controller = Robolectric.buildActivity(CameraPreviewActivity.class,
                new Intent(context, CameraPreviewActivity.class)).setup();
        screen = controller.get();
        // open and start live: the camera is told to stream and the player gets its RTSP URL
        waitFor(() -> stub.isLive() && dev.getLiveUrl().equals(screen.previewController.mediaPath));
    }

    @After
    public void tearDown() {
        if (controller != null && !screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (cam.curConnectedDevice != null) {
            cam.deviceDisconnect(cam.curConnectedDevice);
        }
        stub.stop();
        System.clearProperty(CameraAddress.PROPERTY);
        DalterexSDK.settingTable = null;
        AppTestSupport.shutDown();
    }

    private static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void recordPhotoThenLeave() {
        waitFor(() -> screen.isIdle);
        boolean recording = stub.isRecording();
        screen.onActionRecord(screen.recordVer);
        waitFor(() -> stub.isRecording() != recording && screen.isIdle);
        screen.onActionRecord(screen.recordVer);
        waitFor(() -> stub.isRecording() == recording && screen.isIdle);
        cam.cachePriviewBitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        screen.onActionSnapshot(screen.findViewById(R.id.iv_snapshot_ver));
        // the new photo's thumbnail shows
        waitFor(() -> screen.isIdle && screen.snapshotThumb.getVisibility() == View.VISIBLE);

        screen.onBackPressed();
        waitFor(() -> !stub.isLoggedIn() && screen.isFinishing());
    }

    @Test
    public void playerErrorsRetryFiveTimesThenShowTheErrorText() {
        // player error events reach the screen through the presenter
        Bundle error = new Bundle();
        error.putInt("err_type", 1);
        for (int i = 0; i < 6; i++) {
            EventHandler.getInstance().callback(266, error);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(CameraPreviewActivity.maxRetryCount, screen.retryCount);
        assertEquals(View.VISIBLE, screen.playErrInfo.getVisibility());
    }

    @Test
    public void disconnectedCameraClosesTheScreen() {
        EventBus.getDefault().post(new CameraEBusMsg(0x40502, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
