/*
 * Deletes the photo the remote image viewer is showing. The constructor fixes the file at the
 * viewer's current index. doInBackground asks AlbumService's remote resource service to delete it
 * on the camera. onPostExecute then updates the viewer. remoteFiles and filePaths are kept
 * parallel, so on success both lose the same index before onFileDeleted runs.
 */
package lib.common.app.ui.task;

import android.view.View;

import app.task.async.BackgroundTask;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.listener.OnFileDeletedListener;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.RemoteImagePagerActivity;

/**
 * Deletes the photo shown in the remote image viewer from the camera. On success the photo leaves
 * the viewer's lists and the viewer moves on (onFileDeleted); on failure a notice is shown.
 */
public class DeleteFileTask extends BackgroundTask<Void, Boolean> {

    private final RemoteImagePagerActivity activity;
    private final RemoteFile file;

    /**
     * The file is taken at construction, so a page change during the delete does not change which
     * file goes. currentIndex must be a valid index of remoteFiles, or get throws.
     */
    public DeleteFileTask(RemoteImagePagerActivity activity) {
        this.activity = activity;
        this.file = activity.remoteFiles.get(activity.currentIndex);
    }

    @Override
    public Boolean doInBackground(Void params) {
        return DalterexSDK.getModule(AlbumService.class).remoteResService.deleteFile(file, false, OnFileDeletedListener.LOG);
    }

    @Override
    public void onPostExecute(Boolean success) {
        // The task can finish after the viewer has closed, and touching its views then would act
        // on a dead screen.
        if (activity.isFinishingOrDestroyed()) {
            return;
        }
        if (activity.progressView != null) {
            activity.progressView.setVisibility(View.GONE);
        }
        // A null result counts as failure, the same as false.
        if (!Boolean.TRUE.equals(success)) {
            activity.showMessageRes(R.string.comm_file_del_failed);
            return;
        }
        // The index is looked up again instead of reusing currentIndex. If the file is no longer
        // in the list, both lists stay as they are, but onFileDeleted still runs.
        int index = activity.remoteFiles.indexOf(file);
        if (index >= 0) {
            activity.remoteFiles.remove(index);
            activity.filePaths.remove(index);
        }
        activity.onFileDeleted();
    }
}
