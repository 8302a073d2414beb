/*
 * Runs the album service's camera jobs against an NvtCameraStub that serves a card built in a
 * temporary folder. FamilyTestSupport.card lays out the files and detectAndConnect joins the
 * camera. RemoteResService then switches the camera to playback, sorts the file list into per-tab
 * lists and deletes files through the camera. Teardown resets the app's camera side first and
 * stops the stub last.
 */
package com.dalterex.app.core.modules.album.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.camera.remote.FamilyTestSupport;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.base.DalterexSDK;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stub.camera.NvtCameraStub;

/**
 * Camera album jobs against the NVT stand-in, through the album services the screens call: list by
 * type with thumbnails, and delete (the screens' own paths are in CameraAlbumActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAlbumJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NvtCameraStub stub;

    @After
    public void tearDown() {
        FamilyTestSupport.tearDown();
        // The null check covers a test that failed before it created the stub.
        if (stub != null) {
            stub.stop();
        }
    }

    @Test
    public void listsByTypeWithThumbnailsAndDeletes() throws Exception {
        // Two ordinary videos, one video under MOVIE/RO and one photo; only the two top-level
        // MOVIE files are expected in the video list, and the RO file lands in the event and
        // warning lists.
        File dir = FamilyTestSupport.card(tmp.newFolder(), 3000, "MOVIE/2024_01_02_100000_000.MP4",
                "MOVIE/2024_01_02_100100_000.MP4", "MOVIE/RO/2024_01_02_100200_001.MP4", "PHOTO/2024_01_02_100300_000.JPG");
        stub = AppTestSupport.nvtStandIn(23200, dir);
        FamilyTestSupport.detectAndConnect(1);
        AlbumService album = DalterexSDK.getModule(AlbumService.class);
        RemoteResService rrs = album.remoteResService;

        // the album's refresh: playback mode, then the list, sorted into the tabs' lists
        assertTrue(rrs.refreshCameraFileListAndChangModeToPlayback(true));
        // The stub reports work mode 2 after the switch to playback.
        assertEquals(2, stub.workMode());
        List<RemoteFile> videos = rrs.getRecyclerVideoList();
        assertEquals(2, videos.size());
        assertEquals(1, rrs.getEventFileList().size());
        // The RO file carries mediaType 1 and makeType 1.
        assertEquals(1, rrs.getEventFileList().get(0).mediaType);
        assertEquals(1, rrs.getWarnFileList().get(0).makeType);
        // the thumbnails are fetched in the background (cmd 4001)
        AppTestSupport.waitFor(() -> videos.get(0).isThumbnailExists());

        // delete: gone from the camera and from the list
        RemoteFile locked = rrs.getWarnFileList().get(0);
        // Deleting removes the file both from the stub's card folder and from the warning list the
        // service keeps.
        assertTrue(rrs.deleteFile(new ArrayList<>(Collections.singletonList(locked)), false, null));
        assertFalse(new File(dir, "MOVIE/RO/2024_01_02_100200_001.MP4").exists());
        assertTrue(rrs.getWarnFileList().isEmpty());
    }
}
