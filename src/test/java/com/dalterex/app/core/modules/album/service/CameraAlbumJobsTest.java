package com.dalterex.app.core.modules.album.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.camera.remote.CameraAddress;
import lib.net.api.DeviceConnectInfo;
import lib.net.http.download.DownloadException;
import sdk.cam.base.net.config.NetConfig;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.core.modules.album.listener.FileDonwloadListener;
import com.dalterex.app.core.modules.album.service.download.CameraDownloadMgr;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stub.camera.NvtCameraStub;

/**
 * Camera album jobs against the NVT stand-in, through the album services the screens call: list by
 * type with thumbnails, delete, download (cancel, failure, local copy), the play URL and the GPS track.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NvtCameraStub stub;

    @After
    public void tearDown() {
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        if (cam != null && cam.curConnectedDevice != null) {
            cam.deviceDisconnect(cam.curConnectedDevice);
        }
        if (stub != null) {
            stub.stop();
        }
        System.clearProperty(CameraAddress.PROPERTY);
        AppTestSupport.shutDown();
    }

    private Device connect(File dir) throws Exception {
        stub = NvtCameraStub.start(0, 0, dir);
        System.setProperty(CameraAddress.PROPERTY, "127.0.0.1+" + (stub.httpPort() - 80));
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(stub.wifiName());
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        Device dev = cam.deviceDiscover(null);
        assertNotNull(dev);
        cam.deviceConnect(dev);
        assertTrue(dev.isConnected());
        return dev;
    }

    private static RemoteFile byName(List<RemoteFile> files, String name) {
        for (RemoteFile file : files) {
            if (file.name.equals(name)) {
                return file;
            }
        }
        throw new AssertionError(name);
    }

    @Test
    public void listsByTypeWithThumbnailsDeletesAndDownloads() throws Exception {
        File dir = tmp.newFolder();
        File movie = new File(dir, "MOVIE"), ro = new File(movie, "RO"), photo = new File(dir, "PHOTO");
        ro.mkdirs();
        photo.mkdirs();
        Files.write(new File(movie, "2024_01_02_100000_000.MP4").toPath(), new byte[3000]);
        Files.write(new File(movie, "2024_01_02_100100_000.MP4").toPath(), new byte[5000]);
        Files.write(new File(ro, "2024_01_02_100200_001.MP4").toPath(), new byte[3000]);
        Files.write(new File(photo, "2024_01_02_100300_000.JPG").toPath(), new byte[500]);
        new File(dir, "GPSdata").mkdirs();
        Files.write(new File(dir, "GPSdata/2024_01_02_100100_000.txt").toPath(), ("2024/01/02 10:01:00 N:22.500000"
                + " E:113.900000 30 km/h x:0.980 y:0.000 z:0.100 A:10 H:90 -\n").getBytes(StandardCharsets.UTF_8));
        Device dev = connect(dir);
        AlbumService album = DalterexSDK.getModule(AlbumService.class);
        RemoteResService rrs = album.remoteResService;

        // the album's refresh: playback mode, then the list, sorted into the tabs' lists
        assertTrue(rrs.refreshCameraFileListAndChangModeToPlayback(true));
        assertEquals(2, stub.workMode());
        List<RemoteFile> videos = rrs.getRecyclerVideoList();
        assertEquals(2, videos.size());
        assertEquals(1, rrs.getEventFileList().size());
        assertEquals(1, rrs.getEventFileList().get(0).mediaType);
        assertEquals(1, rrs.getWarnFileList().get(0).makeType);
        // the thumbnails are fetched in the background (cmd 4001)
        for (int i = 0; i < 100 && !videos.get(0).isThumbnailExists(); i++) {
            Thread.sleep(100);
        }
        assertTrue(videos.get(0).isThumbnailExists());

        // delete: gone from the camera and from the list
        RemoteFile locked = rrs.getWarnFileList().get(0);
        assertTrue(rrs.deleteFile(new ArrayList<>(Collections.singletonList(locked)), false, null));
        assertFalse(new File(ro, "2024_01_02_100200_001.MP4").exists());
        assertTrue(rrs.getWarnFileList().isEmpty());

        // download as the download screen does, with progress; one is cancelled while waiting, and a
        // file gone from the camera fails
        final RemoteFile done = byName(videos, "2024_01_02_100100_000.MP4");
        RemoteFile gone = byName(videos, "2024_01_02_100000_000.MP4");
        final RemoteFile jpg = rrs.getEventFileList().get(0);
        Files.delete(new File(movie, gone.name).toPath());
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final CameraDownloadMgr mgr = album.cameraDownloadMgr;
        mgr.registerFileDonwloadListener(new FileDonwloadListener() {
            public void onStart(RemoteFile f, long size) {
                if (f == done) {
                    mgr.cancelDownloadFile(jpg);
                }
            }
            public void onDownloadSize(RemoteFile f, long size) { events.add("size " + f.name); }
            public boolean isInterrupt(RemoteFile f) { return false; }
            public void onDownError(RemoteFile f, DownloadException ex) { events.add("error " + f.name); }
            public void onStopped(RemoteFile f) { events.add("stopped " + f.name); }
            public void onFinish(RemoteFile f) { events.add("finish " + f.name); }
        });
        mgr.downloadFile(Arrays.asList(done, jpg, gone), true, false);
        assertEquals(4, done.downStatus);
        assertEquals(5000, new File(done.downloadPath).length());
        // a downloaded file opens its local copy
        assertEquals(done.downloadPath, done.localFile.getLocalUrl());
        assertTrue(events.contains("size " + done.name));
        assertTrue(events.contains("finish " + done.name));
        assertEquals(3, jpg.downStatus);
        assertTrue(events.contains("stopped " + jpg.name));
        assertEquals(5, gone.downStatus);
        assertTrue(events.contains("error " + gone.name));

        // the player is handed the router's URL (W8: scheme, host, port), served with Range
        DeviceConnectInfo info = new DeviceConnectInfo();
        info.host = dev.ipAddrStr;
        info.port = NetConfig.HTTP_PORT;
        String url = DalterexSDK.getModule(CameraService.class).deviceRouter.getPlayBackFileUrl(info, done);
        assertEquals("http://" + dev.ipAddrStr + ":80" + done.remoteUrl, url);
        HttpURLConnection conn = (HttpURLConnection) new URL(CameraAddress.url(url)).openConnection();
        conn.setRequestProperty("Range", "bytes=1000-");
        assertEquals(206, conn.getResponseCode());
        assertEquals(4000, conn.getContentLength());
        conn.disconnect();
        // and its GPS track is fetched for the map
        RemoteVideo video = (RemoteVideo) done;
        VTrack track = VTrack.newVTrack(dev, video.remoteUrl, video.startTime, video.startTime + video.duration);
        track.delete();
        assertTrue(DalterexSDK.getModule(CameraService.class).deviceRouter.downloadTrack(dev, video, track));
        assertTrue(track.exist());
    }
}
