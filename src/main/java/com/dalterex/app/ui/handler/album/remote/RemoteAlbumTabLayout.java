/*
 * Maps a list-type code to a tab title and to a pair of RemoteResService lists, the first page and
 * the "more" page, and filters the loaded remoteFiles into URL lists by media type. The
 * constructor sets tabType before anything else, and both list getters switch on it. Any code
 * other than PHOTO_FILE, WARN_FILE and PARK_FILE falls to the video title and the recycled video
 * lists.
 */
package com.dalterex.app.ui.handler.album.remote;

import android.content.Context;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.RemoteResService;

import java.util.ArrayList;
import java.util.List;

/**
 * One camera album tab over one of RemoteResService's lists: its tabType is the list code
 * (RECYCLE_FILE videos, PHOTO_FILE photos, WARN_FILE event files, PARK_FILE parking files).
 */
public class RemoteAlbumTabLayout extends RemoteAlbumListLayout {

    public RemoteAlbumTabLayout(Context context, int listType) {
        super(context);
        tabType = listType;
        // The title is set only here, so changing tabType later leaves the old title in place.
        switch (listType) {
            case RemoteResService.PHOTO_FILE:
                title = getString(R.string.album_tab_photo);
                break;
            case RemoteResService.WARN_FILE:
                title = getString(R.string.album_tab_event);
                break;
            case RemoteResService.PARK_FILE:
                title = getString(R.string.album_tab_park);
                break;
            default:
                title = getString(R.string.album_tab_video);
                break;
        }
    }

    @Override
    public List<RemoteFile> getFileList() {
        switch (tabType) {
            case RemoteResService.PHOTO_FILE:
                return resService.getEventFileList();
            case RemoteResService.WARN_FILE:
                return resService.getWarnFileList();
            case RemoteResService.PARK_FILE:
                return resService.getParkFileList();
            // An unknown code reads the recycled video list, which matches the default title the
            // constructor picks.
            default:
                return resService.getRecyclerVideoList();
        }
    }

    @Override
    public List<RemoteFile> getMoreFileList() {
        switch (tabType) {
            case RemoteResService.PHOTO_FILE:
                return resService.getEventFileMoreList();
            case RemoteResService.WARN_FILE:
                return resService.getWarnFileMoreList();
            case RemoteResService.PARK_FILE:
                return resService.getParkFileMoreList();
            default:
                return resService.getRecyclerVideoMoreList();
        }
    }

    @Override
    public List<String> getAllImagesUrls() {
        return urlsOf(1);
    }

    @Override
    public List<String> getAllVideoUrls() {
        return urlsOf(2);
    }

    /**
     * Walks remoteFiles in order and keeps the remoteUrl of each file whose mediaType equals the
     * argument; 1 gives the images list and 2 the videos list. The result is a new list, and it is
     * empty when nothing matches.
     */
    private List<String> urlsOf(int mediaType) {
        List<String> urls = new ArrayList<>();
        for (RemoteFile file : remoteFiles) {
            if (file.mediaType == mediaType) {
                urls.add(file.remoteUrl);
            }
        }
        return urls;
    }
}
