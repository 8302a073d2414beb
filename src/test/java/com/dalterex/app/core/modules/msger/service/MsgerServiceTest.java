/*
 * Checks MsgerService.asyncPushTerminalInfos against CloudStub. The phone's record and each
 * camera's record go to the server, and the server's model table renames known models and sets
 * their brand and logo. The server runs for the whole class, the app is shut down after each test,
 * and camera events are collected on the default EventBus.
 */
package com.dalterex.app.core.modules.msger.service;

import static com.dalterex.app.CloudTestSupport.cloud;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.CloudTestSupport;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Terminal registration: the phone and each camera posted to the stand-in cloud, its brand, model and logo kept. */
@RunWith(RobolectricTestRunner.class)
public class MsgerServiceTest {
    private final List<Integer> events = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudTestSupport.start();
    }

    @AfterClass
    public static void stopCloud() {
        CloudTestSupport.stop();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        AppTestSupport.shutDown();
    }

    @Subscribe
    public void onEvent(CameraEBusMsg msg) {
        events.add(msg.msgId);
    }

    @Test
    public void postsThePhoneThenEachCameraAndKeepsTheBrandModelAndLogo() throws Exception {
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        Device dev = new Device();
        dev.devUuid = "uuid-1";
        dev.model = "X1";
        // dev is saved through the DAO as well as added to the list, so its brand can be read back
        // from the database afterwards.
        cam.devDao.save(dev);
        cam.getDeviceList().add(dev);
        // a camera of a model the cloud has no record of keeps its own
        Device other = new Device();
        other.model = "Z9";
        cam.getDeviceList().add(other);
        // One row of the model table, mapping model X1 to a brand and the new model name NC-X1.
        CloudTestSupport.store("models.txt", "X1|Navycrest|NC-X1");
        // Registering before the push starts, so none of its events are missed.
        EventBus.getDefault().register(this);
        DalterexSDK.getModule(MsgerService.class).asyncPushTerminalInfos(true);
        // The push runs asynchronously, so the test waits for event id 264705 before reading any
        // results.
        CloudTestSupport.waitFor(() -> events.contains(264705));
        // The first client record carries the app mode's value as appVendor.
        assertEquals(DalterexSDK.appMode.value, cloud.clients().get(0).get("appVendor"));
        assertEquals("uuid-1", cloud.devices().get(0).get("uuid"));
        assertEquals("Navycrest", cam.devDao.getDevicesOrderByAccessDate().get(0).brand);
        assertEquals("NC-X1", dev.model);
        // The logo for uuid-1 is expected as a local copy of at least 5000 bytes.
        assertTrue(cam.devCloudDao.getByDeviceCloudUuid("uuid-1").isLocalExist().length() >= 5000);
        assertTrue(events.contains(265730)); // the logo is there
        assertEquals("Z9", other.model);
        assertNull(other.brand);
    }
}
