/*
 * Runs the app against a local stub camera of device type 10. It checks connect, settings,
 * recording with a stop pushed by the camera, a photo and the file list, and a second test parses
 * replies and a file page with no network. The stub is started with port arguments of 0 and
 * reports its HTTP port. The address property gets that port minus 80 as the offset, so 80 plus
 * the offset is the stub's HTTP port.
 */
package app.camera.router2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.camera.remote.CameraAddress;
import app.camera.remote.FamilyTestSupport;
import app.camera.sync.RemoteFileParser;
import base.network.TransportLayer;
import lib.net.api.ApiResult;
import lib.net.api.DataApiResult;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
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
import java.util.List;

import stub.camera.ViiCameraStub;

/** Vii / Eeasytech family (devApiType 10): detect, connect, a setting, recording, push, a photo and files against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ViiFamilyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ViiCameraStub stub;

    @After
    public void tearDown() {
        if (stub != null) {
            stub.stop();
        }
        FamilyTestSupport.tearDown();
    }

    @Test
    public void detectsConnectsSetsRecordsAndListsFiles() throws Exception {
        File dir = FamilyTestSupport.card(tmp.newFolder(), 4000,
                "loop/20240102_100000.MP4", "loop/20240102_100100.MP4", "emr/20240102_100200.MP4");
        // Port arguments of 0 and 0; the actual HTTP port is read back from the stub on the next
        // line.
        stub = ViiCameraStub.start(0, 0, dir);
        // For example, an HTTP port of 41080 gives the offset 41000.
        System.setProperty(CameraAddress.PROPERTY, "127.0.0.1+" + (stub.httpPort() - 80));
        Device dev = FamilyTestSupport.detectAndConnect("VIIDURE_STUB", 10);
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        assertEquals("eeasytech", dev.soc);

        assertTrue(cam.deviceRouter instanceof DeviceRouter);
        assertEquals("VII-STUB-1.0", dev.version);

        FamilyTestSupport.awaitSettingsLoad();
        cam.deviceRouter.settingRouter.loadingSettingCapability(dev);
        assertTrue(cam.deviceRouter.settingRouter.loadingSettingItems(dev).isSuccess());
        // The camera's duration reads as 0 before the write.
        assertEquals(0, dev.params.recordFileDuration);
        assertTrue(cam.cmdSender.setVideoRecordFileDuration(dev, 2).isSuccess());
        // App index 2 arrives at the stub as rec_split_duration 5.
        assertEquals(Integer.valueOf(5), stub.value("rec_split_duration"));
        // The WDR value is saved so the refused set below, which returns -1, can be shown to leave
        // it unchanged.
        int wdr = dev.params.wdrSwitch;
        assertEquals(-1, cam.cmdSender.setVideoWideDynamic(dev, true).code);
        assertEquals(wdr, dev.params.wdrSwitch);

        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, true).isSuccess());
        assertTrue(stub.isRecording());
        assertTrue(dev.recordInfo.isStarted);
        // the camera's own stop comes over the push socket
        stub.pushEvent("rec", "{\"value\":0}");
        AppTestSupport.waitFor(() -> !dev.recordInfo.isStarted);
        assertTrue(cam.deviceRouter.takePhoto(dev, 0).isSuccess());

        cam.deviceRouter.handleDeviceRemoteFileList(dev);
        RemoteResService res = DalterexSDK.getModule(AlbumService.class).remoteResService;
        assertTrue(res.eventFileList.get(0).remoteUrl.startsWith("/event/"));
        List<RemoteFile> loop = res.playbackFileList;
        assertEquals(2, loop.size());
        assertTrue(loop.get(0).remoteUrl.startsWith("/loop/2024"));
        // A 4000-byte card file is reported with fileSize 4096.
        assertEquals(4096, loop.get(0).fileSize);
    }

    @Test
    public void repliesAndFilePagesAreRead() throws Exception {
        Device dev = new Device();
        dev.devApiType = 10;
        dev.soc = "";
        TransportLayer tp = new TransportLayer(dev, Device.CMD_TP);
        // A result of -1 becomes code -1 even though info is a string rather than a list.
        assertEquals(-1, tp.parse("{\"result\":-1,\"info\":\"not supported\"}").code);
        ApiResult page = tp.parse("{\"result\":0,\"info\":[{\"folder\":\"emr\",\"count\":2,\"files\":["
                + "{\"name\":\"/emr/A.MP4\",\"createtimestr\":\"20240102100000\",\"size\":2,\"type\":2,\"duration\":60},"
                + "{\"name\":\"\",\"size\":1,\"type\":2}]}]}");
        assertEquals(0, page.code);
        List<RemoteFile> files = RemoteFileParser.parseFileList(dev, (DataApiResult) page);
        assertEquals(1, files.size());
        RemoteVideo video = (RemoteVideo) files.get(0);
        // A size of 2 in the reply comes out as fileSize 2048.
        assertEquals(2048, video.fileSize);
        // The emr file with type 2 gets makeType 1.
        assertEquals(1, video.makeType);
        // endTime is startTime plus the duration field of 60.
        assertEquals(video.startTime + 60, video.endTime);
    }
}
