package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.TextView;

import app.media.file.MediaFileHelper;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.handler.album.local.LocalAlbumListLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.dalterex.app.ui.widget.player.PlayViewLayout;
import com.dalterex.app.ui.widget.player.PlayViewPipLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/** Phone album jobs: the album tabs by day, the photo viewer and the local video player. */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumJobsTest {

    @After
    public void tearDown() {
        AppTestSupport.shutDown();
    }

    private static String photo(String name) throws Exception {
        File file = new File(StorageMgr.USER_IMG_PATH, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getAbsolutePath();
    }

    private static String video(String name) throws Exception {
        File file = new File(StorageMgr.USER_VIDEO_PATH, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[1024]);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void photoViewerTitlesPagesAndDeletes() throws Exception {
        String[] paths = {photo("a.jpg"), photo("b.jpg"), photo("c.jpg")};
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalImagePagerActivity.class)
                .putExtra("imgs_extr", paths).putExtra("img_pos", 2);
        LocalImagePagerActivity activity = Robolectric.buildActivity(LocalImagePagerActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_album_title);
        assertEquals("c.jpg(3/3)", title.getText().toString());
        activity.pager.setCurrentItem(0);
        assertEquals("a.jpg(1/3)", title.getText().toString());

        activity.currentIndex = 2;
        activity.deleteImage(true, false);
        assertFalse(new File(paths[2]).exists());
        assertEquals(2, activity.filePaths.size());
        assertEquals("b.jpg(2/2)", title.getText().toString());
    }

    @Test
    public void dualCameraPairPlaysBothFiles() throws Exception {
        String front = video("2023_1114_100000_001F.MP4");
        String rear = video("2023_1114_100000_001R.MP4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PipPlayerActivity.class)
                .putExtra("from", 4).putExtra("img_pos", 0);
        DalterexSDK.getModule(AlbumService.class).localResService.loadLocalFiles();
        PipPlayerActivity player = Robolectric.buildActivity(PipPlayerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        PlayViewPipLayout page = (PlayViewPipLayout) player.currentPhotoView;
        assertEquals(1, player.filePaths.size());
        java.util.Set<String> playing = new java.util.HashSet<>(java.util.Arrays.asList(page.player.url, page.secondPlayer.url));
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(front, rear)), playing);
        assertTrue(player.getSnapshotPathA().endsWith("_A_snap.jpg"));
    }

    @Test
    public void albumListsByDayAndOpensTheViewers() throws Exception {
        // names the app writes: video_<yyyy-MMdd-HHmmss>_<duration>_<make>_<lock>_<rate>_<serial>
        String older = video("video_2023-1113-090000_60_O_O_N_12345.mp4");
        String newer = video("video_2023-1114-100000_30_E_U_B_23456.mp4");
        photo("img_2023-1114-100500_P_O_34567.jpg");
        VVideo parsed = new VVideo(new File(newer));
        assertTrue(MediaFileHelper.applyVideoNameInfo(parsed));
        assertEquals(30, parsed.getDuration());
        assertEquals(7, parsed.getMakeType());
        assertEquals(1, parsed.getStatus());
        assertEquals(1, parsed.getCodeRate());
        VImage image = new VImage(new File(StorageMgr.USER_IMG_PATH, "img_2023-1114-100500_P_O_34567.jpg"));
        assertTrue(MediaFileHelper.applyImageNameInfo(image));
        assertEquals(3, image.getMakeType());
        // the older video has a GPS track: its player shows the map part
        File track = new File(StorageMgr.USER_TRACK_PATH, "video_2023-1113-090000_60_O_O_N_12345.txt");
        track.getParentFile().mkdirs();
        Files.write(track.toPath(), "2023/11/13 09:00:00 N:22.500000 E:113.900000 30 km/h - - - A:10 H:90 -\n"
                .getBytes(StandardCharsets.US_ASCII));
        DalterexSDK.getModule(AlbumService.class).localResService.loadLocalFiles();

        LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class).setup().get();
        LocalAlbumListLayout videos = (LocalAlbumListLayout) album.listLayouts.get(album.currentTab);
        // two days, newest first: header, file, header, file
        assertEquals(4, videos.rows.size());
        assertEquals("2023-11-14", videos.rows.get(0));
        assertEquals(newer, videos.localFiles.get(0).getLocalUrl());
        assertEquals(older, videos.localFiles.get(1).getLocalUrl());

        videos.onRowClick(3);
        Intent started = shadowOf(album).getNextStartedActivity();
        assertEquals(LocalVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("img_pos", -1));

        LocalVideoPlayerActivity player = Robolectric.buildActivity(LocalVideoPlayerActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        TextView title = player.findViewById(R.id.tv_album_title);
        assertEquals(new File(older).getName() + "(2/2)", title.getText().toString());
        assertEquals(older, ((PlayViewLayout) player.currentPhotoView).playUrl);
        assertEquals(android.view.View.VISIBLE, player.mapView.getVisibility());
        // snapshots go to the user image folder under the app's name pattern
        assertTrue(player.createSnapshotPath().matches(
                java.util.regex.Pattern.quote(StorageMgr.USER_IMG_PATH) + "\\d{4}-\\d{4}-\\d{6}[+-]\\d{4}_snap\\.jpg"));

        album.selectTab(1);
        LocalAlbumListLayout photos = (LocalAlbumListLayout) album.listLayouts.get(1);
        assertEquals(1, photos.getFileCount());
        photos.onClick2(null);
        photos.initData();
        photos.onDelete();
        assertEquals(0, photos.getFileCount());
        assertEquals(android.view.View.VISIBLE, photos.emptyTitle.getVisibility());
    }
}
