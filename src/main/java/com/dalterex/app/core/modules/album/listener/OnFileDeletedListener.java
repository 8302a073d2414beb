package com.dalterex.app.core.modules.album.listener;

import com.dalterex.app.core.modules.album.model.RemoteFile;

/**
 * Told, file by file, how a delete of camera files went (RemoteResService.deleteFile).
 */
public interface OnFileDeletedListener {

    void deleteSuccessed(RemoteFile file);

    void deleteFailed(RemoteFile file);
}
