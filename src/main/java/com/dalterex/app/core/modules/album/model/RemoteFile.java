/*
 * Describes one file listed by the camera and derives the phone-side paths for it. It gives small
 * and big thumbnails under DEV_IMG_THUMB_PATH keyed by camera position and name, and a download
 * target chosen by media type and cached in downloadPath. localFile links it to the album entry
 * once downloaded. Sorting is by createTime, newest first, and equality and hashing use remoteUrl
 * only, so entries from repeated list reads match up.
 */
package com.dalterex.app.core.modules.album.model;

import app.util.FileUtils;

import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.icatchtek.reliant.customer.type.ICatchFile;

import java.io.File;
import java.io.Serializable;

/**
 * A file on the camera as its file list describes it, with where its thumbnails and its downloaded
 * copy go on the phone. Lists sort newest first; two entries are the same file when their remote
 * URLs match.
 */
public class RemoteFile implements Comparable<RemoteFile>, Serializable {
    /** mediaType values. */
    public static final int MEDIA_IMAGE = 1;
    public static final int MEDIA_VIDEO = 2;

    public String name;
    /** Path of the file on the camera (e.g. /CARDV/MOVIE/x.MOV). */
    public String remoteUrl;
    public String remoteOrginUrl;
    /** Path of the camera's own thumbnail for it, when the list gives one. */
    public String thumbnailRemotePath;
    /** Local path of the downloaded copy (see {@link #getDownloadDestPath()}). */
    public String downloadPath;
    public String datetime;
    public String thumbnailBigLocalPath;
    /** Recording time in ms. */
    public long createTime;
    public long fileSize;
    public long downedSize;
    public long copySize;
    /** 1 image, 2 video; set by RemoteImage / RemoteVideo. */
    public int mediaType;
    /** 0 normal, 1 locked / event, 3 snapshot, 8 time-lapse / parking. */
    public int makeType;
    /** Camera: 1 front, 2 rear, 3 third. */
    public int postion = 1;
    public int index;
    public int folderType;
    /** Download state 1..5; 4 = downloaded. */
    public int downStatus;
    public int section;
    /** eMMC to SD copy state: 2 running, 4..7 finished states. */
    public int copyStatus;
    public boolean isNeedDownBigThumb;
    /** The downloaded copy in the local album. */
    public VBaseFile localFile;
    /** The file as the iCatch SDK lists it (iCatch cameras). */
    public transient ICatchFile iCatchFile;

    public boolean isDownloaded() {
        // Checks the disk as well, so a copy removed outside the app reads as not downloaded even
        // while localFile is still set.
        return localFile != null && localFile.exists();
    }

    /** The local copy is gone: forget it. */
    public void localDeleted() {
        localFile = null;
        // downStatus goes back to 0, the field's default.
        downStatus = 0;
    }

    public String getThumbnailLocalPath() {
        // Example: rear camera (postion 2) file x.JPG gives DEV_IMG_THUMB_PATH +
        // "2_x.JPG_thumb.jpg", so same-named front and rear files get separate thumbnails.
        return StorageMgr.DEV_IMG_THUMB_PATH + postion + "_" + name + "_thumb.jpg";
    }

    public String getBigThumbnailLocalPath() {
        // Computed once and cached, so later changes to postion or name do not move it.
        if (thumbnailBigLocalPath == null) {
            thumbnailBigLocalPath = StorageMgr.DEV_IMG_THUMB_PATH + postion + "_" + name + "_big.jpg";
        }
        return thumbnailBigLocalPath;
    }

    public boolean isThumbnailExists() {
        return new File(getThumbnailLocalPath()).exists();
    }

    public boolean isThumbnailBigExists() {
        return new File(getBigThumbnailLocalPath()).exists();
    }

    /** A full-size picture of it is on the phone: the big thumbnail or the downloaded file. */
    public boolean isSomeThumbnailBigExists() {
        return isThumbnailBigExists() || isDownloaded();
    }

    /** Where a download of this file is written. */
    public String getDownloadDestPath() {
        if (downloadPath == null) {
            // Any mediaType other than MEDIA_IMAGE, including 0, goes to the video folder; the
            // result is cached like the big thumbnail path.
            String dir = mediaType == MEDIA_IMAGE ? StorageMgr.USER_IMG_PATH : StorageMgr.USER_VIDEO_PATH;
            downloadPath = dir + name;
        }
        return downloadPath;
    }

    /** The downloaded copy's path. */
    public String getSavedPath() {
        return getDownloadDestPath();
    }

    /** The path of the downloaded copy after conversion to MP4. */
    public String getConvertSavedPath() {
        return FileUtils.removeExtension(getSavedPath()) + ".mp4";
    }

    @Override
    public int compareTo(RemoteFile o) {
        // The arguments are swapped so the larger, newer createTime sorts first; Long.compare
        // avoids the overflow a subtraction could give.
        return Long.compare(o.createTime, createTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof RemoteFile)) {
            return false;
        }
        // Two entries with a null remoteUrl are equal only when they are the same object, which
        // matches hashCode's identity fallback.
        return remoteUrl != null && remoteUrl.equals(((RemoteFile) o).remoteUrl);
    }

    @Override
    public int hashCode() {
        return remoteUrl != null ? remoteUrl.hashCode() : System.identityHashCode(this);
    }
}
