package com.icatchtek.control.customer;

import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): the files on the card of the {@link StandInCamera}
 * plugged in. Without one the card looks empty and nothing downloads.
 */
public class ICatchCameraPlayback {

    /** Limits later counts and listings by a list filter (17 videos, 18 images, 19 or 255 all) and a sort order. */
    public boolean setFileListAttribute(int filterType, int sortType) {
        StandInCamera cam = StandInCamera.current();
        // sortType is ignored, so files always come sorted by name.
        return cam != null && cam.setListFilter(filterType);
    }

    public int getFileCount() {
        StandInCamera cam = StandInCamera.current();
        return cam == null ? 0 : cam.files(15).size();
    }

    /** Files start to end (1-based, inclusive) of the given types. */
    public List<ICatchFile> listFiles(int fileType, int start, int end) {
        StandInCamera cam = StandInCamera.current();
        if (cam == null) {
            return new ArrayList<>();
        }
        List<ICatchFile> all = cam.files(fileType);
        return new ArrayList<>(all.subList(Math.min(all.size(), Math.max(0, start - 1)), Math.min(all.size(), end)));
    }

    public boolean downloadFile(ICatchFile file, String localPath) {
        StandInCamera cam = StandInCamera.current();
        return cam != null && cam.copy(file, localPath);
    }

    public boolean cancelFileDownload() {
        // Cancels nothing and returns true whenever a camera is plugged in.
        return StandInCamera.current() != null;
    }

    public boolean deleteFile(ICatchFile file) {
        StandInCamera cam = StandInCamera.current();
        return cam != null && cam.delete(file);
    }

    public ICatchFrameBuffer getThumbnail(ICatchFile file) {
        StandInCamera cam = StandInCamera.current();
        // Gives the file's whole bytes, not a scaled picture; a video gives its raw bytes, not a
        // frame.
        return cam == null ? null : cam.picture(file);
    }

    /** A screen-size view of an image or the first frame of a video. */
    public ICatchFrameBuffer getQuickview(ICatchFile file) {
        return getThumbnail(file);
    }
}
