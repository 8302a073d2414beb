/*
 * PIP tab of the local album. The constructor tags it with INDEX_TAB_PIP and its title. Every
 * localFiles entry is reported as a video URL and none as an image.
 */
package com.dalterex.app.ui.handler.album.local;

import android.content.Context;

import com.dalterex.app.R;
import com.dalterex.app.ui.handler.album.AlbumListLayout;

import java.util.ArrayList;
import java.util.List;

public class LocalAlbumPipViewLayout extends LocalAlbumListLayout {

	public LocalAlbumPipViewLayout(Context context) {
		super(context);
		tabType = AlbumListLayout.INDEX_TAB_PIP;
		title = getString(R.string.select_file_pip_video_title);
	}

	@Override
	public List<String> getAllImagesUrls() {
		return new ArrayList<String>();
	}

	@Override
	public List<String> getAllVideoUrls() {
		List<String> urls = new ArrayList<String>(localFiles.size());
		if (localFiles.size() > 0) {
			for (int i = 0; i < localFiles.size(); i++) {
				urls.add(localFiles.get(i).getLocalUrl());
			}
		}
		return urls;
	}

	@Override
	public void refreshEmptyTitle() {
		super.refreshEmptyTitle();
		// Uses the same no-video text as the video tab, set after the parent refresh.
		emptyTitle.setText(activity.getString(R.string.title_video_nodata));
	}
}
