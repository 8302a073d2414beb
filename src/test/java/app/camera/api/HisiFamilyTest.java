/*
 * Exercises the Hisilicon path end to end against HisiCameraStub, which serves an HTTP port and a
 * mail port over a temporary card folder, then checks the reply helpers offline. The main test
 * runs in session order: connect, settings, recording started by the app, an emergency recording
 * the camera starts and reports by mail, then the album and a download compared byte for byte. The
 * second test parses the family's var name="value" text replies and hands their values to
 * SdcardHelper and AlbumHelper.
 */
package app.camera.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.camera.api.helper.AlbumHelper;
import app.camera.api.helper.SdcardHelper;
import app.camera.remote.FamilyTestSupport;
import base.network.TransportLayer;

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
import java.nio.file.Files;

import stub.camera.HisiCameraStub;

/** Hisilicon family (devApiType 3): detect, connect, settings, recording, mail, a photo, the album and a download against the stand-in. */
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
        // Three 100-byte files, two under loop and one under emr, expected below as two playback
        // files and one warn file.
        File dir = FamilyTestSupport.card(tmp.newFolder(), 100,
                "loop/20240102_100000.MP4", "loop/20240102_100100.MP4", "emr/20240102_100200.MP4");
        // HTTP 80 and mail 9002 moved by one offset
        stub = FamilyTestSupport.startOnFreeOffset(offset -> HisiCameraStub.start(80 + offset, 9002 + offset, dir));
        // devApiType 3 is what makes connect choose HisiDeviceRouter, which is checked next.
        Device dev = FamilyTestSupport.detectAndConnect("HiDvr_STUB", 3);
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        assertEquals("12345678", dev.wifiPwd);

        assertTrue(cam.deviceRouter instanceof HisiDeviceRouter);
        // A single client on the stub shows that connect registered the app once.
        assertEquals(1, stub.clients().size());
        // Connect set the stub's clock to a 14-digit value.
        assertTrue(stub.clock().matches("\\d{14}"));
        assertEquals(0, dev.status.sdcardState);

        FamilyTestSupport.awaitSettingsLoad();
        assertTrue(cam.deviceRouter.settingRouter.loadingSettingItems(dev).isSuccess());
        assertEquals(0, dev.params.rearMirror);
        assertTrue(cam.cmdSender.setRearMirror(dev, true).isSuccess());
        assertEquals("1", stub.config("REAR_MIRROR"));
        // the clip length row: its options come with the configuration
        assertArrayEquals(new String[]{"60", "180", "300"}, dev.params.recordFileDurationLabels);
        // The labels are the options: index 1 sends 180 as REC_SPLIT_TIME, while
        // recordFileDuration stores the index, 1.
        assertTrue(cam.cmdSender.setVideoRecordFileDuration(dev, 1).isSuccess());
        assertEquals("180", stub.config("REC_SPLIT_TIME"));
        assertEquals(1, dev.params.recordFileDuration);
        int flip = dev.params.verticalMirrorMode;
        // Vertical flip is refused with code 400, and verticalMirrorMode keeps the value read
        // before.
        assertEquals(400, cam.cmdSender.setVideoVerFlip(dev, true).code);
        assertEquals(flip, dev.params.verticalMirrorMode);

        // The push client must be up before recording, since the emergency recording below is
        // reported only by mail.
        AppTestSupport.waitFor(() -> stub.pushClientCount() > 0);
        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, true).isSuccess());
        assertTrue(stub.isRecording());
        assertTrue(dev.recordInfo.isStarted);
        assertTrue(cam.deviceRouter.takePhoto(dev, 0).isSuccess());
        // the app's own start is no sensor recording: no mail has closed the record taps
        assertFalse(dev.recordInfo.isSensorRecOn);
        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, false).isSuccess());
        assertFalse(stub.isRecording());
        // a sensor (emergency) recording the camera starts itself comes as mails
        stub.startEmergencyRecording();
        // Mails are handled off this thread, so the flags are polled; the sensor recording also
        // sets isStarted.
        AppTestSupport.waitFor(() -> dev.recordInfo.isSensorRecOn);
        assertTrue(dev.recordInfo.isStarted);
        stub.endEmergencyRecording();
        AppTestSupport.waitFor(() -> !dev.recordInfo.isSensorRecOn);

        // the album: playback mode, then the camera's files; one downloads with the camera's bytes
        RemoteResService res = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // The call moves the camera to playback mode and reloads the three lists, returning true
        // on success.
        assertTrue(res.refreshCameraFileListAndChangModeToPlayback(true));
        assertEquals(2, res.playbackFileList.size());
        assertEquals(1, res.eventFileList.size());
        assertEquals(1, res.warnFileList.size());
        assertEquals(60, ((RemoteVideo) res.warnFileList.get(0)).duration);
        RemoteFile clip = res.playbackFileList.get(0);
        // The download is complete when downloadFilePrior returns, because the bytes are compared
        // right after.
        DalterexSDK.getModule(AlbumService.class).cameraDownloadMgr.downloadFilePrior(clip);
        // remoteUrl resolves inside the card folder, and the copy at getDownloadDestPath must
        // match that file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(dir, clip.remoteUrl).toPath()),
                Files.readAllBytes(new File(clip.getDownloadDestPath()).toPath()));
    }

    @Test
    public void repliesAreRead() {
        Device dev = new Device();
        dev.devApiType = 3;
        // With devApiType 3 the parser reads var name="value" lines into JsonResponse.values.
        TransportLayer tp = new TransportLayer(dev, Device.CMD_TP);
        lib.net.api.JsonResponse card = (lib.net.api.JsonResponse) tp.parse(
                "var sdstatus=\"umount\";\nvar sdfreespace=\"0\";\nvar sdtotalspace=\"0\";\n");
        // sdstatus umount becomes sdcardState 2.
        new SdcardHelper().handleSdcardStatus(dev, card.values);
        assertEquals(2, dev.status.sdcardState);
        AlbumHelper album = new AlbumHelper();
        album.handleFileInfo(dev, ((lib.net.api.JsonResponse) tp.parse(
                "var name=\"/loop/A.MP4\";\nvar size=\"12\";\nvar time=\"2024/01/02 10:00:00\";\nvar duration=\"60\";\n")).values);
        // An entry with only a size is dropped, so the first, full entry is the only file.
        album.handleFileInfo(dev, ((lib.net.api.JsonResponse) tp.parse("var size=\"1\";\n")).values);
        assertEquals(1, album.files.size());
        RemoteVideo video = (RemoteVideo) album.files.get(0);
        assertEquals(12, video.fileSize);
        // endTime is startTime plus the duration in seconds, 60 here.
        assertEquals(video.startTime + 60, video.endTime);
    }
}
