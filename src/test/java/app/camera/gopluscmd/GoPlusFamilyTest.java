/*
 * Tests the GoPlus path against the GPCamLib StandInCamera, plugged in over a temporary card, then
 * the message handler and the file mapping offline. The main test goes through connect, the
 * microphone, a recording start and stop, a refused start after the card is pulled, and the file
 * list. It ends with a multi-file download through FileDownloadActivity in which one file was
 * deleted from the card after listing. The offline test builds StatusMessage objects by hand to
 * feed ACK and NAK replies to GoPlusMessageHandler.
 */
package app.camera.gopluscmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.camera.gopluscmd.handler.GoPlusMessageHandler;
import app.camera.gopluscmd.handler.MenuCommandHandler;
import app.camera.gopluscmd.model.StatusMessage;
import app.camera.remote.CameraAddress;
import app.camera.remote.FamilyTestSupport;
import app.device.mode.RecordingState;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.FileDownloadActivity;

import generalplus.com.GPCamLib.MsgObj;
import generalplus.com.GPCamLib.StandInCamera;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;

/** GoPlus family (devApiType 7): detect, connect, a setting, recording, the file list and a download against the GPCamLib stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GoPlusFamilyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        StandInCamera.unplug();
        FamilyTestSupport.tearDown();
    }

    @Test
    public void detectsConnectsSetsRecordsAndListsFiles() throws Exception {
        // Four 100-byte files split by prefix below: MOVI to playback, LOCK to warn, PICT to
        // event.
        File dir = FamilyTestSupport.card(tmp.newFolder(), 100, "MOVI0001.avi", "MOVI0002.avi", "LOCK0003.avi", "PICT0004.jpg");
        StandInCamera camera = StandInCamera.plugIn(dir);
        // Set before detectAndConnect; as a system property it outlives this test.
        System.setProperty(CameraAddress.PROPERTY, "127.0.0.1+27100");
        Device dev = FamilyTestSupport.detectAndConnect("GPCVR_STUB", 7);
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        assertTrue(cam.deviceRouter instanceof GoPlusDeviceRouter);

        // the microphone: read from the status, then written
        assertEquals(1, dev.params.voiceMicrophone);
        // The param turns 0 only with the successful write, which also turns the camera's
        // microphone off.
        assertTrue(cam.cmdSender.setVoiceMicrophone(dev, false).isSuccess());
        assertFalse(camera.isMicOn());
        assertEquals(0, dev.params.voiceMicrophone);

        // Recording is off right after connect.
        assertFalse(dev.recordInfo.isStarted);
        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, true).isSuccess());
        assertTrue(camera.isRecording());
        assertTrue(dev.recordInfo.isStarted);
        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, false).isSuccess());
        assertFalse(dev.recordInfo.isStarted);
        // refused without a card: the state stays
        camera.removeCard();
        assertEquals(-1, cam.cmdSender.setMediaRecordStatus(dev, true).code);
        assertFalse(dev.recordInfo.isStarted);

        // The list still loads after removeCard, which blocked only the record start.
        assertTrue(cam.deviceRouter.handleDeviceRemoteFileList(dev).isSuccess());
        RemoteResService remote = DalterexSDK.getModule(AlbumService.class).remoteResService;
        assertEquals(2, remote.playbackFileList.size());
        assertEquals("LOCK0003.avi", remote.warnFileList.get(0).name);
        // select all, download: a video removed from the card after the list was read fails, the others come byte-equal
        Files.write(new File(dir, "MOVI0002.avi").toPath(), "second video".getBytes());
        Files.write(new File(dir, "PICT0004.jpg").toPath(), "the photo".getBytes());
        Files.delete(new File(dir, "MOVI0001.avi").toPath());
        RemoteFile gone = remote.playbackFileList.get(0), video = remote.playbackFileList.get(1), photo = remote.eventFileList.get(0);
        assertEquals("MOVI0001.avi", gone.name);
        // The download screen reads tmpDownFileList, so the list is refilled before the activity
        // is built.
        remote.tmpDownFileList.clear();
        remote.tmpDownFileList.addAll(Arrays.asList(gone, video, photo));
        // setup drives create, start and resume; the downloads then run until finished is set.
        FileDownloadActivity screen = Robolectric.buildActivity(FileDownloadActivity.class).setup().get();
        AppTestSupport.waitFor(() -> screen.finished);
        // MOVI0002 and PICT0004 succeed and the deleted MOVI0001 fails, giving 2 of 3.
        assertEquals("Downloaded 2/3", screen.statisInfo.getText().toString());
        // Rows are keyed by remoteUrl, and the failed row's status text is polled until it shows.
        AppTestSupport.waitFor(() -> "Download failed".equals(screen.viewHolderMap.get(gone.remoteUrl).statusView.getText().toString()));
        assertArrayEquals("second video".getBytes(), Files.readAllBytes(new File(video.getDownloadDestPath()).toPath()));
        assertArrayEquals("the photo".getBytes(), Files.readAllBytes(new File(photo.getDownloadDestPath()).toPath()));
    }

    @Test
    public void answersAreReadIntoTheDevice() {
        Device dev = new Device();
        // The stream URL checked below is built from this address.
        dev.ipAddrStr = "10.0.0.1";
        GoPlusMessageHandler handler = new GoPlusMessageHandler();
        // a status: recording, microphone off, HTTP stream
        byte[] status = new byte[24];
        // The array is all zero apart from byte 1; the asserts below show what the handler takes
        // from it.
        status[1] = 1;
        // A static flag, set before the status is handled and not reset in this test.
        RecordingState.isCheckRecStatus = true;
        // ACK with index 7, mode 0 and command 1; the first argument is null here.
        handler.handleResponse(null, message(dev, 7, MenuCommandHandler.TYPE_ACK, 0, 1, status));
        assertTrue(dev.recordInfo.isStarted);
        assertEquals(0, dev.params.voiceMicrophone);
        assertEquals("http://10.0.0.1:8080/?action=stream", dev.streamLiveUrl);
        // a refused menu command keeps nothing, an acknowledged one its value
        handler.handleResponse(null, message(dev, 8, MenuCommandHandler.TYPE_NAK, 4, 1, new byte[]{5}));
        assertEquals(0, handler.cmdHelper.menuHandler.values.size());
        // values is keyed by the message's CMDIndex, so the ACK with index 9 is stored under 9
        // with its one data byte.
        handler.handleResponse(null, message(dev, 9, MenuCommandHandler.TYPE_ACK, 4, 0, new byte[]{5}));
        assertArrayEquals(new byte[]{5}, handler.cmdHelper.menuHandler.values.get(9));

        // Index 3 is kept as photo.index, and this .jpg entry comes back as a RemoteImage.
        RemoteFile photo = GoPlusDeviceRouter.toRemoteFile(3, "PICT0004.jpg", 500, new byte[]{24, 1, 2, 10, 0, 0});
        assertTrue(photo instanceof RemoteImage);
        assertEquals(3, photo.index);
        Calendar time = Calendar.getInstance();
        // clear zeroes every field, milliseconds included, so the expected time has nothing left
        // over from the current time.
        time.clear();
        time.set(2024, 0, 2, 10, 0, 0);
        assertEquals(time.getTimeInMillis(), photo.createTime);
    }

    /**
     * Builds a StatusMessage around a MsgObj with the given index, type, mode and command id, sets
     * i32DataSize from the array length and carries the Device in data.
     */
    private static StatusMessage message(Device dev, int index, int type, int mode, int cmdId, byte[] data) {
        StatusMessage msg = new StatusMessage();
        MsgObj obj = msg.msgObj = new MsgObj();
        obj.i32CMDIndex = index;
        obj.i32Type = type;
        obj.i32Mode = mode;
        obj.i32CMDID = cmdId;
        obj.i32DataSize = data.length;
        obj.pbyData = data;
        msg.data = dev;
        return msg;
    }
}
