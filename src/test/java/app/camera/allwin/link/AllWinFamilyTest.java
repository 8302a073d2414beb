package app.camera.allwin.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.camera.api.device.link.handler.DefaultLinkHandler;
import app.camera.remote.CameraAddress;
import app.camera.remote.FamilyTestSupport;
import base.network.TransportLayer;
import lib.net.api.ApiResult;
import lib.net.api.DeviceConnectInfo;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.album.service.AlbumService;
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
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import stub.camera.AllwinCameraStub;

/** AllWinner family (devApiType 6): detect, connect, a setting, recording, mail events, the SQLite file index and playback. */
@RunWith(RobolectricTestRunner.class)
public class AllWinFamilyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Set only once the stub has started; tearDown checks for null because a test can fail before
     * that.
     */
    private AllwinCameraStub stub;

    @After
    public void tearDown() {
        if (stub != null) {
            stub.stop();
        }
        FamilyTestSupport.tearDown();
    }

    @Test
    public void detectsConnectsSetsRecordsAndListsFiles() throws Exception {
        // Three 1000-byte files: two under video and one under sos.
        File dir = FamilyTestSupport.card(tmp.newFolder(), 1000,
                "video/20240102_100000_F.MP4", "video/20240102_100100_F.MP4", "sos/20240102_100200_F.MP4");
        // HTTP 8082 and mail 9999 moved by one offset
        stub = FamilyTestSupport.startOnFreeOffset(offset -> AllwinCameraStub.start(8082 + offset, 9999 + offset, dir));
        Device dev = FamilyTestSupport.detectAndConnect("ALLWIN_STUB", 6);
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        assertEquals("A1", dev.model);

        // After detectAndConnect the stub has seen the app's login, and CameraService has picked
        // the AllWinner router.
        assertTrue(stub.isLoggedIn());
        assertTrue(cam.deviceRouter instanceof AllWinDeviceRouter);

        FamilyTestSupport.awaitSettingsLoad();
        cam.deviceRouter.settingRouter.loadingSettingCapability(dev);
        assertTrue(cam.deviceRouter.settingRouter.loadingSettingItems(dev).isSuccess());
        // recordFileDuration holds an index into recordFileDurationLabels, so 0 is the first label
        // and 2 is the one written next.
        assertEquals(0, dev.params.recordFileDuration);
        assertEquals("2MIN", dev.params.recordFileDurationLabels[1]);
        assertTrue(cam.cmdSender.setVideoRecordFileDuration(dev, 2).isSuccess());
        // The stub stores the written index under setting key "1002".
        assertEquals(Integer.valueOf(2), stub.value("1002"));
        // 5 is rejected with code -1, and the check after it shows the stored index stays 2.
        assertEquals(-1, cam.cmdSender.setVideoRecordFileDuration(dev, 5).code);
        assertEquals(2, dev.params.recordFileDuration);

        // Waits for the mail connection before recording, so the event pushed below has a client
        // to reach.
        AppTestSupport.waitFor(() -> stub.pushClientCount() > 0);
        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, true).isSuccess());
        assertTrue(stub.isRecording());
        assertTrue(dev.recordInfo.isStarted);
        // the camera's own stop arrives as mail event 1
        stub.pushEvent(1);
        // Only the camera's mail event clears isStarted here; the app sends no stop.
        AppTestSupport.waitFor(() -> !dev.recordInfo.isStarted);

        assertTrue(cam.deviceRouter.handleDeviceRemoteFileList(dev).isSuccess());
        RemoteResService res = DalterexSDK.getModule(AlbumService.class).remoteResService;
        List<RemoteFile> videos = res.playbackFileList;
        // The two video files are listed for playback, and the sos file goes to warnFileList.
        assertEquals(2, videos.size());
        // Remote URLs are relative to the card, without a host.
        assertTrue(videos.get(0).remoteUrl.startsWith("video/20240102_"));
        assertEquals(1, res.warnFileList.size());
        // played from the camera: the playback URL is served
        DeviceConnectInfo info = new DeviceConnectInfo();
        info.host = dev.ipAddrStr;
        // Only the host is filled in; the router builds the URL from it and the file, and
        // CameraAddress.url maps it to the stub's moved port.
        String url = cam.deviceRouter.getPlayBackFileUrl(info, videos.get(0));
        try (InputStream video = new URL(CameraAddress.url(url)).openStream()) {
            // All 1000 bytes of the card file come back.
            assertEquals(1000, video.readAllBytes().length);
        }
        // a name too short to hold a time takes the index's time column
        FamilyTestSupport.card(dir, 1000, "video/CAM1.MP4");
        // Listing again with CAM1.MP4 added gives three playback files, so a name without a time
        // still takes part.
        assertTrue(cam.deviceRouter.handleDeviceRemoteFileList(dev).isSuccess());
        assertEquals(3, res.playbackFileList.size());
    }

    @Test
    public void repliesSetTheDeviceOrRefuse() {
        Device dev = new Device();
        dev.devApiType = 6;
        TransportLayer tp = new TransportLayer(dev, Device.CMD_TP);
        DefaultLinkHandler handler = new DefaultLinkHandler();
        // parse reads the JSON's result field into the ApiResult code; -1 stays -1 after the
        // handler.
        ApiResult refused = tp.parse("{\"result\":-1,\"info\":{}}");
        refused.device = dev;
        handler.handleResponse(AbsApi.Config_Video_FileDuration, refused);
        assertEquals(-1, refused.code);
        ApiResult card = tp.parse("{\"result\":0,\"info\":{\"status\":0,\"total\":1000,\"free\":400}}");
        card.device = dev;
        // total and free are read in KiB: capacity 1000 × 1024 = 1024000 bytes, used (1000 − 400)
        // × 1024 = 614400 bytes.
        handler.handleResponse(AbsApi.DEV_SDCARD_STATUS_QUERY, card);
        assertEquals(0, card.code);
        assertEquals(1024000, dev.sdCapacity);
        assertEquals(614400, dev.params.sdUsed);
        // The second argument's PARK marker is enough, even though the name itself has none.
        assertTrue(AllWinDeviceRouter.isParkOrTimeLapseFile("A.MP4", "VIDEO_F_PARK"));
    }
}
