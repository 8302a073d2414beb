/*
 * Exercises the Nello family end to end against NelloCameraStub, a local socket and HTTP server
 * that reads a temporary card folder. It also unit-tests the file-list parser and NelloMgr's
 * packet reassembly. The first test detects and connects as devApiType 5, and checks the identity,
 * the clock and the recording state. It then reads, writes and rejects a speaker setting, stops
 * recording, lists the files and deletes one. The second test starts no server: it feeds JSON and
 * raw bytes in directly.
 */
package app.nello;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.camera.api.device.link.handler.DefaultLinkHandler;
import app.camera.remote.CameraAddress;
import app.camera.remote.FamilyTestSupport;
import app.nello.cmd.NelloCmd;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stub.camera.NelloCameraStub;

/** Nello family (devApiType 5): detect, connect, a setting, recording and the file list against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NelloFamilyTest {
    private static final int OFFSET = 26100;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NelloCameraStub stub;

    @After
    public void tearDown() {
        FamilyTestSupport.tearDown();
        // Stays null in the second test, which never starts a stub, and when the first test fails
        // before the stub is up.
        if (stub != null) {
            stub.stop();
        }
    }

    @Test
    public void detectsConnectsSetsRecordsAndListsFiles() throws Exception {
        // The card holds one video and one photo, which the lists below expect as one playback
        // entry and one event entry.
        File dir = FamilyTestSupport.card(tmp.newFolder(), 2000, "video/20240102_100000.MP4", "photo/20240102_100100.JPG");
        File video = new File(dir, "video/20240102_100000.MP4");
        stub = NelloCameraStub.start(NelloMgr.SOCKET_PORT + OFFSET, 80 + OFFSET, dir);
        System.setProperty(CameraAddress.PROPERTY, "127.0.0.1+" + OFFSET);
        // The name and devApiType 5 pick the Nello family. The router type asserted next confirms
        // that this family was chosen.
        Device dev = FamilyTestSupport.detectAndConnect("Nello_STUB", 5);
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        assertTrue(cam.deviceRouter instanceof NelloDeviceRouter);
        assertEquals("001122334455", NelloMgr.getInstance().uid);
        assertEquals("NELLO-STUB-1.0", dev.version);
        // The stub's clock must hold a full yyyy-MM-dd HH:mm:ss timestamp, which shows the app
        // sent its time during the connect.
        assertTrue(stub.clock().matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
        // not recording on connect: the router starts it
        assertTrue(stub.isRecording());

        // setting read, written, and refused (a value the camera lacks puts the old one back)
        FamilyTestSupport.awaitSettingsLoad();
        // The capability is loaded before the items, and the items then fill dev.params.
        cam.deviceRouter.settingRouter.loadingSettingCapability(dev);
        assertTrue(cam.deviceRouter.settingRouter.loadingSettingItems(dev).isSuccess());
        assertEquals(1, dev.params.voiceSpeaker);
        assertTrue(cam.cmdSender.setVoiceSpeakerLevel(dev, 2).isSuccess());
        // Level 2 arrives at the stub as "12", so what goes over the wire is not the bare level.
        assertEquals("12", stub.value("speaker"));
        // Level 9 is answered with the stub's REFUSED code, and dev.params keeps 2, the last
        // accepted level.
        assertEquals(NelloCameraStub.REFUSED, cam.cmdSender.setVoiceSpeakerLevel(dev, 9).code);
        assertEquals(2, dev.params.voiceSpeaker);

        // Stopping must change both the stub's state and the app's recordInfo.
        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, false).isSuccess());
        assertFalse(stub.isRecording());
        assertFalse(dev.recordInfo.isStarted);

        // Only the video enters playbackFileList, as its card path with a leading slash. The
        // deletion is then checked on disk.
        cam.deviceRouter.handleDeviceRemoteFileList(dev);
        RemoteResService res = DalterexSDK.getModule(AlbumService.class).remoteResService;
        assertEquals(1, res.playbackFileList.size());
        assertEquals("/video/20240102_100000.MP4", res.playbackFileList.get(0).remoteUrl);
        assertEquals(1, res.eventFileList.size());
        assertTrue(cam.deviceRouter.deleteRemoteFile(dev, res.playbackFileList.get(0)));
        assertFalse(video.exists());
    }

    @Test
    public void repliesAndPacketsAreRead() throws Exception {
        // Three entries: a complete video, one with only a name, and one with a relative path and
        // an unparsable time.
        List<RemoteFile> files = NelloDeviceRouter.parseFileList(new JSONArray("[{\"name\":\"a.MP4\",\"path\":\"/video/a.MP4\","
                + "\"size\":12,\"time\":\"2024-01-02 10:00:00\",\"duration\":60},{\"name\":\"x\"},"
                + "{\"path\":\"photo/b.JPG\",\"time\":\"bad\"}]"));
        // The name-only entry is dropped, leaving two. The relative path photo/b.JPG gains a
        // leading slash, and the bad time gives createTime 0.
        assertEquals(2, files.size());
        assertEquals(60, ((RemoteVideo) files.get(0)).duration);
        assertEquals("/photo/b.JPG", files.get(1).remoteUrl);
        assertEquals(0, files.get(1).createTime);

        // a device-info answer arriving in two pieces
        Device dev = new Device();
        dev.devApiType = 5;
        NelloMgr mgr = new NelloMgr();
        mgr.device = dev;
        mgr.protocol = new DefaultLinkHandler();
        // An outstanding command with id 1 is set before any reply arrives, and the reply is
        // expected to end up in mgr.response.
        mgr.currentCmd = NelloCmd.create(1);
        NelloCmd answer = NelloCmd.create(1);
        answer.data = new byte[14];
        // Bytes 8 to 13 of the 14-byte payload carry the six UID bytes, which mgr.uid must show as
        // 001122334455.
        System.arraycopy(NelloCameraStub.UID, 0, answer.data, 8, 6);
        byte[] packet = answer.toBytes();
        // The first 10 bytes cannot complete the packet, so nothing may be taken from them until
        // the rest arrives.
        mgr.onBytesReceived(Arrays.copyOf(packet, 10), 10);
        mgr.onBytesReceived(Arrays.copyOfRange(packet, 10, packet.length), packet.length - 10);
        assertEquals("001122334455", mgr.uid);
        assertEquals(1, mgr.response.cmdId);
        // stray bytes before a packet are skipped
        mgr.uid = null;
        byte[] stray = new byte[packet.length + 3];
        System.arraycopy(packet, 0, stray, 3, packet.length);
        // Three zero bytes come before the same packet, and the parser must skip them and still
        // set uid.
        mgr.onBytesReceived(stray, stray.length);
        assertEquals("001122334455", mgr.uid);
    }
}
