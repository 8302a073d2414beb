/*
 * Gives AlbumActivity four remote tabs, one per camera file category, and starts a refresh of the
 * camera's file list as soon as the screen opens.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumTabLayout;

import java.util.ArrayList;
import java.util.List;

import app.base.util.NamedThread;

/**
 * Album of the connected camera (started from CameraPreviewActivity with "index_tab"): tabs for
 * videos, photos, event (locked) files and parking files. On opening it asks the camera for its
 * file list in playback mode; the tabs reload when RemoteResService posts the list change (197893).
 */
public class CameraAlbumActivity extends AlbumActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText(R.string.album_camera_title);
        // The refresh and the switch to playback mode run on a named thread, so the UI thread only
        // sets the title and returns.
        final RemoteResService resService = DalterexSDK.getModule(AlbumService.class).remoteResService;
        new NamedThread("album_refresh_list") {
            @Override
            public void vrun() {
                resService.refreshCameraFileListAndChangModeToPlayback(true);
            }
        }.start();
    }

    @Override
    public List<AlbumListLayout> createListLayouts() {
        // The order of adds is the tab order, matching the tab list in the class comment; each
        // layout gets the RemoteResService constant for the category it shows.
        List<AlbumListLayout> layouts = new ArrayList<>();
        layouts.add(new RemoteAlbumTabLayout(this, RemoteResService.RECYCLE_FILE));
        layouts.add(new RemoteAlbumTabLayout(this, RemoteResService.PHOTO_FILE));
        layouts.add(new RemoteAlbumTabLayout(this, RemoteResService.WARN_FILE));
        layouts.add(new RemoteAlbumTabLayout(this, RemoteResService.PARK_FILE));
        return layouts;
    }
}
