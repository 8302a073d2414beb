/*
 * Exercises the camera album screens over an NVT camera stub that serves a temporary card
 * directory. Each test writes the card files, starts the stub on its own port offset, detects and
 * connects the camera, and then drives the album tabs, the download and copy screens, the players
 * and the remote image viewer. Background work is awaited by polling and by idling the main
 * looper. The stub's delay and refuse switches produce the slow, failing and refused cases.
 * tearDown clears the setting table, tears down the connection and stops the stub, because each
 * test starts its own.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import app.camera.remote.FamilyTestSupport;
import app.camera.settings.SettingTableFactory;
import app.ui.dialog.DefaultDialog;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumListLayout;
import com.dalterex.app.ui.widget.player.PlayViewLayout;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stub.camera.NvtCameraStub;

/**
 * The camera album opened from the live preview's album button, against the NVT stand-in: the
 * tabs list the camera's files, scrolling to the end asks for more, the download screen shows
 * progress, a cancelled and a failed row and the x/n counter, the players get the local copy or
 * the camera's URL (with its GPS track), and the remote photo viewer downloads, shares and deletes; a video
 * of the camera's internal memory is copied onto its card.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumActivityTest {
    /**
     * The date parts of these names decide the day headers: GONE, DONE and PHOTO share one day and
     * CANCEL has another, which gives the videos tab two sections.
     */
    private static final String GONE = "2024_01_02_100000_000.MP4", DONE = "2024_01_02_100100_000.MP4",
            CANCEL = "2024_01_03_100200_000.MP4", PHOTO = "2024_01_02_100300_000.JPG", INTERNAL = "2024_01_04_100400_000.MP4";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Started per test by connect, and still null if a test fails before that, which tearDown
     * checks.
     */
    private NvtCameraStub stub;
    private File dir;
    private Device dev;

    @After
    public void tearDown() {
        DalterexSDK.settingTable = null;
        FamilyTestSupport.tearDown();
        if (stub != null) {
            stub.stop();
        }
    }

    /** A card with three videos (one with a GPS track) and a photo; the phone joined and connected. */
    private CameraService connect(int offset) throws Exception {
        // Each entry becomes a file of the size the test later expects from downloads and copies,
        // 5000 bytes.
        dir = FamilyTestSupport.card(tmp.newFolder(), 5000, "MOVIE/" + GONE, "MOVIE/" + DONE, "MOVIE/" + CANCEL,
                "PHOTO/" + PHOTO);
        new File(dir, "GPSdata").mkdirs();
        // The GPS file carries CANCEL's name, so that video has a track to fetch when it plays
        // from the camera.
        Files.write(new File(dir, "GPSdata/2024_01_03_100200_000.txt").toPath(), ("2024/01/03 10:02:00 N:22.500000"
                + " E:113.900000 30 km/h x:0.980 y:0.000 z:0.100 A:10 H:90 -\n").getBytes(StandardCharsets.UTF_8));
        // The offset moves the stub's ports, so the two tests use 23000 and 23100 to keep apart.
        stub = AppTestSupport.nvtStandIn(offset, dir);
        dev = FamilyTestSupport.detectAndConnect(1);
        return DalterexSDK.getModule(CameraService.class);
    }

    /**
     * Looks a file up by name in the tab's list and throws an AssertionError naming it when it is
     * missing.
     */
    private static RemoteFile byName(RemoteAlbumListLayout tab, String name) {
        for (RemoteFile file : tab.remoteFiles) {
            if (file.name.equals(name)) {
                return file;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Rows are keyed by remote URL, so a file with no row gives a NullPointerException here rather
     * than a status.
     */
    private static String rowStatus(FileDownloadActivity screen, RemoteFile file) {
        return screen.viewHolderMap.get(file.remoteUrl).statusView.getText().toString();
    }

    @Test
    public void fromThePreviewListsPagesDownloadsPlaysAndDeletes() throws Exception {
        CameraService cam = connect(23000);
        // The setting table and the stick device are set before the preview is built.
        DalterexSDK.settingTable = SettingTableFactory.getInstance().getTable(dev);
        cam.setDeviceStick(dev);
        CameraPreviewActivity preview = Robolectric.buildActivity(CameraPreviewActivity.class).setup().get();
        AppTestSupport.waitFor(() -> preview.isIdle);
        // The album is started asynchronously, so the test polls for a started activity before
        // taking it.
        preview.onActionGotoAlbum(null);
        AppTestSupport.waitFor(() -> shadowOf(preview).peekNextStartedActivity() != null);
        Intent open = shadowOf(preview).getNextStartedActivity();
        assertEquals(CameraAlbumActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("index_tab", -1));
        CameraAlbumActivity album = Robolectric.buildActivity(CameraAlbumActivity.class, open).setup().get();
        // currentTab is tab 0, the one index_tab asked for, which lists the three videos.
        RemoteAlbumListLayout videos = (RemoteAlbumListLayout) album.listLayouts.get(album.currentTab);
        AppTestSupport.waitFor(() -> videos.getFileCount() == 3);
        assertEquals(2, videos.dateSections.size()); // under two day headers
        // each day's header row and last row are as tall as their first cell: no row covers the next
        int columns = videos.gridView.getNumColumns();
        assertTrue(videos.gridView.getChildCount() > columns);
        // Each cell is compared with the cell one column count further on, which is the cell in
        // the row below, so no row may reach into the next.
        for (int i = 0; i + columns < videos.gridView.getChildCount(); i++) {
            assertTrue(videos.gridView.getChildAt(i + columns).getTop() >= videos.gridView.getChildAt(i).getBottom());
        }
        assertNull(album.getSupportActionBar()); // its layout has its own title bar

        // scrolled to the end, the tab asks for the next page: the NVT camera listed all at once
        AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(videos.gridView, "mOnScrollListener");
        scroll.onScrollStateChanged(videos.gridView, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppTestSupport.waitFor(() -> !videos.loadingMore && "No more files".equals(ShadowToast.getTextOfLatestToast()));

        // download all: one is gone from the camera (fails), one is cancelled from its row while it runs
        RemoteFile gone = byName(videos, GONE), done = byName(videos, DONE), cancelled = byName(videos, CANCEL);
        // Deleting GONE after listing makes its download fail, and the stub's file delay keeps
        // CANCEL's download running long enough to cancel it from its row.
        Files.delete(new File(dir, "MOVIE/" + GONE).toPath());
        stub.delayFiles(600);
        // onClick2 and initData prepare the selection that downloadSelected hands to the download
        // screen, and the later 1/3 counter shows that all three went.
        videos.onClick2(null);
        videos.initData();
        videos.downloadSelected();
        FileDownloadActivity download = Robolectric.buildActivity(FileDownloadActivity.class,
                shadowOf(album).getNextStartedActivity()).setup().get();
        // Waits until CANCEL's status is 2 and its row exists before clicking that row.
        AppTestSupport.waitFor(() -> cancelled.downStatus == 2 && download.viewHolderMap.containsKey(cancelled.remoteUrl));
        download.viewHolderMap.get(cancelled.remoteUrl).itemView.performClick();
        // The dialog's second button confirms the cancel.
        DefaultDialog.getDialog("cacel_down_DLG").contentView.findViewById(R.id.second_btn).performClick();
        // The delay is lifted so that the remaining transfer finishes quickly.
        stub.delayFiles(0);
        AppTestSupport.waitFor(() -> download.finished);
        // Only DONE succeeded: GONE failed and CANCEL was cancelled, which gives 1 of 3.
        assertEquals("Downloaded 1/3", download.statisInfo.getText().toString());
        assertEquals(5000, done.downedSize);
        AppTestSupport.waitFor(() -> "Cancelled".equals(rowStatus(download, cancelled)) && "Download failed".equals(rowStatus(download, gone))
                && "Downloaded".equals(rowStatus(download, done)));

        // the downloaded video plays its local copy; one picked in the strip plays from the camera and its GPS track is fetched
        videos.openFile(done, videos.remoteFiles.indexOf(done));
        Intent play = shadowOf(album).getNextStartedActivity();
        assertEquals(RemoteVideoPlayerActivity.class.getName(), play.getComponent().getClassName());
        RemoteVideoPlayerActivity player = Robolectric.buildActivity(RemoteVideoPlayerActivity.class, play).setup().get();
        // Idling the main looper for 1500 ms lets the player's delayed start set playUrl.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(done.downloadPath, ((PlayViewLayout) player.currentPhotoView).playUrl);
        RemoteVideo remote = (RemoteVideo) cancelled;
        // CANCEL's track is deleted first, so exist() turning true shows that the player fetched
        // it.
        VTrack track = VTrack.newVTrack(dev, remote.remoteUrl, remote.startTime, remote.startTime + remote.duration);
        track.delete();
        player.itemClickListener.onItemClick(null, null, player.remoteVideos.indexOf(cancelled), 0);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // CANCEL was never downloaded, so it plays from the stub's HTTP port followed by its
        // remote path.
        assertEquals("http://127.0.0.1:" + stub.httpPort() + cancelled.remoteUrl, ((PlayViewLayout) player.currentPhotoView).playUrl);
        AppTestSupport.waitFor(track::exist);
        assertNull(player.getSupportActionBar());

        // a delete the camera refuses (a file it no longer has) is reported as failed
        videos.onClick2(null);
        // GONE is no longer on the card, so the camera refuses the delete and the failure toast
        // shows.
        videos.selectedFiles.add(gone);
        videos.confirmDelete();
        DefaultDialog.getDialog("delete_File_DLG").contentView.findViewById(R.id.second_btn).performClick();
        AppTestSupport.waitFor(() -> album.getString(R.string.comm_file_del_failed).equals(ShadowToast.getTextOfLatestToast()));

        // a photo opens in the remote image viewer; selected and deleted (confirmed), it is gone from the camera
        album.selectTab(1);
        RemoteAlbumListLayout photos = (RemoteAlbumListLayout) album.listLayouts.get(1);
        AppTestSupport.waitFor(() -> photos.getFileCount() == 1);
        photos.openFile(photos.remoteFiles.get(0), 0);
        assertEquals(RemoteImagePagerActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
        photos.onClick2(null);
        photos.initData();
        photos.confirmDelete();
        DefaultDialog.getDialog("delete_File_DLG").contentView.findViewById(R.id.second_btn).performClick();
        AppTestSupport.waitFor(() -> photos.getFileCount() == 0);
        assertFalse(new File(dir, "PHOTO/" + PHOTO).exists());
    }

    @Test
    public void remotePhotoShowsItsBigPictureDownloadsSharesAndDeletesThenAnInternalVideoCopies() throws Exception {
        // This test never opens the preview and uses the remote resource service directly.
        connect(23100);
        // Added after connecting and before the refresh, so the later album listing counts four
        // videos.
        FamilyTestSupport.card(dir, 5000, "EMMC/MOVIE/" + INTERNAL); // a video of the camera's internal memory
        RemoteResService rrs = DalterexSDK.getModule(AlbumService.class).remoteResService;
        // Refreshes the listing and switches to playback, and the photo is expected first in the
        // event list.
        assertTrue(rrs.refreshCameraFileListAndChangModeToPlayback(true));
        RemoteFile photo = rrs.getEventFileList().get(0);
        AppTestSupport.waitFor(photo::isThumbnailExists);
        // the viewer opens while no thumbnail is on the phone: it asks for the big picture, which comes after the small one
        rrs.downloadKeeper.pauseAndWait();
        new File(photo.getThumbnailLocalPath()).delete();
        rrs.tmpDownFileList.clear();
        rrs.tmpDownFileList.add(photo);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), RemoteImagePagerActivity.class).putExtra("img_pos", 0);
        RemoteImagePagerActivity viewer = Robolectric.buildActivity(RemoteImagePagerActivity.class, open).setup().get();
        AppTestSupport.waitFor(() -> photo.isNeedDownBigThumb);
        assertEquals(View.VISIBLE, viewer.progressView.getVisibility());
        // Resuming lets the big thumbnail arrive, which hides the progress view, while share stays
        // hidden until the photo itself is downloaded.
        rrs.downloadKeeper.resume();
        AppTestSupport.waitFor(() -> photo.isThumbnailBigExists() && viewer.progressView.getVisibility() == View.GONE);
        assertEquals(View.GONE, viewer.shareLay.getVisibility());

        // download: saved on the phone, then shared from there
        viewer.downloadLay.performClick();
        AppTestSupport.waitFor(() -> photo.isDownloaded() && viewer.shareLay.getVisibility() == View.VISIBLE);
        assertEquals(5000, new File(photo.localFile.getLocalUrl()).length());
        viewer.shareLay.performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(viewer).getNextStartedActivity().getAction());

        // delete, confirmed: refused, reported and kept; then gone from the camera, and the viewer of its only photo closes
        stub.refuse(4003);
        viewer.deleteLay.performClick();
        DefaultDialog.getDialog("DO_VIDEO_DLG").contentView.findViewById(R.id.second_btn).performClick();
        AppTestSupport.waitFor(() -> viewer.getString(R.string.comm_file_del_failed).equals(ShadowToast.getTextOfLatestToast()));
        stub.refuse(0);
        viewer.deleteLay.performClick();
        DefaultDialog.getDialog("DO_VIDEO_DLG").contentView.findViewById(R.id.second_btn).performClick();
        // The photo was the viewer's only entry, so a successful delete finishes the viewer.
        AppTestSupport.waitFor(viewer::isFinishing);
        assertFalse(new File(dir, "PHOTO/" + PHOTO).exists());

        // the internal video, chosen in the album and copied: it moves onto the card
        CameraAlbumActivity album = Robolectric.buildActivity(CameraAlbumActivity.class).setup().get();
        RemoteAlbumListLayout videos = (RemoteAlbumListLayout) album.listLayouts.get(album.currentTab);
        AppTestSupport.waitFor(() -> videos.getFileCount() == 4);
        assertEquals(View.VISIBLE, videos.copyBtnLayout.getVisibility());
        RemoteFile internal = byName(videos, INTERNAL);
        videos.onClick2(null);
        videos.selectedFiles.add(internal);
        videos.copyBtnLayout.performClick();
        FileCopyActivity copy = Robolectric.buildActivity(FileCopyActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        // A copyStatus of 4 with "Copied 1/1" marks the finished copy, and copySize equal to
        // fileSize shows that the whole file went from EMMC/MOVIE to MOVIE.
        AppTestSupport.waitFor(() -> internal.copyStatus == 4 && "Copied 1/1".equals(copy.statisInfo.getText().toString()));
        assertEquals(internal.fileSize, internal.copySize);
        assertTrue(new File(dir, "MOVIE/" + INTERNAL).exists());
        assertFalse(new File(dir, "EMMC/MOVIE/" + INTERNAL).exists());
    }
}
