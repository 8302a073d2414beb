/*
 * Base record for media on the phone. It holds the path, name, time and kind values, maps a media
 * path to its thumbnail under APP_IMG_THUMB_PATH, and deletes a file together with that thumbnail.
 * The static is*File tests sort a makeType so that every value falls into exactly one of event,
 * warn, park or recycle.
 */
package com.dalterex.app.core.modules.album.model;

import app.util.FileUtils;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.File;
import java.io.Serializable;

/**
 * A media file in the local album (a photo or a video on the phone), with its thumbnail.
 */
public class VBaseFile implements Serializable {
    /** Size thumbnails are scaled to. */
    public static final int THUMB_WIDTH = 320;
    public static final int THUMB_HEIGHT = 180;

    public String localUrl;
    public String name;
    /** Recording time in ms. */
    public long createTime;
    /** Kind of recording: 1 urgent (locked), 3 photo / snapshot, 8 parking; see the is*File tests. */
    public int makeType;
    /** 1 locked (U), 2 normal (O), 8 deleted on the camera (D). */
    public int status;
    public String thumbnailPath;

    public VBaseFile() {
    }

    public VBaseFile(File file) {
        // getAbsolutePath resolves a relative File against the working directory, so localUrl set
        // here is always absolute.
        localUrl = file.getAbsolutePath();
        name = file.getName();
    }

    /** The thumbnail kept for a local media file. */
    public static String getThumbnailPath(String localPath) {
        return StorageMgr.APP_IMG_THUMB_PATH + FileUtils.getFileName(localPath) + ".jpg";
    }

    /** Files of the photo list (snapshots). */
    public static boolean isEventFile(int makeType) {
        return makeType == 3;
    }

    /** Locked / urgent recordings. */
    public static boolean isWarnFile(int makeType) {
        return makeType == 1;
    }

    /** Parking and time-lapse recordings. */
    public static boolean isParkFile(int makeType) {
        return makeType == 8;
    }

    /** Normal loop recordings: everything that is not a photo, locked or parking file. */
    public static boolean isRecycleFile(int makeType) {
        // Example: makeType 0 or 2 counts as recycle; only 1, 3 and 8 fall outside it.
        return !isEventFile(makeType) && !isWarnFile(makeType) && !isParkFile(makeType);
    }

    public boolean exists() {
        // A null localUrl reads as missing instead of throwing.
        return localUrl != null && new File(localUrl).exists();
    }

    /** Deletes the file and its thumbnail; true when the file is gone. */
    public boolean delete() {
        // The thumbnail goes first, and it is removed even when deleting the media file then
        // fails.
        File thumb = new File(getThumbnailPath());
        if (thumb.exists()) {
            thumb.delete();
        }
        File file = new File(localUrl);
        // A file already gone counts as deleted, so a second call also returns true.
        return !file.exists() || file.delete();
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public int getMakeType() {
        return makeType;
    }

    public void setMakeType(int makeType) {
        this.makeType = makeType;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getThumbnailPath() {
        // A path set through the setter wins; otherwise it is derived from localUrl on every call.
        return thumbnailPath != null ? thumbnailPath : getThumbnailPath(localUrl);
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }
}
