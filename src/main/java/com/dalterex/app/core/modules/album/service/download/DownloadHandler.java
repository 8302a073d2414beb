/*
 * Wraps the caller's listener in one that forwards every callback unchanged. On onFinish the
 * wrapper first runs onFileDownloaded, which moves the file into place and sets localFile and
 * downStatus 4. CameraDownloadMgr reads that status after the call returns to tell a completed
 * transfer from a failed one. A file whose move leaves nothing at the download path never gets
 * status 4. The instance keeps no state beyond cameraService, so a new one can be made for each
 * file.
 */
package com.dalterex.app.core.modules.album.service.download;

import app.util.FileUtils;
import lib.base.util.Logger;
import lib.net.http.download.DownloadListener;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Downloads one camera file into the local album through the connected camera's router
 * (downloadImage / downloadVideo), on the calling thread. When the transfer completes the file is
 * moved from its "_tmp.mp4" name (videos) to its download path, added to the local album
 * (localFile set, downStatus 4) and "download done" (197634) is posted.
 */
public class DownloadHandler {
    public static final String TAG = "DownloadHandler";

    public CameraService cameraService;

    public DownloadHandler(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    /** Downloads file; a failed transfer is thrown. */
    public void downLoadFile(RemoteFile file) throws Exception {
        downLoadFile(file, null);
    }

    /**
     * Downloads file to the current camera's router, reporting to listener (may be null). Images
     * (mediaType 1) go through downloadImage, everything else through downloadVideo.
     */
    public void downLoadFile(final RemoteFile file, final DownloadListener listener) throws Exception {
        Device device = cameraService.curConnectedDevice;
        // Checked before the router is touched. In CameraDownloadMgr this exception makes the file
        // end with status 5.
        if (device == null || cameraService.deviceRouter == null) {
            throw new IllegalStateException("no camera connected");
        }
        // The routers leave the local album entry to the listener when one is given, so the
        // handler always passes one.
        DownloadListener doneListener = new DownloadListener() {
            @Override
            public void onStart(long total) {
                if (listener != null) {
                    listener.onStart(total);
                }
            }

            @Override
            public boolean onDownloadSize(long downloaded) {
                // Without a listener this answers false, so the transfer is never asked to stop.
                return listener != null && listener.onDownloadSize(downloaded);
            }

            @Override
            public void onDownloadPercent(float percent) {
                if (listener != null) {
                    listener.onDownloadPercent(percent);
                }
            }

            @Override
            public void onFinish(String localPath) {
                // Runs before the caller's onFinish, so the caller already sees downStatus 4 and
                // localFile set.
                onFileDownloaded(file, localPath);
                if (listener != null) {
                    listener.onFinish(localPath);
                }
            }

            @Override
            public void onFailed(String url) {
                if (listener != null) {
                    listener.onFailed(url);
                }
            }

            @Override
            public void onDownError(Exception e, String localPath) {
                if (listener != null) {
                    listener.onDownError(e, localPath);
                }
            }

            @Override
            public void onStopped(String remoteUrl, String localPath) {
                if (listener != null) {
                    listener.onStopped(remoteUrl, localPath);
                }
            }
        };
        Logger.d(TAG, "download " + file.remoteUrl + " -> " + file.getDownloadDestPath());
        // Any mediaType other than MEDIA_IMAGE is sent through downloadVideo.
        if (file.mediaType == RemoteFile.MEDIA_IMAGE) {
            cameraService.deviceRouter.downloadImage(device, file, doneListener);
        } else {
            cameraService.deviceRouter.downloadVideo(device, file, doneListener);
        }
    }

    /**
     * A transfer of file ended complete at localPath: a "_tmp" copy is moved to the download path,
     * then the file joins the local album.
     */
    public static void onFileDownloaded(RemoteFile file, String localPath) {
        String destPath = file.getDownloadDestPath();
        // A move happens only when the transfer wrote somewhere other than the download path and
        // that file exists. A null localPath means the file is expected at destPath already.
        if (localPath != null && !localPath.equals(destPath) && new File(localPath).exists()) {
            FileUtils.moveFile(localPath, destPath);
        }
        // If nothing ended at the download path, the file keeps its previous status and no event
        // is posted.
        if (!new File(destPath).exists()) {
            Logger.w(TAG, "downloaded file missing: " + destPath);
            return;
        }
        AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
        file.localFile = albumService.localResService.newFileDownload(file);
        // Progress is set to the full size, so listeners show a complete bar.
        file.downedSize = file.fileSize;
        file.downStatus = 4;
        // Posted last, once localFile, size and status are all set.
        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_DOWNLOAD_FINISH, file));
    }
}
