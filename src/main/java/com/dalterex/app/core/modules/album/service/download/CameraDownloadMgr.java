/*
 * Callers put files on one shared queue and a single worker thread started by init() takes them
 * from the head one at a time. For each file it sets curFile, runs the transfer through
 * DownloadHandler, then clears curFile and wakes every waiter. The waitingFiles list is both the
 * queue and the monitor that guards curFile, so every change under it ends with notifyAll. Waiters
 * in waitFor and stopDownloadAndWait also re-check every 500 ms. A cancel of the running file only
 * raises curCancelled, which the transfer sees at its next progress callback. The outcome is
 * settled after the transfer returns: downStatus 4 set by the handler wins over cancel, and cancel
 * wins over failure.
 */
package com.dalterex.app.core.modules.album.service.download;

import app.base.util.NamedThread;
import app.device.cam.DeviceFeatures;
import lib.base.util.Logger;
import lib.net.http.download.DownloadException;
import lib.net.http.download.DownloadListener;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.listener.FileDonwloadListener;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.base.service.AbsMgr;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Downloads camera files into the local album one after the other on its own thread (through
 * DownloadHandler). A file's downStatus tells where it stands: 1 waiting, 2 downloading,
 * 3 cancelled, 4 done, 5 failed; the registered FileDonwloadListeners hear every step. A photo the
 * camera announces as needing download (198144) is fetched when images are auto-downloaded.
 */
public class CameraDownloadMgr extends AbsMgr {
    public static final String TAG = "CameraDownloadMgr";

    public CameraService cameraService;
    /**
     * Holds the files not yet started, in download order. Every read or change of it, or of
     * curFile, happens under this list's monitor.
     */
    public final LinkedList<RemoteFile> waitingFiles = new LinkedList<>();
    /** The file being downloaded, or null. */
    public volatile RemoteFile curFile;
    /** Cancel asked for curFile. */
    public volatile boolean curCancelled;
    public final List<FileDonwloadListener> listeners = Collections.synchronizedList(new ArrayList<FileDonwloadListener>());
    /**
     * Once true, waitFor and stopDownloadAndWait return and the worker exits at its next check.
     * init() sets it back to false.
     */
    public volatile boolean destroyed;
    public NamedThread worker;

    public CameraDownloadMgr(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    @Override
    public void init() {
        synchronized (waitingFiles) {
            destroyed = false;
            worker = new NamedThread("camera_file_download") {
                @Override
                public void vrun() {
                    runDownloads();
                }
            };
            worker.start();
        }
        // Subscribes only after the worker is running, so an auto-download queued from an event
        // always has a thread to take it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        EventBus.getDefault().unregister(this);
        // Cancels and waits while destroyed is still false, so the wait really covers the running
        // file. Only then does setting the flag wake the idle worker so it returns.
        stopDownloadAndWait();
        synchronized (waitingFiles) {
            destroyed = true;
            waitingFiles.notifyAll();
        }
    }

    @Subscribe
    public void onAlbumMsg(AlbumEBusMsg msg) {
        // Queued with markWaiting and async, so the event thread is never blocked by the transfer.
        if (msg.msgId == AlbumEBusMsg.RESOURCE_IMG_NEED_DOWNLOAD && msg.param instanceof RemoteImage && DeviceFeatures.shouldAutoDownloadImage()) {
            List<RemoteFile> files = new ArrayList<>(1);
            files.add((RemoteFile) msg.param);
            downloadFile(files, true, true);
        }
    }

    public void registerFileDonwloadListener(FileDonwloadListener listener) {
        // A null listener and an already registered listener are both ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterFileDonwloadListener(FileDonwloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Queues files that are not downloaded yet (already downloaded ones keep status 4).
     *
     * @param markWaiting set the queued files to status 1 (waiting)
     * @param async       return at once; false waits until these files have all ended
     */
    public void downloadFile(List<RemoteFile> files, boolean markWaiting, boolean async) {
        // Only files added by this call go into queued, so a synchronous call waits just for them.
        // Example: A is already downloaded, B is running and C is new. A gets status 4, B is
        // skipped and not waited for, and C is appended with status 1.
        List<RemoteFile> queued = new ArrayList<>(files.size());
        synchronized (waitingFiles) {
            for (RemoteFile file : files) {
                if (file.isDownloaded()) {
                    file.downStatus = 4;
                    continue;
                }
                if (file.equals(curFile) || waitingFiles.contains(file)) {
                    continue;
                }
                if (markWaiting) {
                    file.downStatus = 1;
                }
                waitingFiles.addLast(file);
                queued.add(file);
            }
            waitingFiles.notifyAll();
        }
        if (!async) {
            waitFor(queued);
        }
    }

    /** Downloads file ahead of the queue and returns once it has ended (done, failed or cancelled). */
    public void downloadFilePrior(RemoteFile file) {
        // A file on disk already ends here and no listener hears of it.
        if (file.isDownloaded()) {
            file.downStatus = 4;
            return;
        }
        synchronized (waitingFiles) {
            // A running file is left alone and only waited for. Any other file is removed first,
            // so moving it to the head never queues it twice.
            if (!file.equals(curFile)) {
                waitingFiles.remove(file);
                file.downStatus = 1;
                waitingFiles.addFirst(file);
                waitingFiles.notifyAll();
            }
        }
        List<RemoteFile> files = new ArrayList<>(1);
        files.add(file);
        waitFor(files);
    }

    /** A waiting file is dropped; the running one is stopped. Either way it ends with status 3. */
    public void cancelDownloadFile(RemoteFile file) {
        // curCancelled is raised only if the file is the running one. If the file is neither
        // running nor waiting, nothing happens.
        boolean wasWaiting;
        synchronized (waitingFiles) {
            if (file.equals(curFile)) {
                curCancelled = true;
                wasWaiting = false;
            } else {
                wasWaiting = waitingFiles.remove(file);
            }
        }
        // A waiting file is settled here. The running one gets status 3 in download() after its
        // transfer returns, unless it completed first.
        if (wasWaiting) {
            file.downStatus = 3;
            notifyStopped(file);
        } else if (file.equals(curFile) && cameraService.deviceRouter != null) {
            // Transfers that report progress stop at their next chunk (onDownloadSize answers
            // true); the router stops the others itself.
            cameraService.deviceRouter.interruptDownload(cameraService.curConnectedDevice, file, new DownloadListener() {
            });
        }
    }

    public void cancelDownloadFiles(List<RemoteFile> files) {
        // Iterates over a copy, so listener callbacks that change the caller's list cannot break
        // the loop.
        for (RemoteFile file : new ArrayList<>(files)) {
            cancelDownloadFile(file);
        }
    }

    public boolean isInDownloading() {
        synchronized (waitingFiles) {
            return curFile != null || !waitingFiles.isEmpty();
        }
    }

    /** Cancels every waiting and the running download and returns once nothing runs. */
    public void stopDownloadAndWait() {
        List<RemoteFile> dropped;
        RemoteFile running;
        synchronized (waitingFiles) {
            // The queue is taken and emptied under the lock so the worker cannot start any of
            // these files. Listeners are told afterwards, without the lock held.
            dropped = new ArrayList<>(waitingFiles);
            waitingFiles.clear();
            running = curFile;
        }
        for (RemoteFile file : dropped) {
            file.downStatus = 3;
            notifyStopped(file);
        }
        if (running != null) {
            // If the running file ended in the meantime, cancelDownloadFile finds it neither
            // running nor waiting and does nothing.
            cancelDownloadFile(running);
        }
        // On the worker thread curFile is cleared only after download() returns, so waiting here
        // would never end.
        if (Thread.currentThread() == worker) {
            // Called from a listener of the running download: it ends once the callback returns.
            return;
        }
        synchronized (waitingFiles) {
            while (curFile != null && !destroyed) {
                try {
                    waitingFiles.wait(500L);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and returns without waiting further.
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    /**
     * Checks the files in order and moves on once a file is neither running nor queued. Destroy or
     * an interrupt ends the whole wait early.
     */
    private void waitFor(List<RemoteFile> files) {
        synchronized (waitingFiles) {
            for (RemoteFile file : files) {
                while (!destroyed && (file.equals(curFile) || waitingFiles.contains(file))) {
                    try {
                        waitingFiles.wait(500L);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }

    private void runDownloads() {
        while (true) {
            RemoteFile file;
            synchronized (waitingFiles) {
                // With nothing queued the worker sleeps until a queueing call, destroy or an
                // interrupt wakes it.
                while (!destroyed && waitingFiles.isEmpty()) {
                    try {
                        waitingFiles.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (destroyed) {
                    return;
                }
                file = waitingFiles.removeFirst();
                curFile = file;
                // Resets the flag as each file starts, so a cancel meant for the previous file
                // cannot stop this one.
                curCancelled = false;
            }
            try {
                download(file);
            } finally {
                synchronized (waitingFiles) {
                    curFile = null;
                    curCancelled = false;
                    waitingFiles.notifyAll();
                }
            }
        }
    }

    private void download(final RemoteFile file) {
        // One-element arrays let the anonymous listener record values that download() reads after
        // the transfer returns.
        final boolean[] sizeReported = {false};
        final Exception[] error = {null};
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onStart(long total) {
                // A total of zero or less keeps the fileSize the file already had.
                if (total > 0) {
                    file.fileSize = total;
                }
                for (FileDonwloadListener l : copyListeners()) {
                    l.onStart(file, total);
                }
            }

            @Override
            public boolean onDownloadSize(long downloaded) {
                sizeReported[0] = true;
                file.downedSize = downloaded;
                for (FileDonwloadListener l : copyListeners()) {
                    l.onDownloadSize(file, downloaded);
                }
                // Returning true asks the transfer to stop at this chunk.
                return isInterrupted(file);
            }

            @Override
            public void onDownloadPercent(float percent) {
                // Transfers that only report a fraction (SDK downloads) still move the byte count.
                if (!sizeReported[0]) {
                    // Used only until a byte count has been reported. Example: percent 0.25 with
                    // fileSize 4000000 gives downedSize 1000000.
                    file.downedSize = (long) (percent * file.fileSize);
                    for (FileDonwloadListener l : copyListeners()) {
                        l.onDownloadSize(file, file.downedSize);
                    }
                }
            }

            @Override
            public void onDownError(Exception e, String localPath) {
                // Only recorded here; the outcome is decided after the transfer returns.
                error[0] = e;
            }
        };

        file.downStatus = 2;
        file.downedSize = 0;
        try {
            // A missing or disconnected camera is thrown and caught below. It then ends as a
            // failure unless the file was cancelled.
            if (cameraService.curConnectedDevice == null || !cameraService.isCurDevConnected()) {
                throw new DownloadException("camera disconnected");
            }
            new DownloadHandler(cameraService).downLoadFile(file, listener);
        } catch (Exception e) {
            // An error reported through the listener is kept in preference to the exception
            // thrown.
            if (error[0] == null) {
                error[0] = e;
            }
        }

        // Status 4 is set only by DownloadHandler.onFileDownloaded. A transfer that returns
        // without it and without a cancel is a failure, even when no error was recorded.
        if (file.downStatus == 4) {
            Logger.d(TAG, "downloaded: " + file.remoteUrl);
            for (FileDonwloadListener l : copyListeners()) {
                l.onFinish(file);
            }
        } else if (curCancelled) {
            file.downStatus = 3;
            notifyStopped(file);
        } else {
            Logger.w(TAG, "download of " + file.remoteUrl + " failed: " + error[0]);
            file.downStatus = 5;
            // A non-DownloadException error, or none at all, is wrapped so that listeners always
            // receive a DownloadException.
            DownloadException ex = error[0] instanceof DownloadException ? (DownloadException) error[0]
                    : new DownloadException("download failed: " + file.remoteUrl, error[0]);
            for (FileDonwloadListener l : copyListeners()) {
                l.onDownError(file, ex);
            }
        }
    }

    /**
     * When a listener asks to interrupt, the flag becomes sticky for this file. The transfer stops
     * and the file then ends with status 3.
     */
    private boolean isInterrupted(RemoteFile file) {
        if (curCancelled) {
            return true;
        }
        for (FileDonwloadListener l : copyListeners()) {
            if (l.isInterrupt(file)) {
                curCancelled = true;
                return true;
            }
        }
        return false;
    }

    private void notifyStopped(RemoteFile file) {
        for (FileDonwloadListener l : copyListeners()) {
            l.onStopped(file);
        }
    }

    /**
     * The copy is taken under the list's own lock, so callbacks may register or unregister
     * listeners during dispatch.
     */
    private List<FileDonwloadListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<>(listeners);
        }
    }
}
