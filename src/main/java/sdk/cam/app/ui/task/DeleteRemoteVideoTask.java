/*
 * Removes the remote player's current video from the camera in the background, then brings the
 * player's lists into step on the main thread. The video is chosen once, in the constructor, so a
 * later change of currentIndex doesn't change which file is deleted and then removed.
 */
package sdk.cam.app.ui.task;

import app.task.async.BackgroundTask;
import app.ui.dialog.WaitingDialog;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.listener.OnFileDeletedListener;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.ui.activity.RemoteVideoPlayerActivity;

/**
 * Deletes the video shown in the remote player from the camera. On success the video leaves the
 * player's lists and the player moves on (removeCurrentFile); on failure a notice is shown. The
 * waiting dialog is closed either way.
 */
public class DeleteRemoteVideoTask extends BackgroundTask<Void, Boolean> {

    private final RemoteVideoPlayerActivity activity;
    private final WaitingDialog dialog;
    private final RemoteVideo video;

    public DeleteRemoteVideoTask(RemoteVideoPlayerActivity activity, WaitingDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        // Read here rather than in doInBackground, so the video matched after the delete is the
        // one that was current when the task was made.
        this.video = activity.remoteVideos.get(activity.currentIndex);
    }

    @Override
    public Boolean doInBackground(Void params) {
        return DalterexSDK.getModule(AlbumService.class).remoteResService.deleteFile(video, false, OnFileDeletedListener.LOG);
    }

    @Override
    public void onPostExecute(Boolean success) {
        // Dismissed before the lifecycle check, so the dialog closes even when the activity is
        // finishing.
        dialog.dismiss();
        if (activity.isFinishingOrDestroyed()) {
            return;
        }
        // A null result also counts as failure, since Boolean.TRUE.equals(null) is false.
        if (!Boolean.TRUE.equals(success)) {
            activity.showMessageRes(R.string.comm_file_del_failed);
            return;
        }
        // Found again by value instead of reusing currentIndex; -1 means the video is already
        // gone, and only removeCurrentFile runs.
        int index = activity.remoteVideos.indexOf(video);
        if (index >= 0) {
            activity.remoteVideos.remove(index);
            // filePaths runs parallel to remoteVideos, so removing the same index returns this
            // video's path, which is the key dropped from urlToVideoMap.
            activity.urlToVideoMap.remove(activity.filePaths.remove(index));
        }
        activity.removeCurrentFile();
    }
}
