package app.camera.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.camera.api.helper.AlbumHelper;
import app.camera.api.helper.SdcardHelper;
import app.camera.remote.FamilyTestSupport;
import base.network.TransportLayer;

import com.dalterex.app.AppTestSupport;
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

import stub.camera.HisiCameraStub;

/** Hisilicon family (devApiType 3): detect, connect, a setting, recording, mail and the file list against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HisiFamilyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private HisiCameraStub stub;

    @After
    public void tearDown() {
        if (stub != null) {
            stub.stop();
        }
        FamilyTestSupport.tearDown();
    }

    @Test
    public void detectsConnectsSetsRecordsAndListsFiles() throws Exception {
        File dir = FamilyTestSupport.card(tmp.newFolder(), 100,
                "loop/20240102_100000.MP4", "loop/20240102_100100.MP4", "emr/20240102_100200.MP4");
        // HTTP 80 and mail 9002 moved by one offset
        stub = FamilyTestSupport.startOnFreeOffset(offset -> HisiCameraStub.start(80 + offset, 9002 + offset, dir));
        Device dev = FamilyTestSupport.detectAndConnect("HiDvr_STUB", 3);
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        assertEquals("12345678", dev.wifiPwd);

        assertTrue(cam.deviceRouter instanceof HisiDeviceRouter);
        assertEquals(1, stub.clients().size());
        assertTrue(stub.clock().matches("\\d{14}"));
        assertEquals(0, dev.status.sdcardState);

        FamilyTestSupport.awaitSettingsLoad();
        assertTrue(cam.deviceRouter.settingRouter.loadingSettingItems(dev).isSuccess());
        assertEquals(0, dev.params.rearMirror);
        assertTrue(cam.cmdSender.setRearMirror(dev, true).isSuccess());
        assertEquals("1", stub.config("REAR_MIRROR"));
        int flip = dev.params.verticalMirrorMode;
        assertEquals(400, cam.cmdSender.setVideoVerFlip(dev, true).code);
        assertEquals(flip, dev.params.verticalMirrorMode);

        AppTestSupport.waitFor(() -> stub.pushClientCount() > 0);
        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, true).isSuccess());
        assertTrue(stub.isRecording());
        assertTrue(dev.recordInfo.isStarted);
        // the camera's recording events come as mails
        AppTestSupport.waitFor(() -> dev.recordInfo.isSensorRecOn);
        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, false).isSuccess());
        AppTestSupport.waitFor(() -> !dev.recordInfo.isSensorRecOn);
        assertFalse(stub.isRecording());

        cam.deviceRouter.handleDeviceRemoteFileList(dev);
        RemoteResService res = DalterexSDK.getModule(AlbumService.class).remoteResService;
        assertEquals(2, res.playbackFileList.size());
        assertEquals(1, res.warnFileList.size());
        assertEquals(60, ((RemoteVideo) res.warnFileList.get(0)).duration);
    }

    @Test
    public void repliesAreRead() {
        Device dev = new Device();
        dev.devApiType = 3;
        TransportLayer tp = new TransportLayer(dev, Device.CMD_TP);
        lib.net.api.JsonResponse card = (lib.net.api.JsonResponse) tp.parse(
                "var sdstatus=\"umount\";\nvar sdfreespace=\"0\";\nvar sdtotalspace=\"0\";\n");
        new SdcardHelper().handleSdcardStatus(dev, card.values);
        assertEquals(2, dev.status.sdcardState);
        AlbumHelper album = new AlbumHelper();
        album.handleFileInfo(dev, ((lib.net.api.JsonResponse) tp.parse(
                "var name=\"/loop/A.MP4\";\nvar size=\"12\";\nvar time=\"2024/01/02 10:00:00\";\nvar duration=\"60\";\n")).values);
        album.handleFileInfo(dev, ((lib.net.api.JsonResponse) tp.parse("var size=\"1\";\n")).values);
        assertEquals(1, album.files.size());
        RemoteVideo video = (RemoteVideo) album.files.get(0);
        assertEquals(12, video.fileSize);
        assertEquals(video.startTime + 60, video.endTime);
    }
}
