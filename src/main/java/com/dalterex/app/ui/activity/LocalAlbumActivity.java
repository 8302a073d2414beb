/*
 * Phone-album screen: an AlbumActivity that opens on tab 0 and supplies three local list layouts,
 * refreshing the current one when request code 13666 returns.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dalterex.app.ui.handler.album.AlbumListLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumImageViewLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumListLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumPipViewLayout;
import com.dalterex.app.ui.handler.album.local.LocalAlbumVideoViewLayout;

import java.util.ArrayList;
import java.util.List;

/*
 * 手机相册
 *
 */
public class LocalAlbumActivity extends AlbumActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so the value is already in place during the base class's
        // setup.
        startTab = 0;
        super.onCreate(savedInstanceState);
    }

    /** The phone album's tabs: videos, photos, dual-camera videos. */
    @Override
    public List<AlbumListLayout> createListLayouts() {
        // Tab index follows the order layouts are added, so startTab 0 opens the first.
        List<AlbumListLayout> layouts = new ArrayList<>();
        layouts.add(new LocalAlbumVideoViewLayout(this));
        layouts.add(new LocalAlbumImageViewLayout(this));
        layouts.add(new LocalAlbumPipViewLayout(this));
        return layouts;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // listLayouts.get(currentTab) is cast to LocalAlbumListLayout, so every layout must be
        // one; a non-zero resultCode passes true as the first refresh flag.
        if (requestCode == 13666) {
            LocalAlbumListLayout localAlbumListLayout = (LocalAlbumListLayout)listLayouts.get(currentTab);
            if(null != localAlbumListLayout){
                localAlbumListLayout.refresh(resultCode != 0, true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
