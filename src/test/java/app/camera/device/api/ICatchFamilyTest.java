package app.camera.device.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.camera.remote.CameraAddress;
import app.camera.remote.FamilyTestSupport;
import lib.net.api.ApiResult;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.icatchtek.control.customer.StandInCamera;
import com.icatchtek.reliant.customer.type.ICatchFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.text.SimpleDateFormat;

/** iCatch family (devApiType 8): detect, connect, a setting, recording and the file list against the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ICatchFamilyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        StandInCamera.unplug();
        FamilyTestSupport.tearDown();
    }

    @Test
    public void detectsConnectsSetsRecordsAndListsFiles() throws Exception {
        // Four 2000-byte files: two F videos, one LAPSE video and one JPG photo.
        File dir = FamilyTestSupport.card(tmp.newFolder(), 2000,
                "20240102_100000_F.MP4", "20240102_100500_F.MP4", "20240102_101000_LAPSE.MP4", "20240102_101500_F.JPG");
        StandInCamera camera = StandInCamera.plugIn(dir);
        // Set before detection and not cleared by this test's teardown.
        System.setProperty(CameraAddress.PROPERTY, "127.0.0.1+27000");
        Device dev = FamilyTestSupport.detectAndConnect("IC_STUB", 8);
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        assertTrue(cam.deviceRouter instanceof ICatchDeviceRouter);
        assertFalse("".equals(camera.property(0x5011)));
        // not recording on connect: the router starts it
        assertTrue(camera.isRecording());
        assertTrue(dev.recordInfo.isStarted);

        // a setting read and written; one the camera lacks is refused and keeps the old value
        assertEquals(1, dev.params.voiceMicrophone);
        assertTrue(cam.cmdSender.setVoiceMicrophone(dev, false).isSuccess());
        assertEquals(0, camera.property(0xD729));
        int startup = dev.params.startupVoiceSwitch;
        ApiResult refused = cam.cmdSender.setStartUpVoice(dev, true);
        assertEquals(-1, refused.code);
        assertEquals(startup, dev.params.startupVoiceSwitch);

        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, false).isSuccess());
        assertFalse(camera.isRecording());
        assertFalse(dev.recordInfo.isStarted);
        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, true).isSuccess());
        assertTrue(camera.isRecording());
        // with no usable card nothing is sent, and the stop is refused
        dev.status.sdcardState = 2;
        assertFalse(cam.cmdSender.setMediaRecordStatus(dev, false).isSuccess());
        assertTrue(camera.isRecording());
        // Reset to 0 so the steps below run with a usable card.
        dev.status.sdcardState = 0;
        // entering the settings screen stops the recording
        assertTrue(cam.deviceRouter.intoSettingUi(dev, true).isSuccess());
        assertFalse(camera.isRecording());

        assertTrue(cam.deviceRouter.handleDeviceRemoteFileList(dev).isSuccess());
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // The three videos split two to playback and one to the warn list; the photo becomes the
        // event list's first entry.
        assertEquals(2, remote.playbackFileList.size());
        assertEquals(1, remote.warnFileList.size());
        assertEquals("20240102_101500_F.JPG", remote.eventFileList.get(0).name);
    }

    @Test
    public void fileEntriesBecomeRemoteFiles() throws Exception {
        // The same format parses the expected values, so the checks hold in any default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        ICatchFile file = new ICatchFile(2, "/20240102_100000_F.MP4", "20240102_100000_F.MP4", 12, "20240102T100000", 60, 0);
        RemoteVideo video = (RemoteVideo) ICatchHelper.toRemoteFile(file, 2, format);
        long start = format.parse("20240102100000").getTime();
        // The entry's own time "20240102T100000" gives both createTime and startTime in
        // milliseconds; the NVT list instead keeps startTime in seconds.
        assertEquals(start, video.createTime);
        assertEquals(start, video.startTime);
        RemoteFile image = ICatchHelper.toRemoteFile(new ICatchFile(1, "/20240102_100100_R.JPG",
                "20240102_100100_R.JPG", 5, "not set", 0, 0), 1, format);
        // With the time "not set", the time comes from the name 20240102_100100_R.JPG, which gives
        // 20240102100100.
        assertEquals(format.parse("20240102100100").getTime(), image.createTime);
        // a name too short to hold a time takes the current time
        RemoteFile named = ICatchHelper.toRemoteFile(new ICatchFile(2, "/CAM1.MP4", "CAM1.MP4", 12, "not set", 60, 0), 2, format);
        // Only checked against the earlier fixed time, because the current time can't be known in
        // advance.
        assertTrue(named.createTime > start);
    }
}
