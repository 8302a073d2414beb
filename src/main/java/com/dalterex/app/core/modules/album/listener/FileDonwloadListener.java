package com.dalterex.app.core.modules.album.listener;

import lib.net.http.download.DownloadException;

import com.dalterex.app.core.modules.album.model.RemoteFile;

/**
 * Progress and outcome of the camera files the download manager fetches. The callbacks run on
 * the manager's worker thread; the file's downStatus and downedSize are set before each call.
 */
public interface FileDonwloadListener {

    /** The transfer of file starts; size is its full length in bytes (0 when unknown). */
    void onStart(RemoteFile file, long size);

    /** Bytes of file written so far. */
    void onDownloadSize(RemoteFile file, long size);

    /** Asked during the transfer: true stops the download of file. */
    boolean isInterrupt(RemoteFile file);

    /** The download failed (downStatus 5). */
    void onDownError(RemoteFile file, DownloadException ex);

    /** The download was cancelled (downStatus 3). */
    void onStopped(RemoteFile file);

    /** The file is in the local album (downStatus 4, localFile set). */
    void onFinish(RemoteFile file);
}
