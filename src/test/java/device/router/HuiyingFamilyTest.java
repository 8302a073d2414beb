/*
 * Tests the camera family with devApiType 9 against a local HuiyingCameraStub serving a temporary
 * card folder. It covers detection and connection, a setting write, a refused write, recording on
 * and off, and remote file listing and deletion. A second test feeds raw JSON replies straight to
 * CommandHandler with no network. The stub must be running and its address set in the
 * CameraAddress property before detectAndConnect, and tearDown stops it and resets the shared
 * family state.
 */
package device.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.camera.remote.CameraAddress;
import app.camera.remote.FamilyTestSupport;
import base.network.TransportLayer;
import device.response.parse.CommandHandler;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import stub.camera.HuiyingCameraStub;

/** Huiying family (devApiType 9): detect, connect, a setting, recording and the file lists against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HuiyingFamilyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Kept in a field so tearDown can stop it even when an assert fails partway. It stays null in
     * the test that never starts one.
     */
    private HuiyingCameraStub stub;

    @After
    public void tearDown() {
        if (stub != null) {
            stub.stop();
        }
        FamilyTestSupport.tearDown();
    }

    @Test
    public void detectsConnectsSetsRecordsAndListsFiles() throws Exception {
        // Two loop files and one event file, which the list checks below expect as 2 playback
        // entries and 1 warning entry.
        File dir = FamilyTestSupport.card(tmp.newFolder(), 100,
                "loop/20240102_100000.MP4", "loop/20240102_100100.MP4", "event/20240102_100200.MP4");
        stub = HuiyingCameraStub.start(0, dir);
        // The value is the loopback host, a plus sign and the stub's HTTP port minus 80.
        System.setProperty(CameraAddress.PROPERTY, "127.0.0.1+" + (stub.httpPort() - 80));
        Device dev = FamilyTestSupport.detectAndConnect("HUIYING_STUB", 9);
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        assertEquals("12345678", dev.wifiPwd);

        assertTrue(cam.deviceRouter instanceof QueryDeviceRouter);
        assertEquals("HY-STUB-1.0", dev.version);
        // After connecting, the stub's clock has the form yyyy-MM-dd$HH:mm:ss, so the app sent its
        // time in that form.
        assertTrue(stub.clock().matches("\\d{4}-\\d{2}-\\d{2}\\$\\d{2}:\\d{2}:\\d{2}"));

        FamilyTestSupport.awaitSettingsLoad();
        assertTrue(cam.deviceRouter.settingRouter.loadingSettingItems(dev).isSuccess());
        assertEquals(0, dev.params.recordFileDuration);
        // Index 2 is written to the stub's looping_video key as the option "5min".
        assertTrue(cam.cmdSender.setVideoRecordFileDuration(dev, 2).isSuccess());
        assertEquals("5min", stub.value("looping_video"));
        int mirror = dev.params.allMirrorMode;
        // The stub refuses mirroring with code 400, and the failed write must leave
        // dev.params.allMirrorMode unchanged.
        assertEquals(400, cam.cmdSender.setVideoAllMirror(dev, true).code);
        assertEquals(mirror, dev.params.allMirrorMode);

        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, true).isSuccess());
        assertTrue(stub.isRecording());
        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, false).isSuccess());
        assertFalse(stub.isRecording());
        // Stopping the recording also clears the device's recordInfo started flag.
        assertFalse(dev.recordInfo.isStarted);

        cam.deviceRouter.handleDeviceRemoteFileList(dev);
        RemoteResService res = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // Loop files go to playbackFileList and event files to warnFileList. Entry 0 is the later
        // loop file (100100), so the newest comes first.
        assertEquals(2, res.playbackFileList.size());
        assertEquals("/loop/20240102_100100.MP4", res.playbackFileList.get(0).remoteUrl);
        assertEquals(1, res.warnFileList.size());
        assertTrue(cam.deviceRouter.deleteRemoteFile(dev, res.warnFileList.get(0)));
        // Deleting through the router removes the file from the stub's card folder.
        assertFalse(new File(dir, "event/20240102_100200.MP4").exists());
    }

    @Test
    public void repliesAreRead() {
        Device dev = new Device();
        // devApiType 9 makes TransportLayer and CommandHandler read replies the Huiying way.
        dev.devApiType = 9;
        TransportLayer tp = new TransportLayer(dev, Device.CMD_TP);
        CommandHandler handler = new CommandHandler();
        ApiResult status = tp.parse("{\"value\":0}");
        status.device = dev;
        // A status value of 0 marks the recording as started.
        handler.handleResponse(AbsApi.Basic_Msg_MailBox, status);
        assertTrue(dev.recordInfo.isStarted);
        ApiResult settings = tp.parse("{\"settings\":{\"looping_video\":{\"options\":[\"1min\",\"3min\"],\"current\":\"3min\"},"
                + "\"audio_onoff\":{\"current\":\"off\"}}}");
        settings.device = dev;
        handler.handleResponse(AbsApi.Config_All_Capability, settings);
        // "3min" is the second entry of the options ["1min", "3min"], so the duration index
        // becomes 1. audio_onoff "off" sets voiceMicrophone to 0.
        assertEquals(1, dev.params.recordFileDuration);
        assertEquals(0, dev.params.voiceMicrophone);
        ApiResult sd = tp.parse("{\"value\":2}");
        sd.device = dev;
        handler.handleResponse(AbsApi.DEV_SDCARD_STATUS_QUERY, sd);
        // The SD status value 2 is stored as sdcardState 12.
        assertEquals(12, dev.status.sdcardState);
    }
}
