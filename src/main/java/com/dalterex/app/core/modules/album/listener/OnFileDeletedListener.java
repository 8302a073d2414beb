/*
 * Callback pair that reports, file by file, whether a camera delete went through. LOG is a
 * ready-made instance that writes each outcome to the log, a success at debug level and a refusal
 * as a warning, for callers with nothing else to do per file.
 */
package com.dalterex.app.core.modules.album.listener;

import com.dalterex.app.core.modules.album.model.RemoteFile;

import lib.base.util.Logger;

/**
 * Told, file by file, how a delete of camera files went (RemoteResService.deleteFile).
 */
public interface OnFileDeletedListener {

    /**
     * Logs each file's outcome, for a caller that needs only the delete's result: the service
     * counts a refused file as a failure only when it has a listener to tell.
     */
    OnFileDeletedListener LOG = new OnFileDeletedListener() {
        @Override
        public void deleteSuccessed(RemoteFile file) {
            Logger.d("OnFileDeletedListener", "deleted " + file.remoteUrl);
        }

        @Override
        public void deleteFailed(RemoteFile file) {
            Logger.w("OnFileDeletedListener", "the camera did not delete " + file.remoteUrl);
        }
    };

    void deleteSuccessed(RemoteFile file);

    void deleteFailed(RemoteFile file);
}
