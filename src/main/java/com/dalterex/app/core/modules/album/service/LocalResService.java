/*
 * Keeps in-memory lists of the photos and videos in the user folders and keeps them in step with
 * later changes. loadLocalFiles rebuilds the lists from disk, newFileSave and newFileDownload add
 * single files through addFile, and deleteFile removes them and posts an AlbumEBusMsg. The list
 * fields are swapped for fresh CopyOnWriteArrayLists on rebuild, so a list a reader already holds
 * never changes under it; pipVideoFiles is instead edited in place when a file is added.
 * Thumbnails are made on a separate thread after each change, and getters trigger the first load
 * if it has not happened.
 */
package com.dalterex.app.core.modules.album.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import app.base.util.NamedThread;
import app.bootstrap.util.BitmapUtils;
import app.media.file.MediaFileHelper;
import app.util.FileUtils;
import lib.base.util.Logger;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.model.VImage;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.service.StorageMgr;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The phone's own album: the photos and videos in the user folders (StorageMgr.USER_IMG_PATH /
 * USER_VIDEO_PATH, and the old folders under scoped storage), newest first so screens can
 * section them by day. Files downloaded from the camera keep the camera's name; files the app
 * makes (snapshots, conversions) carry the MediaFileHelper names. Each file has a thumbnail under
 * StorageMgr.APP_IMG_THUMB_PATH, made in the background.
 */
public class LocalResService extends AbsService {

    public AlbumService albumService;
    /**
     * Replaced wholesale by loadLocalFiles and addFile, so a reference taken earlier keeps its old
     * contents.
     */
    public List<VImage> dbAllImages = new CopyOnWriteArrayList<>();
    public List<VVideo> dbAllVideos = new CopyOnWriteArrayList<>();
    /** One video of each front/rear pair, for the picture-in-picture player (see isPipPair). */
    public List<VVideo> pipVideoFiles = new CopyOnWriteArrayList<>();
    /** The folders were read (the storage paths were set by then). */
    public volatile boolean loaded;

    /** Newest first. */
    public static final Comparator<VBaseFile> NEWEST_FIRST = new Comparator<VBaseFile>() {
        @Override
        public int compare(VBaseFile a, VBaseFile b) {
            // b is compared before a so the larger createTime comes first; Collections.sort is
            // stable, so equal times keep their scan order.
            return Long.compare(b.createTime, a.createTime);
        }
    };

    public LocalResService(Context context, AlbumService albumService) {
        super(context);
        this.albumService = albumService;
    }

    @Override
    public void init() {
    }

    @Override
    public void initDelay() {
        loadLocalFiles();
    }

    @Override
    public void onDestroy() {
    }

    /** Reads the user folders into the lists; missing thumbnails are made afterwards. */
    public synchronized void loadLocalFiles() {
        // With no image path the lists stay as they are and loaded stays false, so the next getter
        // tries the load again.
        if (StorageMgr.USER_IMG_PATH == null) {
            Logger.w(TAG, "storage not ready, local album empty");
            return;
        }
        // The LinkedHashSet drops a folder named twice, e.g. when the image and video paths are
        // the same, so no file is listed twice, and it keeps the scan order.
        Set<String> dirs = new LinkedHashSet<>();
        dirs.add(StorageMgr.USER_IMG_PATH);
        dirs.add(StorageMgr.USER_VIDEO_PATH);
        // USER_VIDEO_PATH_OLD is added even when null and is then skipped by the null test below.
        if (StorageMgr.USER_IMG_PATH_OLD != null) {
            dirs.add(StorageMgr.USER_IMG_PATH_OLD);
            dirs.add(StorageMgr.USER_VIDEO_PATH_OLD);
        }
        List<VImage> images = new ArrayList<>();
        List<VVideo> videos = new ArrayList<>();
        for (String dir : dirs) {
            File[] files = dir == null ? null : new File(dir).listFiles();
            // listFiles returns null for a missing or unreadable folder, and such a folder is
            // passed over.
            if (files == null) {
                continue;
            }
            for (File file : files) {
                // Subfolders, hidden files and files ending in "_tmp.mp4" stay out of the album.
                if (!file.isFile() || file.getName().startsWith(".") || file.getName().endsWith("_tmp.mp4")) {
                    continue;
                }
                // A file that createFile does not recognise comes back null and matches neither
                // branch.
                VBaseFile media = createFile(file.getAbsolutePath());
                if (media instanceof VImage) {
                    images.add((VImage) media);
                } else if (media instanceof VVideo) {
                    videos.add((VVideo) media);
                }
            }
        }
        Collections.sort(images, NEWEST_FIRST);
        Collections.sort(videos, NEWEST_FIRST);
        // The lists are published only when complete, so readers see either the whole old set or
        // the whole new one.
        dbAllImages = new CopyOnWriteArrayList<>(images);
        dbAllVideos = new CopyOnWriteArrayList<>(videos);
        pipVideoFiles = new CopyOnWriteArrayList<>(findPipVideos(videos));
        // loaded is written after the lists, so a thread that reads it as true also sees the new
        // lists.
        loaded = true;
        Logger.d(TAG, "local album: " + images.size() + " images, " + videos.size() + " videos");

        List<VBaseFile> all = new ArrayList<VBaseFile>(images);
        all.addAll(videos);
        // Thumbnails follow on another thread, so the lists are usable before every thumbnail
        // exists.
        makeThumbnails(all);
    }

    /**
     * Covers getters called before initDelay or while storage was not ready; loadLocalFiles is
     * synchronized, so concurrent first calls load one after the other.
     */
    private void ensureLoaded() {
        if (!loaded) {
            loadLocalFiles();
        }
    }

    public List<VImage> getDbAllImages() {
        ensureLoaded();
        return new ArrayList<>(dbAllImages);
    }

    /** Videos that are not locked (urgent) recordings. */
    public List<VVideo> getDbNormalVideos() {
        ensureLoaded();
        List<VVideo> videos = new ArrayList<>();
        for (VVideo video : dbAllVideos) {
            // Every makeType except 1 counts as normal here, parking and photo kinds included.
            if (!VBaseFile.isWarnFile(video.makeType)) {
                videos.add(video);
            }
        }
        return videos;
    }

    /** The locked (urgent) recordings. */
    public List<VVideo> getDbAllWarn() {
        ensureLoaded();
        List<VVideo> videos = new ArrayList<>();
        for (VVideo video : dbAllVideos) {
            if (VBaseFile.isWarnFile(video.makeType)) {
                videos.add(video);
            }
        }
        return videos;
    }

    /**
     * A file the app wrote (snapshot, converted or edited video) joins the album. Returns its entry,
     * or null when the path is no photo or video.
     */
    public VBaseFile newFileSave(String path) {
        VBaseFile media = createFile(path);
        // null means MediaFileHelper did not take the path as a photo or video, and the album is
        // left unchanged.
        if (media == null) {
            return null;
        }
        addFile(media);
        List<VBaseFile> one = new ArrayList<>(1);
        one.add(media);
        // The thumbnail is made in the background, and getFileThumbnail returns null until it
        // exists.
        makeThumbnails(one);
        return media;
    }

    /**
     * A camera file downloaded to its saved path joins the album, with the camera's time, kind and
     * thumbnail. Returns its entry.
     */
    public VBaseFile newFileDownload(RemoteFile remoteFile) {
        String path = remoteFile.getSavedPath();
        VBaseFile media = createFile(path);
        if (media == null) {
            // An unrecognised name still joins the album, typed by the camera's mediaType:
            // anything other than MEDIA_IMAGE becomes a video.
            media = remoteFile.mediaType == RemoteFile.MEDIA_IMAGE ? new VImage(new File(path)) : new VVideo(new File(path));
        }
        // The camera's time replaces the one taken from the name; a createTime of 0 keeps the
        // name's time.
        if (remoteFile.createTime > 0) {
            media.createTime = remoteFile.createTime;
        }
        media.makeType = remoteFile.makeType;
        if (media instanceof VVideo) {
            VVideo video = (VVideo) media;
            // startTime is in seconds, so createTime in ms is divided by 1000, e.g. 1700000000123
            // gives 1700000000; endTime is set only when duration is already above 0.
            video.startTime = video.createTime / 1000;
            if (video.duration > 0) {
                video.endTime = video.startTime + video.duration;
            }
        }
        // The camera's thumbnail serves as the local one.
        String thumbPath = media.getThumbnailPath();
        // A thumbnail copied here is found by the background thread, which then skips decoding;
        // the small camera thumbnail is preferred over the big one.
        if (!new File(thumbPath).exists()) {
            if (remoteFile.isThumbnailExists()) {
                FileUtils.copyFile(remoteFile.getThumbnailLocalPath(), thumbPath);
            } else if (remoteFile.isThumbnailBigExists()) {
                FileUtils.copyFile(remoteFile.getBigThumbnailLocalPath(), thumbPath);
            }
        }
        addFile(media);
        List<VBaseFile> one = new ArrayList<>(1);
        one.add(media);
        makeThumbnails(one);
        return media;
    }

    /**
     * Deletes a local photo (type 1) or video (type 2) and its thumbnail, and posts "local file
     * deleted" (198914). True when the file is gone.
     */
    public boolean deleteFile(String path, int type) {
        // A path missing from the lists gets a fresh entry, so the file and its thumbnail are
        // still deleted.
        VBaseFile media = find(type == 1 ? dbAllImages : dbAllVideos, path);
        if (media == null) {
            // Any type other than 1 is treated as a video.
            media = type == 1 ? new VImage(new File(path)) : new VVideo(new File(path));
        }
        boolean deleted = media.delete();
        if (deleted) {
            if (type == 1) {
                // VBaseFile does not override equals, so remove drops exactly the entry found
                // above; a fresh entry is not in the list and nothing is removed.
                dbAllImages.remove(media);
            } else {
                dbAllVideos.remove(media);
                pipVideoFiles.remove(media);
            }
            // The event is posted only once the file is gone.
            EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_LOCAL_FILE_DELETED, path));
        }
        return deleted;
    }

    /** The thumbnail of a local photo (type 1) or video (type 2), or null while it is not made. */
    public String getFileThumbnail(String path, int type) {
        VBaseFile media = find(type == 1 ? dbAllImages : dbAllVideos, path);
        // A path not in the lists falls back to the thumbnail path derived from it.
        String thumbPath = media != null ? media.getThumbnailPath() : VBaseFile.getThumbnailPath(path);
        return new File(thumbPath).exists() ? thumbPath : null;
    }

    /** The album entry for a file by its name, or null for other files. */
    private VBaseFile createFile(String path) {
        VBaseFile media = MediaFileHelper.createMediaFile(path);
        if (media instanceof VVideo) {
            MediaFileHelper.applyVideoNameInfo((VVideo) media);
        } else if (media != null) {
            MediaFileHelper.applyImageNameInfo(media);
        }
        return media;
    }

    /** Adds or replaces (same path) the entry, keeping the lists newest first. */
    private synchronized void addFile(VBaseFile media) {
        if (media instanceof VImage) {
            List<VImage> images = new ArrayList<>(dbAllImages);
            VBaseFile old = find(images, media.localUrl);
            if (old != null) {
                // An older entry with the same path is removed first, so saving a file twice
                // leaves one entry.
                images.remove(old);
            }
            images.add((VImage) media);
            Collections.sort(images, NEWEST_FIRST);
            dbAllImages = new CopyOnWriteArrayList<>(images);
        } else if (media instanceof VVideo) {
            List<VVideo> videos = new ArrayList<>(dbAllVideos);
            VBaseFile old = find(videos, media.localUrl);
            if (old != null) {
                videos.remove(old);
            }
            videos.add((VVideo) media);
            Collections.sort(videos, NEWEST_FIRST);
            dbAllVideos = new CopyOnWriteArrayList<>(videos);
            // The player may hold pipVideoFiles itself, so it is changed in place.
            List<VVideo> pips = findPipVideos(videos);
            // retainAll drops pairs that no longer exist, then new ones go in at their index in
            // the new order, clamped to the current size; e.g. with pips [A, B, C] and
            // pipVideoFiles [A, C], B is inserted at index 1.
            pipVideoFiles.retainAll(pips);
            for (int i = 0; i < pips.size(); i++) {
                if (!pipVideoFiles.contains(pips.get(i))) {
                    pipVideoFiles.add(Math.min(i, pipVideoFiles.size()), pips.get(i));
                }
            }
        }
    }

    private static VBaseFile find(List<? extends VBaseFile> files, String path) {
        for (VBaseFile file : files) {
            if (file.localUrl != null && file.localUrl.equals(path)) {
                return file;
            }
        }
        return null;
    }

    /**
     * The first video of each pair two cameras recorded together: the names are the same but for
     * the character before the extension (e.g. 2023_1114_100000_001F.MP4 / ..._001R.MP4).
     */
    private static List<VVideo> findPipVideos(List<VVideo> videos) {
        List<VVideo> pips = new ArrayList<>();
        Set<String> seen = new LinkedHashSet<>();
        for (VVideo video : videos) {
            for (VVideo other : videos) {
                // Each video is compared with every other one, quadratic in the number of videos;
                // the first partner found is enough.
                if (other != video && isPipPair(video.name, other.name)) {
                    String key = pairKey(video.name);
                    // seen holds one key per pair, so only the first of the two in newest-first
                    // order is kept.
                    if (seen.add(key)) {
                        pips.add(video);
                    }
                    break;
                }
            }
        }
        return pips;
    }

    private static boolean isPipPair(String name1, String name2) {
        String key = pairKey(name1);
        // A null key never pairs, identical names are not a pair, and the extensions must match
        // ignoring case.
        return key != null && !name1.equals(name2) && key.equals(pairKey(name2))
                && FileUtils.getExtension(name1).equalsIgnoreCase(FileUtils.getExtension(name2));
    }

    private static String pairKey(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        // Drops the extension and the one character before it: x_001F.MP4 gives x_001, while
        // "a.MP4" (dot at 1) gives null because dot must be above 1.
        return dot > 1 ? name.substring(0, dot - 1) : null;
    }

    /** Makes the missing thumbnails on a background thread. */
    private void makeThumbnails(final List<VBaseFile> files) {
        // Each call starts its own thread, which reads the given list; every caller here passes a
        // list it built just for this call.
        new NamedThread("local_album_thumbs") {
            @Override
            public void vrun() {
                for (VBaseFile file : files) {
                    String thumbPath = file.getThumbnailPath();
                    // Existing thumbnails, including ones copied from the camera, are kept, and
                    // files gone from disk are skipped.
                    if (new File(thumbPath).exists() || !file.exists()) {
                        continue;
                    }
                    // Videos get a MINI_KIND frame thumbnail; photos are decoded with sampling
                    // towards THUMB_WIDTH by THUMB_HEIGHT.
                    Bitmap bmp = file instanceof VVideo
                            ? BitmapUtils.createThumbnail(file.localUrl, MediaStore.Images.Thumbnails.MINI_KIND)
                            : BitmapUtils.decodeSampledFile(file.localUrl, VBaseFile.THUMB_WIDTH, VBaseFile.THUMB_HEIGHT);
                    if (bmp != null) {
                        FileUtils.mkdirs(FileUtils.getParentPath(thumbPath));
                        BitmapUtils.saveBitmap(bmp, thumbPath);
                        // The bitmap is recycled right after saving, which frees its pixel memory
                        // before the next file.
                        bmp.recycle();
                    }
                }
            }
        }.start();
    }
}
