package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import app.camera.remote.CameraAddress;
import app.ui.dialog.DefaultDialog;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumListLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stub.camera.NvtCameraStub;

/**
 * The camera album opened as the preview opens it, against the NVT stand-in: the video tab lists
 * the camera's videos, downloading the selection shows the x/n counter, files open in the remote
 * viewers, and a confirmed delete removes the selection from the camera.
 * (Enable by renaming to .java once RemoteAlbumListLayout and the viewers it opens compile.)
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumActivityTest {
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

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listsDownloadsOpensAndDeletes() throws Exception {
        File dir = tmp.newFolder();
        File movie = new File(dir, "MOVIE");
        movie.mkdirs();
        Files.write(new File(movie, "2024_01_02_100000_000.MP4").toPath(), new byte[3000]);
        Files.write(new File(movie, "2024_01_02_100100_000.MP4").toPath(), new byte[5000]);
        new File(dir, "PHOTO").mkdirs();
        Files.write(new File(dir, "PHOTO/2024_01_02_100300_000.JPG").toPath(), new byte[500]);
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

        CameraAlbumActivity album = Robolectric.buildActivity(CameraAlbumActivity.class,
                new Intent(context, CameraAlbumActivity.class).putExtra("index_tab", 0)).setup().get();
        RemoteAlbumListLayout videos = (RemoteAlbumListLayout) album.listLayouts.get(0);
        await(() -> videos.getFileCount() == 2);

        videos.onClick2(null);
        videos.initData();
        videos.downloadSelected();
        Intent next = shadowOf(album).getNextStartedActivity();
        assertEquals(FileDownloadActivity.class.getName(), next.getComponent().getClassName());
        FileDownloadActivity download = Robolectric.buildActivity(FileDownloadActivity.class, next).setup().get();
        await(() -> download.finished);
        assertEquals("Downloaded 2/2", download.statisInfo.getText().toString());

        // a photo opens in the remote image viewer, a video in the remote player
        album.selectTab(1);
        RemoteAlbumListLayout photos = (RemoteAlbumListLayout) album.listLayouts.get(1);
        await(() -> photos.getFileCount() == 1);
        photos.openFile(photos.remoteFiles.get(0), 0);
        assertEquals(RemoteImagePagerActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        videos.openFile(videos.remoteFiles.get(1), 1);
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(RemoteVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("img_pos", -1));

        // select and delete: confirmed, the files are gone from the camera and the grid
        videos.onClick2(null);
        videos.initData();
        videos.confirmDelete();
        DefaultDialog.getDialog("delete_File_DLG").contentView.findViewById(R.id.second_btn).performClick();
        await(() -> videos.getFileCount() == 0);
        assertEquals(0, movie.list().length);
    }
}
