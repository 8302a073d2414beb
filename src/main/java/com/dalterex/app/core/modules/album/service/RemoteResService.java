/*
 * Keeps in-memory copies of a connected camera's remote file lists (playback, event, warn, park
 * and race), fills them from the device router, and gives callers copies taken under
 * remoteListUpdateLocker. The paging methods fetch the next page, queue missing thumbnails on
 * DownloadKeeper from short background threads, and merge the page into the stored list. The
 * full-replacement methods keep existing RemoteFile objects matched by remoteUrl, so their
 * download state and local links survive, and then link files to local database records by saved
 * path. Every change is announced on EventBus as an AlbumEBusMsg. init must run before any list
 * method, and initDelay must run before anything that touches cameraService or downloadKeeper.
 */
package com.dalterex.app.core.modules.album.service;

import android.content.Context;

import lib.base.util.Logger;
import app.base.util.NamedThread;
import app.kit.base.common.util.ThreadUtil;
import app.device.cam.DeviceFeatures;
import app.detect.CommandUtil;
import app.camera.router.RecordingSession;
import lib.sdk.device.camera.remote.protocol.impl.url.ApiUrlUtil;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.listener.FileDonwloadListener;
import com.dalterex.app.core.modules.album.listener.OnFileDeletedListener;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.service.download.DownloadKeeper;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class RemoteResService extends AbsService {

    /**
     * Source of the local database lists (localResService) used to link remote files to downloads,
     * and of the download manager used for full-file downloads and stopping.
     */
    public AlbumService albumService;
    /**
     * Looked up in initDelay, so it is null until then; almost every method dereferences it, and
     * several also dereference its curConnectedDevice.
     */
    public CameraService cameraService;

    /**
     * These fields are reassigned wholesale by remoteFileListChanged, so a reference taken earlier
     * can point to a list the service no longer uses; the getters return copies for this reason.
     */
    public List<RemoteFile> playbackFileList,eventFileList,warnFileList,parkFileList,raceFileList;
    /**
     * Guards both the contents of the five lists and the reassignment of the fields, so readers
     * never copy a list in the middle of a merge or a swap.
     */
    public Object remoteListUpdateLocker = new Object();

    public RemoteFile tmpFile;

    /**
     * Type codes passed to the router's paging call and carried in AlbumEBusMsg; ALL_FILE is only
     * used as a message payload, never as a list selector.
     */
    public static final int RECYCLE_FILE = 0;
    public static final int PHOTO_FILE = 1;
    public static final int WARN_FILE = 2;
    public static final int PARK_FILE = 3;
    public static final int ALL_FILE = 4;
    public static final int RACE_FILE = 5;

    /**
     * Time of the last full list fetch, used to throttle
     * refreshCameraFileListAndChangModeToPlayback.
     */
    public long lastUpdateListTime = 0;

    /**
     * Thumbnail job queue, created and started in initDelay and destroyed in onDestroy.
     */
    public DownloadKeeper downloadKeeper;
    public List<RemoteFile> tmpDownFileList = new ArrayList<RemoteFile>();
    /**
     * Serialises refreshes so the mode switch, the throttle check and the fetch run as one step.
     */
    public Object refreshFileLock = new Object();

    /**
     * The lists are not created here but in init, so list methods called before init throw.
     */
    public RemoteResService(Context context,AlbumService service) {
        super(context);
        this.albumService = service;
    }

    @Override
    public void init() {
        playbackFileList = new ArrayList<RemoteFile>();
        eventFileList = new ArrayList<RemoteFile>();
        warnFileList = new ArrayList<RemoteFile>();
        parkFileList = new ArrayList<RemoteFile>();
        raceFileList = new ArrayList<RemoteFile>();
        // Registration lets onCameraMsg receive device messages; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initDelay() {
        // Throws when the module is missing, so a service without a camera module fails at start
        // rather than later.
        cameraService = DalterexSDK.getModule(CameraService.class);
        if (cameraService == null) {
            throw new IllegalStateException("inject cameraService can't be null!");
        }

        downloadKeeper = new DownloadKeeper(cameraService);
        downloadKeeper.start();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        downloadKeeper.destory();
    }

    /**
     * A disconnect and a successful SD card format are handled the same way: the playback, event,
     * warn and park lists are emptied and pending thumbnail jobs are dropped, all under the list
     * lock.
     */
    @Subscribe
    public void onCameraMsg(CameraEBusMsg<Device> msg) {
        switch (msg.msgId) {
            case CameraEBusMsg.DEVICE_DISCONNECTED:
                synchronized (remoteListUpdateLocker) {
                    playbackFileList.clear();
                    eventFileList.clear();
                    warnFileList.clear();
                    parkFileList.clear();
                    downloadKeeper.clearJobs();
                }
                break;
            case CameraEBusMsg.DEVICE_SDCARD_FORMAT_SUCCESS:
                synchronized (remoteListUpdateLocker) {
                    playbackFileList.clear();
                    eventFileList.clear();
                    warnFileList.clear();
                    parkFileList.clear();
                    downloadKeeper.clearJobs();
                }
                break;
        }
    }

    /**
     * Returns a snapshot copy, so callers may sort or change it without affecting the stored list.
     */
    public List<RemoteFile> getRecyclerVideoList() {
        synchronized (remoteListUpdateLocker) {
            List<RemoteFile> recyclerFiles = new ArrayList<RemoteFile>(playbackFileList.size());
            recyclerFiles.addAll(playbackFileList);
            return recyclerFiles;
        }
    }

    public List<RemoteFile> getRaceFileList() {
        synchronized (remoteListUpdateLocker) {
            List<RemoteFile> recyclerFiles = new ArrayList<RemoteFile>(raceFileList.size());
            recyclerFiles.addAll(raceFileList);
            return recyclerFiles;
        }
    }

    public List<RemoteFile> getEventFileList() {
        synchronized (remoteListUpdateLocker) {
            List<RemoteFile> eventFiles = new ArrayList<RemoteFile>(eventFileList.size());
            eventFiles.addAll(eventFileList);
            return eventFiles;
        }
    }

    public List<RemoteFile> getWarnFileList() {
        synchronized (remoteListUpdateLocker) {
            List<RemoteFile> warnFiles = new ArrayList<RemoteFile>(warnFileList.size());
            warnFiles.addAll(warnFileList);
            return warnFiles;
        }
    }

    public List<RemoteFile> getParkFileList() {
        synchronized (remoteListUpdateLocker) {
            List<RemoteFile> parkFiles = new ArrayList<RemoteFile>(parkFileList.size());
            parkFiles.addAll(parkFileList);
            return parkFiles;
        }
    }

    /**
     * Copies the event list and then removes every file that reports itself as downloaded; the
     * stored list is not changed.
     */
    public List<RemoteFile> getUnDownloadEventFileList() {
        List<RemoteFile> unDownloadFiles = new ArrayList<RemoteFile>(eventFileList.size());
        unDownloadFiles.addAll(eventFileList);
        Iterator<RemoteFile> files = unDownloadFiles.iterator();
        while (files.hasNext()) {
            RemoteFile file = files.next();
            if (file.isDownloaded()) {
                files.remove();
            }
        }
        return unDownloadFiles;
    }


    /**
     * Fetches the next recycle page, queues missing thumbnails, and on some device types moves
     * part of the page into the park or warn list. The rest is appended to the playback list, and
     * the method returns a copy of the whole playback list. A null or empty page is returned as
     * is. Example: for devType 2, a page of 10 files with 3 park names adds 3 files to
     * parkFileList (resorted) and 7 to playbackFileList.
     */
    public List<RemoteFile> getRecyclerVideoMoreList() {
        List<RemoteFile> recycleList = cameraService.deviceRouter.handleDeviceRemoteFileMoreList(cameraService.curConnectedDevice, RECYCLE_FILE);
        if (null == recycleList || recycleList.isEmpty()) {
            return recycleList;
        }

        final List<RemoteFile> allNeedDownThumbnails = new LinkedList<RemoteFile>();
        for (RemoteFile file : recycleList) {
            if (!file.isThumbnailExists()) {
                allNeedDownThumbnails.add(file);
            }
        }

        // Queuing runs on its own thread so the caller is not blocked by DownloadKeeper; the false
        // flag differs from the true passed by downloadThumbnailsPrior.
        new NamedThread("add_thumb_jobs") {
            @Override
            public void vrun() {
                downloadKeeper.addJobs(allNeedDownThumbnails, false);
            }
        }.start();

        // Park files are recognised by name and removed from the page through the iterator, so the
        // router must return a modifiable list.
        if (null != cameraService.curConnectedDevice && cameraService.curConnectedDevice.devType == 2) {
            List<RemoteFile> parkFiles = new LinkedList<RemoteFile>();
            Iterator<RemoteFile> recyclerItor = recycleList.iterator();
            while (recyclerItor.hasNext()) {
                RemoteFile recyclerFile = recyclerItor.next();
                if (CommandUtil.isParkFile(recyclerFile.name)) {
                    parkFiles.add(recyclerFile);
                    recyclerItor.remove();
                }
            }

            if(!parkFiles.isEmpty()) {
                synchronized (remoteListUpdateLocker) {
                    this.parkFileList.addAll(parkFiles);
                    // Sorting uses RemoteFile's natural order, so the park list stays ordered
                    // after pages are appended.
                    Collections.sort(this.parkFileList);
                }
                // The change message is posted only when at least one file moved.
                EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_REMOTE_FILE_LIST_CHANGE, PARK_FILE));
            }
        } else if (null != cameraService.curConnectedDevice && cameraService.curConnectedDevice.devType == 8) {
            List<RemoteFile> warnFiles = new LinkedList<>();
            Iterator<RemoteFile> recyclerItor = recycleList.iterator();
            while (recyclerItor.hasNext()) {
                RemoteFile recyclerFile = recyclerItor.next();
                if (ApiUrlUtil.isWarnFileUrl(recyclerFile.remoteUrl)) {
                    // Files whose URL marks them as warn files get makeType 1 before moving, so
                    // later makeType checks see them as that type.
                    recyclerFile.makeType = 1;
                    warnFiles.add(recyclerFile);
                    recyclerItor.remove();
                }
            }

            if(!warnFiles.isEmpty()) {
                synchronized (remoteListUpdateLocker) {
                    warnFileList.addAll(warnFiles);
                    Collections.sort(warnFileList);
                }
                EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_REMOTE_FILE_LIST_CHANGE, WARN_FILE));
            }
        }
        // Appending and copying happen in one locked block, so the returned snapshot includes this
        // page and nothing half-merged.
        synchronized (remoteListUpdateLocker) {
            this.playbackFileList.addAll(recycleList);
            recycleList = new ArrayList<RemoteFile>(playbackFileList.size());
            recycleList.addAll(playbackFileList);
        }

        return recycleList;
    }

    /**
     * Expects a connected device, because curConnectedDevice is dereferenced without a null check;
     * devType 8 gets an empty list without asking the router.
     */
    public List<RemoteFile> getEventFileMoreList() {
        if (cameraService.curConnectedDevice.devType == 8) {
            return new ArrayList<RemoteFile>();
        }
        List<RemoteFile> eventList = cameraService.deviceRouter.handleDeviceRemoteFileMoreList(cameraService.curConnectedDevice, PHOTO_FILE);
        if (null == eventList || eventList.isEmpty()) {
            return eventList;
        }
        final List<RemoteFile> allNeedDownThumbnails = new LinkedList<RemoteFile>();
        for (RemoteFile file : eventList) {
            if (!file.isThumbnailExists()) {
                allNeedDownThumbnails.add(file);
            }
        }
        new NamedThread("add_thumb_jobs") {
            @Override
            public void vrun() {
                downloadKeeper.addJobs(allNeedDownThumbnails, false);
            }
        }.start();

        // Appends the page and snapshots the whole event list under one lock.
        synchronized (remoteListUpdateLocker) {
            this.eventFileList.addAll(eventList);
            eventList = new ArrayList<RemoteFile>(eventFileList.size());
            eventList.addAll(eventFileList);
        }

        return eventList;
    }

    /**
     * On devType 8, warn files come out of recycle paging. When that call returns a non-empty
     * playback snapshot, this method returns the warnFileList field itself; otherwise it returns
     * the null or empty result.
     */
    public List<RemoteFile> getWarnFileMoreList() {
        if (cameraService.curConnectedDevice.devType == 8) {
            List<RemoteFile> warnList = getRecyclerVideoMoreList();
            return null != warnList && warnList.size() > 0 ? warnFileList : warnList;
        }

        // Other devices page warn files directly, with the same thumbnail queuing and
        // append-and-copy steps as the event list.
        List<RemoteFile> warnList = cameraService.deviceRouter.handleDeviceRemoteFileMoreList(cameraService.curConnectedDevice, WARN_FILE);
        if (null == warnList || warnList.isEmpty()) {
            return warnList;
        }

        final List<RemoteFile> allNeedDownThumbnails = new LinkedList<RemoteFile>();
        for (RemoteFile file : warnList) {
            if (!file.isThumbnailExists()) {
                allNeedDownThumbnails.add(file);
            }
        }

        new NamedThread("add_thumb_jobs") {
            @Override
            public void vrun() {
                downloadKeeper.addJobs(allNeedDownThumbnails, false);
            }
        }.start();

        synchronized (remoteListUpdateLocker) {
            this.warnFileList.addAll(warnList);
            warnList = new ArrayList<RemoteFile>(warnFileList.size());
            warnList.addAll(warnFileList);
        }

        return warnList;
    }

    /**
     * Same paging steps for park files: return an empty or null page as is, queue missing
     * thumbnails, append and return a copy.
     */
    public List<RemoteFile> getParkFileMoreList() {
        List<RemoteFile> parkList = cameraService.deviceRouter.handleDeviceRemoteFileMoreList(cameraService.curConnectedDevice, PARK_FILE);
        if (null == parkList || parkList.isEmpty()) {
            return parkList;
        }

        final List<RemoteFile> allNeedDownThumbnails = new LinkedList<RemoteFile>();
        for (RemoteFile file : parkList) {
            if (!file.isThumbnailExists()) {
                allNeedDownThumbnails.add(file);
            }
        }

        new NamedThread("add_thumb_jobs") {
            @Override
            public void vrun() {
                downloadKeeper.addJobs(allNeedDownThumbnails, false);
            }
        }.start();

        synchronized (remoteListUpdateLocker) {
            this.parkFileList.addAll(parkList);
            parkList = new ArrayList<RemoteFile>(parkFileList.size());
            parkList.addAll(parkFileList);
        }

        return parkList;
    }

    /**
     * Same paging steps for race files; the copy is built and returned inside the lock.
     */
    public List<RemoteFile> getRaceFileMoreList() {
        List<RemoteFile> raceList = cameraService.deviceRouter.handleDeviceRemoteFileMoreList(cameraService.curConnectedDevice, RACE_FILE);
        if (null == raceList || raceList.isEmpty()) {
            return raceList;
        }

        final List<RemoteFile> allNeedDownThumbnails = new LinkedList<RemoteFile>();
        for (RemoteFile file : raceList) {
            if (!file.isThumbnailExists()) {
                allNeedDownThumbnails.add(file);
            }
        }

        new NamedThread("add_thumb_jobs") {
            @Override
            public void vrun() {
                downloadKeeper.addJobs(allNeedDownThumbnails, false);
            }
        }.start();

        synchronized (remoteListUpdateLocker) {
            this.raceFileList.addAll(raceList);
            List<RemoteFile> clonRaceList = new ArrayList<RemoteFile>(raceFileList.size());
            clonRaceList.addAll(raceFileList);
            return clonRaceList;
        }
    }

    /**
     * The file's job is queued before it is filed, and the new-file message is posted even when no
     * makeType check matches. The checks run as event, warn, recycle, park, and the first match
     * decides the list, so a type that passes two checks goes to the earlier one.
     */
    public void newRemoteFile(RemoteFile file) {
        Logger.debug(TAG, "new remote file path: " + file.name);
        downloadKeeper.addJob(file);
        synchronized (remoteListUpdateLocker) {
            if (VBaseFile.isEventFile(file.makeType)) {
                eventFileList.add(file);
            } else if (VBaseFile.isWarnFile(file.makeType)) {
                warnFileList.add(file);
            } else if (VBaseFile.isRecycleFile(file.makeType)) {
                playbackFileList.add(file);
            } else if (VBaseFile.isParkFile(file.makeType)) {
                parkFileList.add(file);
            }
        }

        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_HAS_NEW_REMOTE_FILE, file));
    }

    // 用新列表替换指定类型的列表，已存在的文件对象沿用旧对象
    public void remoteFileListChanged(List<RemoteFile> newFileList, int fileType) {
        // The local records searched depend on the type: videos for recycle, park and race; images
        // for photo; both for warn.
        List<VBaseFile> allDownLoadedFiles = new ArrayList<VBaseFile>();
        List<RemoteFile> oldFileList;
        switch (fileType) {
            case RECYCLE_FILE:
                oldFileList = playbackFileList;
                allDownLoadedFiles.addAll(albumService.localResService.dbAllVideos);
                break;
            case PHOTO_FILE:
                oldFileList = eventFileList;
                allDownLoadedFiles.addAll(albumService.localResService.dbAllImages);
                break;
            case WARN_FILE:
                oldFileList = warnFileList;
                allDownLoadedFiles.addAll(albumService.localResService.dbAllVideos);
                allDownLoadedFiles.addAll(albumService.localResService.dbAllImages);
                break;
            case PARK_FILE:
                oldFileList = parkFileList;
                allDownLoadedFiles.addAll(albumService.localResService.dbAllVideos);
                break;
            case RACE_FILE:
                oldFileList = raceFileList;
                allDownLoadedFiles.addAll(albumService.localResService.dbAllVideos);
                break;
            default:
                // Any code other than the five list codes leaves oldFileList null, and the loop
                // below dereferences it, so callers must pass one of them.
                oldFileList = null;
                break;
        }

        synchronized (remoteListUpdateLocker) {
            // Each old file whose remoteUrl appears in the new list replaces that entry at the
            // same position. The new order is kept while old objects, with their download state,
            // stay in use. Example: new [A', B', C'] and old [B] give [A', B, C'].
            for (RemoteFile oldFile : oldFileList) {
                RemoteFile sameFile = null;
                int i = 0;
                for (; i < newFileList.size(); ++i) {
                    RemoteFile tmpFile = newFileList.get(i);
                    if (tmpFile.remoteUrl.equals(oldFile.remoteUrl)) {
                        sameFile = tmpFile;
                        break;
                    }
                }
                if (sameFile != null) {
                    newFileList.remove(sameFile);
                    newFileList.add(i, oldFile);
                }
            }
        }

        // Every file without a thumbnail is queued; files that already exist on disk are also
        // linked to their database record.
        final List<RemoteFile> allNeedDownThumbnails = new LinkedList<RemoteFile>();
        for (RemoteFile file : newFileList) {
            if (!file.isThumbnailExists()) {
                allNeedDownThumbnails.add(file);
            }

            String downloadedFilePath = file.getSavedPath();
            String skyExportFilePath = file.getConvertSavedPath();
            // A file is linked only if its saved path or its converted saved path exists on disk.
            if (!new File(downloadedFilePath).exists() && !new File(skyExportFilePath).exists())
                continue;
            //已经赋值了，就不要再赋值了
            if (null != file.localFile) {
                continue;
            }

            // The loop does not stop at the first match, so when several records share a path, the
            // last one wins; linking also sets downStatus to 4.
            for (VBaseFile localFile : allDownLoadedFiles) {
                if (localFile.getLocalUrl().equals(downloadedFilePath) || localFile.getLocalUrl().equals(skyExportFilePath)) {
                    file.localFile = localFile;
                    file.downStatus = 4;
                }
            }
        }

        new NamedThread("add_thumb_jobs") {
            @Override
            public void vrun() {
                // This single-argument addJobs call is the same one the full refresh uses.
                downloadKeeper.addJobs(allNeedDownThumbnails);
            }
        }.start();

        // The caller's list becomes the service's list; it is not copied. Each type replaces only
        // its own list.
        synchronized (remoteListUpdateLocker) {
            switch (fileType) {
                case RECYCLE_FILE:
                    this.playbackFileList = newFileList;
                    break;
                case PHOTO_FILE:
                    this.eventFileList = newFileList;
                    break;
                case WARN_FILE:
                    this.warnFileList = newFileList;
                    break;
                case PARK_FILE:
                    this.parkFileList = newFileList;
                    break;
                case RACE_FILE:
                    this.raceFileList = newFileList;
                    break;
            }
        }
        // Listeners get the type code, so they can reload just that list.
        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_REMOTE_FILE_LIST_CHANGE, fileType));
    }

    /**
     * Passes a new empty race list, so after this call the stored race list is empty.
     */
    public void remoteFileListChanged(List<RemoteFile> eventList, List<RemoteFile> playbackList, List<RemoteFile> warnList, List<RemoteFile> parkList) {
        remoteFileListChanged(eventList, playbackList, warnList, parkList, new ArrayList<RemoteFile>());
    }

    /**
     * Replaces all five lists at once. The merge, linking and thumbnail steps match the
     * single-type method, and in addition each kept object takes the index of the entry it
     * replaces.
     */
    public void remoteFileListChanged(List<RemoteFile> eventList, List<RemoteFile> playbackList, List<RemoteFile> warnList, List<RemoteFile> parkList, List<RemoteFile> raceList) {
        // When the stored playback list is empty and the new one is not, the first new file is
        // published at once, its thumbnail is queued, ALL_FILE is posted, and the method sleeps 50
        // ms. The merge below then finds that same object by URL and keeps it in the new list.
        if (this.playbackFileList.isEmpty() && !playbackList.isEmpty()) {
            synchronized (remoteListUpdateLocker) {
                this.playbackFileList.add(playbackList.get(0));
            }
            // On devApiType 4 while a recording is active, the DownloadKeeper job is skipped.
            boolean moveEnabled = cameraService.curConnectedDevice != null && cameraService.curConnectedDevice.devApiType == 4 && RecordingSession.getInstance().recording;
            if (!moveEnabled) {
                downloadKeeper.addJob(this.playbackFileList.get(0));
            }
            EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_REMOTE_FILE_LIST_CHANGE, ALL_FILE));
            ThreadUtil.sleep(50);
        }

        synchronized (remoteListUpdateLocker) {
            for (RemoteFile playbackFile : this.playbackFileList) {
                RemoteVideo tmpVideo = null;
                int i = 0;
                for (; i < playbackList.size(); ++i) {
                    RemoteFile tmpFile = playbackList.get(i);
                    if (tmpFile.remoteUrl.equals(playbackFile.remoteUrl)) {
                        // The cast requires matched playback entries to be RemoteVideo instances;
                        // any other subclass throws ClassCastException here.
                        tmpVideo = (RemoteVideo) tmpFile;
                        break;
                    }
                }
                if (tmpVideo != null) {
                    playbackList.remove(tmpVideo);
                    // The object is kept, but its index is taken from the fresh listing, because
                    // indexes can change between listings and deleteFile sorts by them on devType
                    // 7.
                    playbackFile.index = tmpVideo.index;
                    playbackList.add(i, playbackFile);
                }
            }
            for (RemoteFile eventFile : this.eventFileList) {
                RemoteFile sameFile = null;
                int i = 0;
                for (; i < eventList.size(); ++i) {
                    RemoteFile tmpFile = eventList.get(i);
                    if (tmpFile.remoteUrl.equals(eventFile.remoteUrl)) {
                        sameFile = tmpFile;
                        break;
                    }
                }
                if (sameFile != null) {
                    eventList.remove(sameFile);
                    eventFile.index = sameFile.index;
                    eventList.add(i, eventFile);
                }
            }
            for (RemoteFile warnFile : this.warnFileList) {
                RemoteFile sameFile = null;
                int i = 0;
                for (; i < warnList.size(); ++i) {
                    RemoteFile tmpFile = warnList.get(i);
                    if (tmpFile.remoteUrl.equals(warnFile.remoteUrl)) {
                        sameFile = tmpFile;
                        break;
                    }
                }
                if (sameFile != null) {
                    warnList.remove(sameFile);
                    warnFile.index = sameFile.index;
                    warnList.add(i, warnFile);
                }
            }
            for (RemoteFile warnFile : this.parkFileList) {
                RemoteFile sameFile = null;
                int i = 0;
                for (; i < parkList.size(); ++i) {
                    RemoteFile tmpFile = parkList.get(i);
                    if (tmpFile.remoteUrl.equals(warnFile.remoteUrl)) {
                        sameFile = tmpFile;
                        break;
                    }
                }
                if (sameFile != null) {
                    parkList.remove(sameFile);
                    warnFile.index = sameFile.index;
                    parkList.add(i, warnFile);
                }
            }

            for (RemoteFile warnFile : this.raceFileList) {
                RemoteFile sameFile = null;
                int i = 0;
                for (; i < raceList.size(); ++i) {
                    RemoteFile tmpFile = raceList.get(i);
                    if (tmpFile.remoteUrl.equals(warnFile.remoteUrl)) {
                        sameFile = tmpFile;
                        break;
                    }
                }
                if (sameFile != null) {
                    raceList.remove(sameFile);
                    warnFile.index = sameFile.index;
                    raceList.add(i, warnFile);
                }
            }
        }


        // All five new lists are flattened once, so thumbnail queuing and local linking run in a
        // single pass.
        List<RemoteFile> allRemoteFiles = new ArrayList<RemoteFile>(eventList.size() + playbackList.size() + warnList.size() + parkList.size() + raceList.size());
        allRemoteFiles.addAll(eventList);
        allRemoteFiles.addAll(playbackList);
        allRemoteFiles.addAll(warnList);
        allRemoteFiles.addAll(parkList);
        allRemoteFiles.addAll(raceList);
        // clone local list
        List<VBaseFile> allDownLoadedFiles = new ArrayList<VBaseFile>(albumService.localResService.dbAllVideos.size() + albumService.localResService.dbAllImages.size());
        allDownLoadedFiles.addAll(albumService.localResService.dbAllImages);
        allDownLoadedFiles.addAll(albumService.localResService.dbAllVideos);

        // When automatic image download is on, files with mediaType 1 skip thumbnail queuing here
        // but are still linked to local records.
        final boolean downloadImage = DeviceFeatures.shouldAutoDownloadImage();
        final List<RemoteFile> allNeedDownThumbnails = new LinkedList<RemoteFile>();
        for (RemoteFile file : allRemoteFiles) {
            if (!(downloadImage && file.mediaType == 1)) {
                if (!file.isThumbnailExists()) {
                    allNeedDownThumbnails.add(file);
                }
            }

            String downloadedFilePath = file.getSavedPath();
            String skyExportFilePath = file.getConvertSavedPath();
            if (!new File(downloadedFilePath).exists() && !new File(skyExportFilePath).exists())
                continue;
            //已经赋值了，就不要再赋值了
            if (null != file.localFile) {
                continue;
            }

            for (VBaseFile localFile : allDownLoadedFiles) {
                if (localFile.getLocalUrl().equals(downloadedFilePath) || localFile.getLocalUrl().equals(skyExportFilePath)) {
                    file.localFile = localFile;
                    file.downStatus = 4;
                }
            }
        }

        // No thread is started when nothing needs a thumbnail. The thread checks the recording
        // state again when it runs, and then either asks the camera for video thumbnails directly
        // or queues DownloadKeeper jobs.
        if (!allNeedDownThumbnails.isEmpty()) {
            new NamedThread("add_thumb_jobs") {
                @Override
                public void vrun() {
                    boolean moveEnabled = cameraService.curConnectedDevice != null && cameraService.curConnectedDevice.devApiType == 4 && RecordingSession.getInstance().recording;
                    if(moveEnabled){
                        cameraService.cmdSender.requestVideoThumbs(allNeedDownThumbnails);
                    } else {
                        downloadKeeper.addJobs(allNeedDownThumbnails);
                    }
                }
            }.start();
        }

        // The caller's five lists become the service's lists without copying, all inside one lock,
        // so readers see either the old set or the new set.
        synchronized (remoteListUpdateLocker) {
            this.warnFileList = warnList;
            this.playbackFileList = playbackList;
            this.eventFileList = eventList;
            this.parkFileList = parkList;
            this.raceFileList = raceList;
        }
        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_REMOTE_FILE_LIST_CHANGE, ALL_FILE));
    }

    /**
     * Blocks until the thumbnail keeper has paused and the download manager has stopped, and drops
     * queued thumbnail jobs in between; synchronized on the service so two stop requests cannot
     * interleave.
     */
    public synchronized void stopAllDownload() {
        downloadKeeper.pauseAndWait();
        downloadKeeper.clearJobs();
        albumService.cameraDownloadMgr.stopDownloadAndWait();
    }

    /**
     * The listener is attached only while downloadFilePrior runs and is removed as soon as it
     * returns.
     */
    public void downloadFile(RemoteFile file, FileDonwloadListener listener) {
        albumService.cameraDownloadMgr.registerFileDonwloadListener(listener);
        this.albumService.cameraDownloadMgr.downloadFilePrior(file);
        albumService.cameraDownloadMgr.unRegisterFileDonwloadListener(listener);
    }

    /**
     * Queues the file with the true flag, unlike the false used by the paging methods.
     */
    public void downloadThumbnailsPrior(RemoteFile file) {
        Logger.debug(TAG, "downloadKeeper prior:" + file.remoteUrl);
        downloadKeeper.addJob(file, true);
    }

    /**
     * Returns false only when no device is connected. A failed mode switch and a throttled call
     * both return true without fetching. A fetch happens when needRefresh is set and more than 2 s
     * have passed, or when more than 60 s have passed in any case. Example: needRefresh with 1.5 s
     * elapsed does not fetch, 3 s does; without needRefresh, 30 s does not, 61 s does.
     */
    public boolean refreshCameraFileListAndChangModeToPlayback(boolean needRefresh) {
        if (!cameraService.isCurDevConnected())
            return false;

        synchronized (refreshFileLock) {
            if (!cameraService.swithchWorkMode(cameraService.curConnectedDevice, 2)) {
                return true;
            }
            if (!(needRefresh && System.currentTimeMillis() - lastUpdateListTime > 2 * 1000
                    || System.currentTimeMillis() - lastUpdateListTime > 60 * 1000))
                return true;
            // The time is stored before the fetch, so a failed fetch still counts for the
            // throttle.
            lastUpdateListTime = System.currentTimeMillis();
            return cameraService.deviceRouter.handleDeviceRemoteFileList(cameraService.curConnectedDevice).isSuccess();
        }
    }

    /**
     * Wraps the single file in a list so both paths share the sorting, listener and list-removal
     * logic.
     */
    public boolean deleteFile(RemoteFile file, boolean deleteLocal, OnFileDeletedListener onFileDeletedListener) {
        List<RemoteFile> deleteFiles = new ArrayList<RemoteFile>(1);
        deleteFiles.add(file);
        return deleteFile(deleteFiles, deleteLocal, onFileDeletedListener);
    }

    /**
     * Returns false when disconnected and true for a null or empty list. Otherwise it returns true
     * only if every file was deleted.
     */
    public boolean deleteFile(List<RemoteFile> deleteFiles, boolean deleteLocal, OnFileDeletedListener onFileDeletedListener) {
        if (!cameraService.isCurDevConnected()) {
            return false;
        }
        if (null == deleteFiles || deleteFiles.isEmpty()) {
            return true;
        }
        // Sorts the caller's list in place: devType 7 by index, highest first, for example indexes
        // [3, 9, 5] become [9, 5, 3]; other devices use natural order.
        if (cameraService.curConnectedDevice.devType == 7) {
            Collections.sort(deleteFiles, new Comparator<RemoteFile>() {
                @Override
                public int compare(RemoteFile file1, RemoteFile file2) {
                    int index1 = file1.index;
                    int index2 = file2.index;
                    if (index1 > index2) {
                        return -1;
                    } else if (index1 == index2) {
                        return 0;
                    }
                    return 1;
                }
            });
        } else {
            Collections.sort(deleteFiles);
        }

        Logger.debug(TAG, "delete camera file size:" + deleteFiles.size());
        boolean success = true;
        AbsDeviceRouter deviceConnector = cameraService.deviceRouter;
        for (RemoteFile file : deleteFiles) {
            boolean fileSuc = deviceConnector.deleteRemoteFile(cameraService.curConnectedDevice, file);
            // Because of the short-circuit below, the local copy is deleted only when deleteLocal
            // is set, the local file exists and the remote delete succeeded.
            if (deleteLocal && null != file.localFile && file.localFile.exists()) {
                fileSuc = fileSuc && file.localFile.delete();
            }
            // One failure clears the overall result but does not stop the loop, and the listener
            // gets a per-file callback either way.
            if (!fileSuc) {
                success = false;
            }
            if (null != onFileDeletedListener) {
                if (fileSuc) {
                    onFileDeletedListener.deleteSuccessed(file);
                } else {
                    onFileDeletedListener.deleteFailed(file);
                }
            }
        }
        // Deleted files are removed from these four lists whether or not their delete succeeded,
        // and the message carries the whole requested list.
        synchronized (remoteListUpdateLocker) {
            playbackFileList.removeAll(deleteFiles);
            eventFileList.removeAll(deleteFiles);
            warnFileList.removeAll(deleteFiles);
            parkFileList.removeAll(deleteFiles);
        }
        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_REMOTE_FILE_DELETED, deleteFiles));
        return success;
    }


    // 多镜头设备：同时删除与待删文件相邻、文件名前缀或创建时间相同的文件
    public <T extends RemoteFile, R extends RemoteFile> void dealDoubleCamDelFile(List<T> listA, List<R> delFiles) {
        // Runs only for a multi-camera device with devApiType 2 and this exact sp value; otherwise
        // delFiles is left unchanged.
        if (cameraService.curConnectedDevice != null && cameraService.curConnectedDevice.isMultiCam()
                && cameraService.curConnectedDevice.devApiType == 2 && "OULI".equals(cameraService.curConnectedDevice.sp)) {
            // The loop walks a snapshot, so files added to delFiles during the pass do not cause a
            // concurrent modification error and their own neighbours are not checked. A file
            // missing from listA has index -1, so only listA's first element is checked against
            // it.
            List<RemoteFile> fAllList = new ArrayList<RemoteFile>(delFiles.size());
            fAllList.addAll(delFiles);
            for (RemoteFile file : fAllList) {
                int index = listA.indexOf(file);
                if (index - 1 >= 0) {
                    judgeAndAddDelFile(listA, delFiles, file, index - 1);
                }
                if (index + 1 <= listA.size() - 1) {
                    judgeAndAddDelFile(listA, delFiles, file, index + 1);
                }
            }
            fAllList.clear();
        }
    }

    /**
     * Adds the neighbour at nIndex to delFiles when its name matches the file's name up to the
     * character before the last dot, or when both have the same createTime; duplicates are not
     * added.
     */
    private <T extends RemoteFile, R extends RemoteFile> void judgeAndAddDelFile(List<T> listA, List<R> delFiles, RemoteFile file, int nIndex) {
        RemoteFile dbFile = listA.get(nIndex);
        if (null != dbFile) {
            try {
                // Example: for "ABC_0001F.MP4" the dot is at 9, so startIndex is 8 and "ABC_0001"
                // is compared, which also matches "ABC_0001R.MP4".
                int startIndex = file.name.lastIndexOf(".") - 1;
                if (file.name.substring(0, startIndex).equals(dbFile.name.substring(0, startIndex))) {
                    if (!delFiles.contains(dbFile)) {
                        delFiles.add((R) dbFile);
                    }
                    return;
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            // This check also runs when the names differ, so a neighbour with a different name but
            // the same createTime is still added.
            if (dbFile.createTime == file.createTime) {
                if (!delFiles.contains(dbFile)) {
                    delFiles.add((R) dbFile);
                }
            }
        }
    }

}
