/*
 * Base class for NVT camera tests. Each test gets a fresh NvtCameraStub over a temporary folder
 * and the app's CameraService. It also gets every CameraEBusMsg id posted while the test is
 * registered on the default EventBus.
 */
package com.dalterex.app.core.modules.camera.service;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.camera.NvtCameraStub;

/**
 * The NVT stand-in on 127.0.0.1 (HTTP 80 and push 3333 moved by dashcam.address +10000), the phone
 * on its Wi-Fi "NVT_STUB", the app's CameraService and the camera events it posts.
 */
public abstract class NvtTestBase {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected NvtCameraStub stub;
    protected CameraService cam;
    /**
     * Copy-on-write because events can be posted from the app's worker threads while a test reads
     * the list.
     */
    protected final List<Integer> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        stub = AppTestSupport.nvtStandIn(10000, tmp.newFolder());
        cam = DalterexSDK.getModule(CameraService.class);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering first keeps late events out of the list before the app shuts down and the
        // stub stops; dashcam.address is cleared so the next test class starts without it.
        EventBus.getDefault().unregister(this);
        AppTestSupport.shutDown();
        stub.stop();
        System.clearProperty("dashcam.address");
    }

    @Subscribe
    public void onEvent(CameraEBusMsg msg) {
        events.add(msg.msgId);
    }

    protected Device connect() {
        // deviceDiscover must run first, and the Device it returns is the object deviceConnect
        // fills in.
        Device dev = cam.deviceDiscover(null);
        cam.deviceConnect(dev);
        return dev;
    }
}
