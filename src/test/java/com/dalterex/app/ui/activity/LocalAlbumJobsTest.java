/*
 * Robolectric tests of the phone album: the album list grouped under day headers, two photo
 * pagers, the front and rear pair player, and the local video player with its controller, map and
 * data overlay. photo() and video() write files under StorageMgr's user folders, and
 * AlbumService's loadLocalFiles must run after them for the album screens to list them.
 * SpeedMediaPlayer is a shadow that the last test installs, so the playback speed the controller
 * sets can be read back. After each test the current overlay template is cleared and
 * AppTestSupport.shutDown runs.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.widget.SeekBar;
import android.widget.TextView;

import app.geo.convert.PositionUtil;
import app.media.file.MediaFileHelper;
import app.ui.dialog.DefaultDialog;
import lib.core.app.module.osd.tpl.TplManager;
import map.api.MapApi;
import player.base.PlayerState;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.R;
import com.dalterex.app.ui.widget.photoviewer.PhotoView;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.fw.gpstpl.DadaTplViewLayout;
import com.dalterex.app.ui.fw.gpstpl.widget.CarGroupWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.LaneLineWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.SpeedWidget;
import com.dalterex.app.ui.handler.album.local.LocalAlbumListLayout;
import com.dalterex.app.ui.widget.player.PlayViewLayout;
import com.dalterex.app.ui.widget.player.PlayViewPipLayout;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Phone album jobs: the album tabs by day, the photo viewers, and the local video player with its
 * controls, GPS map and data overlay.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalAlbumJobsTest {

    /** Robolectric's MediaPlayer keeps no playback speed; this one does. */
    @Implements(MediaPlayer.class)
    public static class SpeedMediaPlayer extends ShadowMediaPlayer {
        /**
         * Starts at speed 1, so a read before any set still returns normal speed.
         */
        PlaybackParams params = new PlaybackParams().setSpeed(1f);

        @Implementation
        protected PlaybackParams getPlaybackParams() {
            return params;
        }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) {
            // Stores the object it is given; getPlaybackParams returns that same object until the
            // next set.
            this.params = params;
        }
    }

    @After
    public void tearDown() {
        // TplManager.getInstance() state outlives the test, so the current template is cleared
        // before shutdown.
        TplManager.getInstance().setCurrentTpl(null);
        AppTestSupport.shutDown();
    }

    private static String photo(String name) throws Exception {
        File file = new File(StorageMgr.USER_IMG_PATH, name);
        // Creates the user image folder when the first photo is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 64×36 JPEG, so the viewers have an image they can decode.
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getAbsolutePath();
    }

    private static String video(String name) throws Exception {
        File file = new File(StorageMgr.USER_VIDEO_PATH, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 1024 zero bytes: enough for the file to exist and be listed, not playable content;
            // the last test registers media info with ShadowMediaPlayer for its file.
            out.write(new byte[1024]);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void photoViewerTitlesPagesAndDeletes() throws Exception {
        String[] paths = {photo("a.jpg"), photo("b.jpg"), photo("c.jpg")};
        // img_pos 2 picks the third path, so the title reads name(position + 1/count), that is,
        // c.jpg(3/3).
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalImagePagerActivity.class)
                .putExtra("imgs_extr", paths).putExtra("img_pos", 2);
        LocalImagePagerActivity activity = Robolectric.buildActivity(LocalImagePagerActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_album_title);
        assertEquals("c.jpg(3/3)", title.getText().toString());
        // its own title bar only, its dark portrait title over the screen's light page, not a black one
        assertNull(activity.getSupportActionBar());
        // The pager has no background of its own, so the page behind it shows through.
        assertNull(activity.pager.getBackground());
        // the older pager (nothing opens it) titles the same way
        ImagesPagerActivity old = Robolectric.buildActivity(ImagesPagerActivity.class, intent).setup().get();
        assertEquals("c.jpg(3/3)", ((TextView) old.findViewById(R.id.tv_album_title)).getText().toString());
        // Moving to page 0 retitles the screen to a.jpg(1/3).
        activity.pager.setCurrentItem(0);
        assertEquals("a.jpg(1/3)", title.getText().toString());

        // a double tap zooms the photo in, and the pager stops paging while it is zoomed
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The PhotoView of the current page is kept in currentPhotoView's tag.
        PhotoView photo = (PhotoView) activity.currentPhotoView.getTag();
        // At 0, 60, 120 and 180 ms, t % 120 == 0 gives DOWN at 0 and 120 and UP at 60 and 180: two
        // taps 120 ms apart, which makes a double tap.
        for (long t : new long[]{0, 60, 120, 180}) {
            photo.dispatchTouchEvent(MotionEvent.obtain(0, t, t % 120 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, 10, 10, 0));
        }
        // The double tap zooms to 2×.
        assertEquals(2f, photo.zoom, 0.01f);
        assertFalse(activity.pager.scrollEnable);
        activity.onShareClick();
        // Share starts a chooser.
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Deletes the last image, c.jpg, and the current position moves to the new last image.
        activity.currentIndex = 2;
        activity.deleteImage(true, false);
        assertFalse(new File(paths[2]).exists());
        assertEquals(2, activity.filePaths.size());
        // After the deletion, b.jpg is at position 2 of 2.
        assertEquals("b.jpg(2/2)", title.getText().toString());

        // the older pager deletes through its dialog: the next image is titled, and with none left it closes
        intent.putExtra("imgs_extr", new String[]{photo("d.jpg"), photo("e.jpg")}).putExtra("img_pos", 0);
        old = Robolectric.buildActivity(ImagesPagerActivity.class, intent).setup().get();
        old.findViewById(R.id.file_delete_btn_lay).performClick();
        // The second button of the dialog found under needPermission_DLG confirms the deletion.
        DefaultDialog.getDialog("needPermission_DLG").contentView.findViewById(R.id.second_btn).performClick();
        // Deleting d.jpg leaves e.jpg as the only image, so it is titled 1/1.
        assertEquals("e.jpg(1/1)", ((TextView) old.findViewById(R.id.tv_album_title)).getText().toString());
        old.findViewById(R.id.file_delete_btn_lay).performClick();
        DefaultDialog.getDialog("needPermission_DLG").contentView.findViewById(R.id.second_btn).performClick();
        // Deleting the last image closes the activity.
        assertTrue(old.isFinishing());
    }

    @Test
    public void dualCameraPairPlaysBothFiles() throws Exception {
        // The front and rear files share one timestamp and differ only in the F and R suffix.
        String front = video("2023_1114_100000_001F.MP4");
        String rear = video("2023_1114_100000_001R.MP4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PipPlayerActivity.class)
                .putExtra("from", 4).putExtra("img_pos", 0);
        // Scans the user folders so the pair is known before the player reads its list.
        DalterexSDK.getModule(AlbumService.class).localResService.loadLocalFiles();
        PipPlayerActivity player = Robolectric.buildActivity(PipPlayerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        PlayViewPipLayout page = (PlayViewPipLayout) player.currentPhotoView;
        // The pair counts as one entry in the list.
        assertEquals(1, player.filePaths.size());
        java.util.Set<String> playing = new java.util.HashSet<>(java.util.Arrays.asList(page.player.url, page.secondPlayer.url));
        // Sets are compared because only the pair matters, not which player got which file.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(front, rear)), playing);
        // Snapshot path A ends in _A_snap.jpg.
        assertTrue(player.getSnapshotPathA().endsWith("_A_snap.jpg"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void albumListsByDayAndOpensTheViewers() throws Exception {
        // names the app writes: video_<yyyy-MMdd-HHmmss>_<duration>_<make>_<lock>_<rate>_<serial>
        String older = video("video_2023-1113-090000_60_O_O_N_12345.mp4");
        String newer = video("video_2023-1114-100000_30_E_U_B_23456.mp4");
        photo("img_2023-1114-100500_P_O_34567.jpg");
        // Parses the newer name: duration 30, and E, U and B come out as make type 7, status 1 and
        // code rate 1.
        VVideo parsed = new VVideo(new File(newer));
        assertTrue(MediaFileHelper.applyVideoNameInfo(parsed));
        assertEquals(30, parsed.getDuration());
        assertEquals(7, parsed.getMakeType());
        assertEquals(1, parsed.getStatus());
        assertEquals(1, parsed.getCodeRate());
        VImage image = new VImage(new File(StorageMgr.USER_IMG_PATH, "img_2023-1114-100500_P_O_34567.jpg"));
        assertTrue(MediaFileHelper.applyImageNameInfo(image));
        // The P in the photo name comes out as make type 3.
        assertEquals(3, image.getMakeType());
        // the older video has a GPS track: its player shows the map part
        File track = new File(StorageMgr.USER_TRACK_PATH, "video_2023-1113-090000_60_O_O_N_12345.txt");
        track.getParentFile().mkdirs();
        Files.write(track.toPath(), "2023/11/13 09:00:00 N:22.500000 E:113.900000 30 km/h - - - A:10 H:90 -\n"
                .getBytes(StandardCharsets.US_ASCII));
        // Runs after every file is written, so the scan sees both videos, the photo and the track.
        DalterexSDK.getModule(AlbumService.class).localResService.loadLocalFiles();

        LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class).setup().get();
        // The tab open at start is the video list.
        LocalAlbumListLayout videos = (LocalAlbumListLayout) album.listLayouts.get(album.currentTab);
        // two days, newest first: header, file, header, file
        assertEquals(4, videos.rows.size());
        assertEquals("2023-11-14", videos.rows.get(0));
        assertEquals(newer, videos.localFiles.get(0).getLocalUrl());
        assertEquals(older, videos.localFiles.get(1).getLocalUrl());

        // Row 3 is the older video. Its img_pos is 1, its place in localFiles, which has no
        // headers.
        videos.onRowClick(3);
        Intent started = shadowOf(album).getNextStartedActivity();
        assertEquals(LocalVideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("img_pos", -1));

        LocalVideoPlayerActivity player = Robolectric.buildActivity(LocalVideoPlayerActivity.class, started).setup().get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        TextView title = player.findViewById(R.id.tv_album_title);
        // The older video is second of two in the player's list.
        assertEquals(new File(older).getName() + "(2/2)", title.getText().toString());
        assertEquals(older, ((PlayViewLayout) player.currentPhotoView).playUrl);
        // The map is shown because the older video has a track file.
        assertEquals(android.view.View.VISIBLE, player.mapView.getVisibility());
        // in China the map is Baidu's: it centres on the track's WGS-84 point in its own kind, and
        // its own point sent back stays where it is
        double[] baidu = PositionUtil.convertCoordinate(22.5, 113.9, 0, 1);
        // The expected centre is the track's point passed through PositionUtil.convertCoordinate.
        MapApi map = player.mapView.mapController;
        assertEquals(baidu[0], map.getMapStatus().center.latitude, 1e-9);
        // Sends the map's own status back to it; the longitude must not move, so a point already
        // in the map's kind is not converted again.
        map.animateMapStatus(map.getMapStatus(), 1);
        assertEquals(baidu[1], map.getMapStatus().center.longitude, 1e-9);
        // snapshots go to the user image folder under the app's name pattern
        assertTrue(player.createSnapshotPath().matches(
                java.util.regex.Pattern.quote(StorageMgr.USER_IMG_PATH) + "\\d{4}-\\d{4}-\\d{6}[+-]\\d{4}_snap\\.jpg"));

        // Switches to the photo tab, which holds the one photo written above.
        album.selectTab(1);
        LocalAlbumListLayout photos = (LocalAlbumListLayout) album.listLayouts.get(1);
        assertEquals(1, photos.getFileCount());
        photos.onClick2(null);
        photos.initData();
        photos.onDelete();
        assertEquals(0, photos.getFileCount());
        // After the deletion the list is empty and the empty title is shown.
        assertEquals(android.view.View.VISIBLE, photos.emptyTitle.getVisibility());
    }

    @Test
    @Config(shadows = SpeedMediaPlayer.class)
    public void localVideoPlaysWithItsControlsTrackAndOverlay() throws Exception {
        String path = video("ride.MOV");
        // Robolectric media info for this path: 5000 ms long and no preparation delay, so playback
        // can start at once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 0));
        AppTestSupport.northTrack("ride");
        AppTestSupport.decodableVideo(path);
        // The file list is passed in the intent rather than found by a folder scan.
        ArrayList<VVideo> list = new ArrayList<>(List.of(new VVideo(new File(path))));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalVideoPlayerActivity.class)
                .putExtra("filelist", list).putExtra("img_pos", 0);
        ActivityController<LocalVideoPlayerActivity> screen = Robolectric.buildActivity(LocalVideoPlayerActivity.class, intent);
        LocalVideoPlayerActivity player = screen.setup().get();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        PlayViewLayout page = (PlayViewLayout) player.currentPhotoView;
        PlayerState engine = page.playerState;
        AppTestSupport.waitFor(engine::isPlaying);
        SimplePlayerControllerLayout controller = page.getController();
        DadaTplViewLayout tpl = page.findViewById(R.id.sport_tpl_layout);
        // The overlay shares the player's PlayerState, so it runs on the same clock.
        assertSame(engine, tpl.timeSynchronizer);
        assertEquals(android.view.View.VISIBLE, tpl.getVisibility());
        // the app's own template: its speed widget shows the track's speed
        SpeedWidget speed = (SpeedWidget) tpl.styleViews.get(2);
        assertEquals(tpl.dataSource.gpsPoints.get(0).speed, speed.speed, 0.01);
        // the video had no AR results: its AR file is written in the background, and the overlay loads it
        AppTestSupport.waitFor(() -> tpl.dataSource.arValid);
        // After arValid is set, more looper time lets the widgets take the data.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(((LaneLineWidget) tpl.styleViews.get(0)).dataReady);
        assertEquals(1, ((CarGroupWidget) tpl.styleViews.get(1)).cars.size());

        // the map's track and marker follow the player's clock
        assertSame(engine, player.mapView.playback);
        // Three seconds of looper time move the clock past 2500 ms of a 5000 ms video.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertTrue(engine.getCurrentPosition() >= 2500);
        assertEquals(3, player.mapView.drivenLine.googlePolyline.getPoints().size());
        // Latitudes are written as degrees plus minutes over sixty: 39 + 53/60 is about 39.8833.
        assertEquals(39 + 53 / 60.0, player.mapView.marker.googleMarker.getPosition().latitude, 1e-6);
        // paused and resumed, the screen plays the video again and the map follows the new start
        screen.pause().resume();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The engine is read again from the page, since the resumed screen is checked against the
        // one the page now holds.
        engine = page.playerState;
        AppTestSupport.waitFor(engine::isPlaying);
        assertSame(engine, player.mapView.playback);
        // After the resume the marker is back at 39 + 51/60, about 39.85, south of where it was at
        // about 2.5 s.
        assertEquals(39 + 51 / 60.0, player.mapView.marker.googleMarker.getPosition().latitude, 1e-6);

        // play/pause, seek, speed and fit mode from the controller
        controller.setControlsVisible(true);
        controller.findViewById(R.id.iv_pause_video).performClick();
        assertFalse(engine.isPlaying());
        controller.findViewById(R.id.iv_pause_video).performClick();
        assertTrue(engine.isPlaying());
        SeekBar bar = controller.progressBar;
        SeekBar.OnSeekBarChangeListener seek = shadowOf(bar).getOnSeekBarChangeListener();
        // Start and stop around setProgress act as a user drag, so the seek happens when tracking
        // stops.
        seek.onStartTrackingTouch(bar);
        // Progress counts MULTI units per millisecond, so 1000 ms is 1000 * MULTI, and the engine
        // should land within 50 ms of 1000.
        bar.setProgress(1000 * SimplePlayerControllerLayout.MULTI);
        seek.onStopTrackingTouch(bar);
        ShadowLooper.idleMainLooper();
        assertEquals(1000, engine.getCurrentPosition(), 50);
        controller.findViewById(R.id.tv_play_speed).performClick();
        // The fifth speed option sets 3× and the label shows speedLabels[4]; the speed can only be
        // read back through the SpeedMediaPlayer shadow.
        controller.speedAdapter.getView(4, null, controller.gridView).findViewById(R.id.tv_speed).performClick();
        assertEquals(3f, engine.getSpeed(), 0.01);
        assertEquals(controller.speedLabels[4], controller.speedText.getText().toString());
        controller.findViewById(R.id.tv_fit_screen_switch).performClick();
        // The fit switch sets the engine's fit mode to 8.
        assertEquals(8, engine.getFitMode());

        // snapshot under the user image folder, share, then delete
        page.textureView.setSurfaceTexture(new android.graphics.SurfaceTexture(0)); // no GPU here: give the view its texture
        player.findViewById(R.id.file_snapshot_btn_lay).performClick();
        // Waits for the background snapshot to finish.
        AppTestSupport.waitFor(() -> !player.isSnapshotting);
        // Exactly one file ending in _snap.jpg is in the user image folder.
        File[] snaps = new File(StorageMgr.USER_IMG_PATH).listFiles((d, n) -> n.endsWith("_snap.jpg"));
        assertEquals(1, snaps.length);
        player.findViewById(R.id.file_share_btn_lay).performClick();
        Intent share = shadowOf(player).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", share.getType());
        player.findViewById(R.id.file_delete_btn_lay).performClick();
        // The second button of the dialog found under DO_VIDEO_DLG confirms the deletion.
        DefaultDialog.getDialog("DO_VIDEO_DLG").contentView.findViewById(R.id.second_btn).performClick();
        assertFalse(new File(path).exists());
        // Deleting the only video removes the file and closes the player.
        assertTrue(player.isFinishing());
    }
}
