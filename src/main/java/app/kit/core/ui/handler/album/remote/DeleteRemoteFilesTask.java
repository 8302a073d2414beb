/*
 * Deletes a remote album's selection off the UI thread. doInBackground copies the selection,
 * passes it with the full file list to dealDoubleCamDelFile, and then deletes it. onPostExecute,
 * back on the UI thread, dismisses the dialog, shows a toast and reloads the list, unless the
 * layout was destroyed.
 */
package app.kit.core.ui.handler.album.remote;

import java.util.ArrayList;
import java.util.List;

import app.task.async.BackgroundTask;
import lib.common.base.util.toast.ToastUtil;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.listener.OnFileDeletedListener;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.RemoteResService;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumListLayout;

/**
 * Deletes the files selected in a remote album grid from the camera (with the paired files of
 * multi-lens cameras), then closes the grid's waiting dialog, reports the result and leaves
 * selection mode. The grid drops the files when RemoteResService posts 198915.
 */
public class DeleteRemoteFilesTask extends BackgroundTask<Void, Boolean> {

    private final RemoteAlbumListLayout layout;

    public DeleteRemoteFilesTask(RemoteAlbumListLayout layout) {
        this.layout = layout;
    }

    @Override
    public Boolean doInBackground(Void params) {
        RemoteResService resService = layout.resService;
        // Working on a copy keeps the delete independent of changes to the layout's selection
        // while the task runs.
        List<RemoteFile> files = new ArrayList<>(layout.selectedFiles);
        resService.dealDoubleCamDelFile(layout.remoteFiles, files);
        return resService.deleteFile(files, false, OnFileDeletedListener.LOG);
    }

    @Override
    public void onPostExecute(Boolean success) {
        // The dialog is closed before the destroyed check, so it never outlives the task even for
        // a destroyed layout.
        if (layout.loadingDialog != null) {
            layout.loadingDialog.dismiss();
        }
        if (layout.destroyed) {
            return;
        }
        // A null result counts as a failure.
        ToastUtil.show(Boolean.TRUE.equals(success) ? R.string.comm_file_del_done : R.string.comm_file_del_failed);
        layout.loadFiles();
    }
}
