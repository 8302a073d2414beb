/*
 * Callers add thumbnail jobs to a shared queue and wake a single worker thread started by start().
 * The worker takes the head job and marks working while it fetches the file's thumbnail through
 * the router. It clears the mark in a finally block and notifies, so pauseAndWait can return.
 * paused stops only the taking of new jobs and never interrupts a running fetch. Every field is
 * read and written under the jobs monitor. The worker exits once destroyed is set or worker no
 * longer refers to it. A job is dropped after one attempt, whether it fails or the camera is
 * disconnected.
 */
package com.dalterex.app.core.modules.album.service.download;

import app.base.util.NamedThread;
import lib.base.util.Logger;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import java.util.LinkedList;
import java.util.List;

/**
 * Fetches the thumbnails of camera files one at a time on its own thread, through the connected
 * camera's router (downloadFileThumbnail; the big picture when the file asks for it with
 * isNeedDownBigThumb). Each thumbnail fetched is announced with 197635. The queue can be paused
 * (pauseAndWait waits for the running job) while the camera is busy with something else.
 */
public class DownloadKeeper {
    public static final String TAG = "DownloadKeeper";

    public CameraService cameraService;
    /**
     * The queue, and the monitor for paused, destroyed, working and worker.
     */
    public final LinkedList<RemoteFile> jobs = new LinkedList<>();
    public boolean paused;
    public boolean destroyed;
    /** A job is being fetched; pauseAndWait waits for it. */
    public boolean working;
    public NamedThread worker;

    public DownloadKeeper(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    public void start() {
        synchronized (jobs) {
            // Calling start() twice starts only one thread. After destory() has cleared worker,
            // start() can create a new one.
            if (worker != null) {
                return;
            }
            destroyed = false;
            worker = new NamedThread("thumb_download_keeper") {
                @Override
                public void vrun() {
                    runJobs();
                }
            };
            worker.start();
        }
    }

    /** Stops the thread; queued jobs are dropped. */
    public void destory() {
        synchronized (jobs) {
            destroyed = true;
            // A fetch already running finishes first; the thread then sees destroyed and returns.
            jobs.clear();
            worker = null;
            jobs.notifyAll();
        }
    }

    public void clearJobs() {
        synchronized (jobs) {
            // Has no effect on the job being fetched. No wake-up is needed because nothing was
            // added.
            jobs.clear();
        }
    }

    public void addJob(RemoteFile file) {
        addJob(file, false);
    }

    /** prior puts the file at the head of the queue (moving it there if it is queued already). */
    public void addJob(RemoteFile file, boolean prior) {
        if (file == null) {
            return;
        }
        synchronized (jobs) {
            if (prior) {
                // Example: with queue [A, B, C], addJob(C, true) gives [C, A, B]. A job added
                // without prior that is already queued keeps its place.
                jobs.remove(file);
                jobs.addFirst(file);
            } else if (!jobs.contains(file)) {
                jobs.addLast(file);
            }
            jobs.notifyAll();
        }
    }

    public void addJobs(List<RemoteFile> files) {
        addJobs(files, false);
    }

    /** prior puts the files, in their order, ahead of the queued jobs. */
    public void addJobs(List<RemoteFile> files, boolean prior) {
        if (files == null || files.isEmpty()) {
            return;
        }
        synchronized (jobs) {
            if (prior) {
                // Example: with queue [A, B, C], addJobs([C, D], true) gives [C, D, A, B].
                jobs.removeAll(files);
                jobs.addAll(0, files);
            } else {
                for (RemoteFile file : files) {
                    if (!jobs.contains(file)) {
                        jobs.addLast(file);
                    }
                }
            }
            jobs.notifyAll();
        }
    }

    /** No new job starts until resume(); returns once the running job, if any, has ended. */
    public void pauseAndWait() {
        synchronized (jobs) {
            paused = true;
            // Waits in 500 ms steps until the running job ends or the keeper is destroyed. paused
            // stays set even when an interrupt cuts the wait short.
            while (working && !destroyed) {
                try {
                    jobs.wait(500L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    public void resume() {
        synchronized (jobs) {
            // Wakes the worker so it takes up queued jobs again.
            paused = false;
            jobs.notifyAll();
        }
    }

    private void runJobs() {
        while (true) {
            RemoteFile file;
            synchronized (jobs) {
                // The thread also stops waiting once worker no longer refers to it, which lets it
                // exit after destory().
                while (!destroyed && worker == Thread.currentThread() && (paused || jobs.isEmpty())) {
                    try {
                        jobs.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (destroyed || worker != Thread.currentThread()) {
                    return;
                }
                file = jobs.removeFirst();
                // working is set under the same lock that removes the job, so pauseAndWait never
                // misses a job that has been taken but not started.
                working = true;
            }
            try {
                fetchThumbnail(file);
            } finally {
                synchronized (jobs) {
                    working = false;
                    jobs.notifyAll();
                }
            }
        }
    }

    private void fetchThumbnail(RemoteFile file) {
        // A thumbnail already on disk ends the job at once. Which file is checked depends on
        // isNeedDownBigThumb.
        boolean exists = file.isNeedDownBigThumb ? file.isThumbnailBigExists() : file.isThumbnailExists();
        if (exists) {
            return;
        }
        Device device = cameraService.curConnectedDevice;
        // Without a connected camera the job is dropped, not put back in the queue.
        if (device == null || !cameraService.isCurDevConnected() || cameraService.deviceRouter == null) {
            return;
        }
        try {
            if (file.isNeedDownBigThumb && !file.isThumbnailExists()) {
                // a router keeps the big picture only beside the small thumbnail: that one first
                file.isNeedDownBigThumb = false;
                cameraService.deviceRouter.downloadFileThumbnail(device, file);
                file.isNeedDownBigThumb = true;
            }
            // The event is posted only when the router reports success.
            if (cameraService.deviceRouter.downloadFileThumbnail(device, file)) {
                EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH, file));
            }
        } catch (Exception e) {
            // A failed fetch is logged and not retried.
            Logger.w(TAG, "thumbnail of " + file.remoteUrl + " failed: " + e);
        }
    }
}
