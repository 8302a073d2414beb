/*
 * Runs the app against a local stub camera of device type 4. It checks connect, one setting,
 * recording, a photo, the file list and deleting a file, and also a refused handshake under
 * another app mode. A third test checks reply handling with no network at all. The stub listens on
 * ports 3333 and 8080 moved by OFFSET, and discover writes that offset into the address property
 * so the app reaches the stub. The stub uses a temp folder as its card. tearDown runs the shared
 * teardown, closes the recording session singleton and then stops the stub.
 */
package app.camera.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.collection.ArrayMap;

import app.camera.remote.CameraAddress;
import app.camera.remote.FamilyTestSupport;
import app.cmd.json.NotifyMessage;
import app.jieli.cmd.handler.DefaultCmdHandler;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stub.camera.JieliCameraStub;

/** Jieli family (devApiType 4): detect, connect, a setting, recording, a photo and the file list against the CTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class JieliFamilyTest {
    /**
     * A fixed offset, so the stub listens on 3333 + 26000 = 29333 and 8080 + 26000 = 34080. No
     * free-port search is done for this family.
     */
    private static final int OFFSET = 26000;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private JieliCameraStub stub;

    @After
    public void tearDown() {
        FamilyTestSupport.tearDown();
        // Closed after each test because getInstance hands back the same session to every test.
        RecordingSession.getInstance().close();
        if (stub != null) {
            stub.stop();
        }
    }

    private Device discover(File dir) throws Exception {
        stub = JieliCameraStub.start(3333 + OFFSET, 8080 + OFFSET, dir);
        // Same property format that startOnFreeOffset writes: host, "+", and the port offset.
        System.setProperty(CameraAddress.PROPERTY, "127.0.0.1+" + OFFSET);
        // Discovery must turn this SSID into devType 4, as the assert below requires.
        FamilyTestSupport.joinWifi("wifi_camera_ac54_STUB");
        Device dev = DalterexSDK.getModule(CameraService.class).deviceDiscover(null);
        assertNotNull(dev);
        assertEquals(4, dev.devType);
        return dev;
    }

    @Test
    public void detectsConnectsSetsRecordsAndListsFiles() throws Exception {
        // Three 2000-byte files under front: a video, a video in a lock folder and a photo.
        File dir = FamilyTestSupport.card(tmp.newFolder(), 2000, "front/VID_0001.MOV", "front/lock/VID_0002.MOV", "front/IMG_0003.JPG");
        File video = new File(dir, "front/VID_0001.MOV");
        Device dev = discover(dir);
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        cam.deviceConnect(dev);
        assertEquals(0, dev.uCode);
        assertTrue(dev.isConnected());
        assertTrue(cam.deviceRouter instanceof JieLiDeviceRouter);
        // After connect, the stub holds a clock value of exactly 14 digits.
        assertTrue(stub.clock().matches("\\d{14}"));
        // not recording on connect: the router starts it
        assertTrue(stub.isRecording());
        assertTrue(dev.recordInfo.isStarted);

        // setting read, written, and refused (a value the camera lacks puts the old one back)
        FamilyTestSupport.awaitSettingsLoad();
        // Runs only after the background load is over, so these calls don't overlap it.
        cam.deviceRouter.settingRouter.loadingSettingCapability(dev);
        assertTrue(cam.deviceRouter.settingRouter.loadingSettingItems(dev).isSuccess());
        assertEquals(1, dev.params.recordFileDuration);
        assertTrue(cam.cmdSender.setVideoRecordFileDuration(dev, 2).isSuccess());
        // App index 2 reaches the camera as VIDEO_LOOP "5", while the app keeps 2 as its own
        // value.
        assertEquals("5", stub.value("VIDEO_LOOP"));
        assertEquals(2, dev.params.recordFileDuration);
        // The code is the stub's own REFUSED value, passed through unchanged.
        assertEquals(JieliCameraStub.REFUSED, cam.cmdSender.setVideoRecordFileDuration(dev, 7).code);
        assertEquals(2, dev.params.recordFileDuration);

        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, false).isSuccess());
        assertFalse(stub.isRecording());
        assertFalse(dev.recordInfo.isStarted);
        // The photo is taken while not recording, right after the stop above.
        assertTrue(cam.deviceRouter.takePhoto(dev, 0).isSuccess());

        cam.deviceRouter.handleDeviceRemoteFileList(dev);
        RemoteResService res = DalterexSDK.getModule(AlbumService.class).remoteResService;
        assertEquals(1, res.playbackFileList.size());
        // The URL is the card-relative path with a leading slash.
        assertEquals("/front/VID_0001.MOV", res.playbackFileList.get(0).remoteUrl);
        assertEquals(1, res.warnFileList.size());
        assertEquals(2, res.eventFileList.size());
        // The delete goes through the router and removes the file from the stub's card folder,
        // which the next assert checks directly.
        assertTrue(cam.deviceRouter.deleteRemoteFile(dev, res.playbackFileList.get(0)));
        assertFalse(video.exists());
    }

    @Test
    public void helloxdConnectIsRefusedAtTheHandshake() throws Exception {
        // appMode is a static field. It is saved here and restored in finally so later tests run
        // in the mode they expect.
        AppMode mode = DalterexSDK.appMode;
        DalterexSDK.appMode = AppMode.helloxd;
        try {
            Device dev = discover(tmp.newFolder());
            DalterexSDK.getModule(CameraService.class).deviceConnect(dev);
            // the stand-in computes no handshake answer: the app refuses the camera
            assertEquals(131841, dev.uCode);
            assertFalse(dev.isConnected());
            // The stub logs every topic it receives. The handshake arrived and DATE_TIME never
            // did, so connect stopped at the handshake.
            assertTrue(stub.topics().contains("APP_HANDSHAKE"));
            assertFalse(stub.topics().contains("DATE_TIME"));
        } finally {
            DalterexSDK.appMode = mode;
        }
    }

    @Test
    public void answersAndPushesUpdateTheDevice() {
        Device dev = new Device();
        dev.devApiType = 4;
        // Drives the reply handler directly with built messages, with no stub or socket involved.
        DefaultCmdHandler handler = new DefaultCmdHandler();
        handler.onSend(dev, "VIDEO_CTRL", message(0, "status", "1"));
        assertTrue(dev.recordInfo.isStarted);
        // a refused command changes nothing
        handler.onSend(dev, "VIDEO_CTRL", message(JieliCameraStub.REFUSED, "status", "0"));
        assertTrue(dev.recordInfo.isStarted);
        handler.onSend(dev, "SD_STATUS", message(0, "online", "0"));
        // An online value of "0" gives sdcardState 2.
        assertEquals(2, dev.status.sdcardState);
        // The description JSON with rts_type "1" parses to mode 1.
        assertEquals(1, JieliUtils.parseDeviceDesc("{\"rts_type\":\"1\",\"net_type\":\"0\"}").getMode());
    }

    private static NotifyMessage message(int errno, String... kv) {
        NotifyMessage msg = new NotifyMessage();
        // The errno goes into code. The refused call below shows the handler checks it before
        // applying params.
        msg.code = errno;
        msg.notifyInfo = new NotifyInfo();
        ArrayMap<String, String> params = new ArrayMap<>();
        // Reads kv as key, value pairs. A trailing key with no value is ignored because i + 1 must
        // stay in range.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        msg.notifyInfo.setParams(params);
        return msg;
    }
}
