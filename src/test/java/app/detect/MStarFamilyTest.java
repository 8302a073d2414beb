/*
 * Runs the app against a local stub camera of device type 2. It checks connect, the live address,
 * settings including a switch, stopping and restarting recording, and the file list, and a second
 * test parses text replies and a file page with no network. The stub takes a port from the
 * argument 0, and the address property gets its HTTP port minus 80 as the offset. Replies in this
 * family are plain text lines: a status code, a word, then key=value lines.
 */
package app.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.camera.remote.CameraAddress;
import app.camera.remote.FamilyTestSupport;
import app.kit.client.core.camera.device.cam.mstar.list.FileListMerger;
import base.network.TransportLayer;
import lib.net.api.ApiResult;

import com.dalterex.app.core.modules.album.model.RemoteFile;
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
import java.util.List;

import stub.camera.MstarCameraStub;

/** MStar family (devApiType 2): detect, connect, the live address, a setting, recording and the file list against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MStarFamilyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private MstarCameraStub stub;

    @After
    public void tearDown() {
        if (stub != null) {
            stub.stop();
        }
        FamilyTestSupport.tearDown();
    }

    @Test
    public void detectsConnectsSetsRecordsAndListsFiles() throws Exception {
        File dir = FamilyTestSupport.card(tmp.newFolder(), 2000,
                "Normal/F/FILE240102-100000F.MOV", "Normal/F/FILE240102-100500F.MOV", "Photo/F/IMG240102-100100F.JPG");
        // Port argument 0; the actual HTTP port is read back on the next line.
        stub = MstarCameraStub.start(0, dir);
        System.setProperty(CameraAddress.PROPERTY, "127.0.0.1+" + (stub.httpPort() - 80));
        // Discovery must turn this SSID into devType 2.
        Device dev = FamilyTestSupport.detectAndConnect("CVR_M5_STUB", 2);
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        assertEquals("MSTAR-STUB-1.0", dev.version);
        assertEquals("G13", dev.model);

        assertTrue(cam.deviceRouter instanceof MStarDeviceRouter);
        // the preview plays the front camera's stream
        assertEquals("rtsp://" + dev.ipAddrStr + "/liveRTSP/av4", dev.getLiveUrl());
        // not recording on connect: the router starts it
        assertTrue(stub.isRecording());
        assertTrue(dev.recordInfo.isStarted);

        // setting read, written, and refused (a value the camera lacks puts the old one back)
        FamilyTestSupport.awaitSettingsLoad();
        cam.deviceRouter.settingRouter.loadingSettingCapability(dev);
        assertTrue(cam.deviceRouter.settingRouter.loadingSettingItems(dev).isSuccess());
        assertEquals(0, dev.params.recordFileDuration);
        assertTrue(cam.cmdSender.setVideoRecordFileDuration(dev, 2).isSuccess());
        // Index 2 is written as the menu text 3MIN rather than as a number.
        assertEquals("3MIN", stub.menu("VideoClipTime"));
        ApiResult refused = cam.cmdSender.setVideoRecordFileDuration(dev, 7);
        // The stub's REFUSED code comes back as is, and recordFileDuration stays at 2.
        assertEquals(MstarCameraStub.REFUSED, refused.code);
        assertEquals(2, dev.params.recordFileDuration);
        // a switch: the camera's ON is 1, and 0 goes as OFF
        assertEquals(1, dev.params.voiceMicrophone);
        assertTrue(cam.cmdSender.setVoiceMicrophone(dev, false).isSuccess());
        // false is sent to the camera as OFF.
        assertEquals("OFF", stub.menu("SoundRecord"));

        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, false).isSuccess());
        assertFalse(stub.isRecording());
        assertFalse(dev.recordInfo.isStarted);
        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, true).isSuccess());
        assertTrue(stub.isRecording());

        cam.deviceRouter.handleDeviceRemoteFileList(dev);
        List<RemoteFile> videos = DalterexSDK.getModule(AlbumService.class).remoteResService.playbackFileList;
        assertEquals(2, videos.size());
        // URLs keep the camera's /SD prefix, with the card's Normal/F folders under it.
        assertTrue(videos.get(0).remoteUrl.startsWith("/SD/Normal/F/FILE240102-"));
        assertEquals(1, DalterexSDK.getModule(AlbumService.class).remoteResService.eventFileList.size());
    }

    @Test
    public void repliesAreReadAsStatusValuesAndFilePages() {
        Device dev = new Device();
        dev.devApiType = 2;
        TransportLayer tp = new TransportLayer(dev, Device.CMD_TP);
        // Reply layout: the code on the first line, a word on the second, then key=value lines.
        ApiResult ok = tp.parse("0\nOK\nCamera.Menu.VideoClipTime=1MIN\n");
        assertEquals(0, ok.code);
        // Keys are stored in lower case, so the lookup must use camera.menu.videocliptime.
        assertEquals("1MIN", ((lib.net.api.JsonResponse) ok).values.get("camera.menu.videocliptime"));
        // A first line of 709 becomes code 709, whatever follows it.
        assertEquals(709, tp.parse("709\n?\n").code);

        ApiResult page = new ApiResult();
        page.body = "<DCIM><file><name>/SD/Event/F/A.MOV</name><size>12</size><time>2024-01-02 10:00:00</time></file>"
                + "<file><name>/SD/Parking/F/PARK_B.MOV</name><size>x</size><time>bad</time></file></DCIM>";
        // Three result slots with only the first filled. The null slots add no files, and 2 is
        // passed as the last argument.
        List<RemoteFile> files = FileListMerger.mergeResults(dev, new ApiResult[]{page, null, null}, 2);
        // Both files are kept, including the one whose size and time can't be parsed.
        assertEquals(2, files.size());
        // The merged order isn't assumed, so A.MOV is picked out by name.
        RemoteFile a = files.get(0).name.equals("A.MOV") ? files.get(0) : files.get(1);
        assertEquals(12, a.fileSize);
        // The file under Event gets makeType 1.
        assertEquals(1, a.makeType);
        // The parking file is recognised from its name alone.
        assertTrue(CommandUtil.isParkFile("PARK_B.MOV"));
    }
}
