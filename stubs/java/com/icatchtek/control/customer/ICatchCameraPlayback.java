package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): the files on the camera's card. Without a session
 * the card looks empty and nothing downloads.
 */
public class ICatchCameraPlayback {

    /** Limits later listings to a file type (1 image, 2 video, 15 all) and a sort order. */
    public boolean setFileListAttribute(int fileType, int sortType) {
        return false;
    }

    public int getFileCount() {
        return 0;
    }

    /** Files start to end (1-based, inclusive) of the given types. */
    public List<ICatchFile> listFiles(int fileType, int start, int end) {
        return new ArrayList<>();
    }

    public boolean downloadFile(ICatchFile file, String localPath) {
        return false;
    }

    public boolean cancelFileDownload() {
        return false;
    }

    public boolean deleteFile(ICatchFile file) {
        return false;
    }

    public ICatchFrameBuffer getThumbnail(ICatchFile file) {
        return null;
    }

    /** A screen-size view of an image or the first frame of a video. */
    public ICatchFrameBuffer getQuickview(ICatchFile file) {
        return null;
    }
}
