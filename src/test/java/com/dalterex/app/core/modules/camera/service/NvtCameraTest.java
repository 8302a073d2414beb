/*
 * Covers CameraService against the NvtCameraStub from NvtTestBase: discovery, connection, pinning
 * and deleting devices, and single commands sent through cmdSender and deviceRouter. Every test
 * except discovery starts from connect(). Each then checks the stub's own state, the fields the
 * app writes into the Device and the event ids collected from the bus.
 */
package com.dalterex.app.core.modules.camera.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.core.modules.camera.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Detect, connect and command an NVT camera: CameraService against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NvtCameraTest extends NvtTestBase {

    @Test
    public void detectsTheCameraOnItsWifiAndSavesIt() {
        Device dev = cam.deviceDiscover(null);
        assertNotNull(dev);
        assertEquals(1, dev.devType);
        assertEquals("NVT_STUB", dev.ssid);
        assertEquals("127.0.0.1", dev.ipAddrStr);
        // 13333 is the stub's push port 3333 moved by the 10000 offset.
        assertEquals(13333, dev.mailSocketPort);
        // Discovery alone is enough to save the device as the last connected one.
        assertEquals(dev.id, cam.getLastConnectedDev().id);
        assertTrue(events.contains(264705));
    }

    @Test
    public void connectsWithBaseInfoDateSdCamerasRecordAndPreviewUrl() {
        Device dev = connect();
        assertEquals(0, dev.uCode);
        assertTrue(dev.isConnected());
        assertEquals("STUB", dev.model);
        assertTrue(events.contains(263425));
        assertTrue(CameraService.supportCmdSet.contains("3016"));
        // 32L << 30 is 34359738368 bytes, which is 32 GiB.
        assertEquals(32L << 30, dev.sdCapacity);
        // Connecting sets the stub's clock, so only the format of its time is checked, not a
        // value.
        assertTrue(stub.dateTime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals(0, dev.status.sdcardState);
        assertEquals(3, dev.params.camNumOptions.length);
        assertTrue(stub.isRecording());
        assertTrue(dev.recordInfo.isStarted);
        assertEquals("rtsp://127.0.0.1/xxxx.mov", cam.deviceRouter.queryPreviewUrl(dev));
    }

    @Test
    public void pinsAndDeletesDevices() {
        Device dev = connect();
        // The second device goes into both the DAO and the in-memory list, the two places the
        // final checks expect to be empty.
        Device other = new Device();
        other.devType = 1;
        other.ssid = "NVT_OTHER";
        cam.devDao.save(other);
        cam.deviceList.add(other);
        cam.setDeviceStick(other);
        // Pinning other makes it the stick device, while dev keeps weight 0.
        assertSame(other, cam.getStickDevice());
        assertEquals(0, dev.weight);
        cam.deviceDelete(other);
        // Once the pinned device is deleted, getStickDevice falls back to dev.
        assertSame(dev, cam.getStickDevice());
        cam.deviceDelete(dev);
        // Deleting the connected device also disconnects it.
        assertFalse(dev.isConnected());
        assertTrue(events.contains(263426));
        assertTrue(cam.getDeviceList().isEmpty());
        assertTrue(cam.devDao.getDevicesOrderByAccessDate().isEmpty());
    }

    @Test
    public void switchesWorkMode() {
        Device dev = connect();
        assertTrue(cam.swithchWorkMode(dev, CameraService.CAMERA_PHOTO_MODE));
        // The stub keeps work mode 0 for photo mode and 1 for movie mode.
        assertEquals(0, stub.workMode());
        assertEquals(CameraService.CAMERA_PHOTO_MODE, cam.curWorkMode);
        assertTrue(events.contains(265489));
        assertTrue(cam.swithchWorkMode(dev, CameraService.CAMERA_MOVIE_MODE));
        assertEquals(1, stub.workMode());
    }

    @Test
    public void stopsAndStartsRecording() {
        Device dev = connect();
        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, false).isSuccess());
        assertFalse(stub.isRecording());
        // The query reads the stub's state back into dev.recordInfo.
        cam.cmdSender.getMediaRecordStatus(dev);
        assertFalse(dev.recordInfo.isStarted);
        assertTrue(cam.cmdSender.setMediaRecordStatus(dev, true).isSuccess());
        assertTrue(stub.isRecording());
        assertTrue(dev.recordInfo.isStarted);
    }

    @Test
    public void takesAPhoto() {
        Device dev = connect();
        assertTrue(cam.takePhoto(dev).isSuccess());
        assertEquals(1, new File(stub.dir(), "PHOTO").list().length);
    }

    @Test
    public void switchesCamera() {
        Device dev = connect();
        assertEquals(0, cam.switchCamera(dev));
        assertEquals(1, stub.currentCamera());
    }

    @Test
    public void queriesMicGpsBatteryAndSdState() {
        Device dev = connect();
        assertTrue(cam.cmdSender.setVoiceMicrophone(dev, true).isSuccess());
        // The value is reset first, so the 1 checked below can only come from the query.
        dev.params.voiceMicrophone = -1;
        cam.deviceRouter.queryMicStatus(dev);
        assertEquals(1, dev.params.voiceMicrophone);
        // Before any GPS query the value is -999; once the GPS unit is unplugged, the query gives
        // -99.
        assertEquals(-999, dev.status.gpsStatus);
        stub.setGpsPlugged(false);
        cam.cmdSender.gpsPresentQuery(dev);
        assertEquals(-99, dev.status.gpsStatus);
        assertEquals(100, dev.status.batteryCapactiy);
        // An SD state of 0 on the stub is read back as sdcardState 2.
        stub.setSdState(0);
        cam.cmdSender.sdcardPresentQuery(dev);
        assertEquals(2, dev.status.sdcardState);
    }

    @Test
    public void formatsTheSdCard() {
        Device dev = connect();
        assertTrue(cam.cmdSender.setDeviceSdcardFormat(dev, 0).isSuccess());
        assertEquals(1, stub.formatCount());
        assertTrue(events.contains(263169));
    }

    @Test
    public void restoresFactorySettings() {
        Device dev = connect();
        assertTrue(cam.cmdSender.setVoiceMicrophone(dev, true).isSuccess());
        // Turning the microphone on sets stub setting 2007 to "1", and the factory reset puts it
        // back to "0".
        assertEquals("1", stub.settings().get(2007));
        assertTrue(cam.deviceRouter.restoreFactorySettings(dev).isSuccess());
        assertEquals("0", stub.settings().get(2007));
    }

    @Test
    public void firmwareGoesToTheUploadUrlTheCameraNames() {
        Device dev = connect();
        // Port 10080 is HTTP port 80 moved by the 10000 offset.
        assertEquals("http://127.0.0.1:10080/FW96655A.bin", cam.deviceRouter.getUploadUrl(dev, 0));
    }
}
