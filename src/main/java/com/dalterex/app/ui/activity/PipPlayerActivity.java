/*
 * Plays local videos in a pager where each page holds two players, a main one and a second one,
 * and lays them out for portrait or landscape. updateOrientation and updateVideoLayout size the
 * pager, and updatePlayerLayout passes the screen size to the current page's view. playAt posts a
 * delayed job that loads the chosen video into the current page, replacing any job still pending.
 * takeSnapshot captures both players on a background task, and the isSnapshotting flag keeps one
 * capture in flight at a time.
 */
package com.dalterex.app.ui.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import lib.base.util.Logger;
import app.task.async.BackgroundTask;
import app.util.ScreenUtil;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.PlayViewPipLayout;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;

import java.io.IOException;

public class PipPlayerActivity extends LocalVideoPlayerActivity
    implements View.OnClickListener {

    /**
     * Both snapshot paths are fixed when the task is constructed on the calling thread, not when
     * the background work runs.
     */
    private class SnapshotTask extends BackgroundTask<Void, Boolean> {

        private PlayViewPipLayout pipLayout;
        public String pathA = getSnapshotPathA();
        public String pathB = getSnapshotPathB();

        public SnapshotTask(PlayViewPipLayout pipLayout) {
            this.pipLayout = pipLayout;
        }

        @Override
        public Boolean doInBackground(Void param) throws IOException {
            pipLayout.player.snapshot(pathA);
            boolean snapB = pipLayout.secondPlayer.snapshot(pathB);

            return snapB;
        }

        @Override
        public void onPostExecute(Boolean result) {
            if (result) {
                showToast(R.string.comm_btn_snapshot_success);

                // The new image files are handed to the album's local resource service only on
                // success.
                albumService.localResService.newFileSave(pathA);
                albumService.localResService.newFileSave(pathB);
            } else {
                showToast(R.string.comm_btn_snapshot_failed);
            }
            // Cleared after either outcome, so the next takeSnapshot call is accepted.
            isSnapshotting = false;
        }
    }


    @Override
    public void updateOrientation() {
        Logger.debug("PipPlayerActivity", "updateOrientation, isPortrait:" + isPortrait());
        ViewGroup.MarginLayoutParams params =
            (ViewGroup.MarginLayoutParams) pager.getLayoutParams();

        if (isPortrait()) {
            portraitCtrlMenu.setVisibility(View.VISIBLE);
            updateControllerVisibility(true, false);
            findViewById(R.id.acitonbar_layout)
                .setBackgroundResource(0);
            titleText.setTextColor(getColor(R.color.color_font_normal));
            backBtn.setImageResource(R.drawable.common_nav_back_black);
            // In portrait the pager is as wide as the screen and tall enough for two 16:9 frames;
            // for example, width 1080 gives 2*1080*9/16 = 1215. Multiplying before dividing leaves
            // the integer rounding to the last step.
            params.width = displayMetrics.widthPixels;
            params.height = 2 *
                params.width * 9 / 16;
            params.topMargin = getResources().getDimensionPixelSize(R.dimen.
                action_status_bar_height);
            pager.setLayoutParams(params);
        } else {
            portraitCtrlMenu.setVisibility(View.GONE);
            updateControllerVisibility(false, true);
            titleText.setTextColor(getColor(R.color.white_full));
            backBtn.setImageResource(R.drawable.common_nav_back_white);
            findViewById(R.id.acitonbar_layout)
                .setBackgroundResource(R.drawable.round_gray_preview_action);
            // -1 is MATCH_PARENT, so in landscape the pager fills its parent with no top offset.
            params.width = -1;
            params.height = -1;
            params.topMargin = 0;
            pager.setLayoutParams(params);
        }
        // Runs after the pager's params are set, so the page view is updated for the current
        // orientation.
        updatePlayerLayout(isPortrait());
    }

    /**
     * Builds a path under the user image folder from the current time formatted by
     * snapshotNameFormat, with an _A suffix; getSnapshotPathB differs only in its _B suffix.
     */
    public String getSnapshotPathA() {
        return StorageMgr.USER_IMG_PATH + snapshotNameFormat
            .format(System.currentTimeMillis()) + "_A_snap.jpg";
    }

    public String getSnapshotPathB() {
        return StorageMgr.USER_IMG_PATH + snapshotNameFormat
            .format(System.currentTimeMillis()) + "_B_snap.jpg";
    }


    @Override
    public void updatePlayerLayout(boolean portrait) {
        Logger.debug("PipPlayerActivity", "_updatePlayerLayout , isProtrait:" + portrait);
        pager.setScrollEnable(true);
        ((AbsPlayView) currentPhotoView)
            .updateLayout(portrait, displayMetrics.widthPixels,
                displayMetrics.heightPixels);
    }

    @Override
    public void updateVideoLayout(boolean portrait) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams();
        params.width = displayMetrics.widthPixels;
        // Same two-frame 16:9 height as in updateOrientation.
        params.height = displayMetrics.widthPixels * 2 * 9 / 16;
        if (portrait || DalterexSDK.appMode == AppMode.papago) {
            params.topMargin = (int) getResources().getDimension(R.dimen.
                action_status_bar_height);
        } else {
            // Otherwise the pager is centred on half the long screen side and shifted up by 45dp.
            // For example, long side 1920, height 1215 and 45dp = 135px give 960 - 135 - 607 =
            // 218.
            params.topMargin = Math.max(displayMetrics.widthPixels,
                displayMetrics.heightPixels)
                / 2 -
                ScreenUtil.dp2px(this, 45.0F) -
                params.height / 2;
        }
        pager.setLayoutParams(params);
    }

    @Override
    public void playAt(int position, long seekTo, long delay) {
        final VVideo video = videos.get(position);
        // Removing the pending job first means that fast paging only loads the last requested
        // video; the lambda captures video, so the list is not read again when it runs.
        if (seekRunnable != null) {
            handler.removeCallbacks(seekRunnable);
        }
        seekRunnable = () -> {
            updatePlayerLayout(isPortrait());
            ((PlayViewPipLayout) currentPhotoView).setVideo(video);
        };
        postDelayed(seekRunnable, delay);
    }

    @Override
    public void takeSnapshot(String path) {
        // Rejects a new capture while one is running; the flag is cleared by
        // SnapshotTask.onPostExecute, or below when there is no page.
        if (this.isSnapshotting) {
            return;
        }
        this.isSnapshotting = true;
        PlayViewPipLayout pipLayout = (PlayViewPipLayout) currentPhotoView;
        if (pipLayout != null) {
            new SnapshotTask(pipLayout).execute();
        } else {
            // With no page to capture, the flag is released at once, because no task will start to
            // clear it.
            this.isSnapshotting = false;
        }
    }

    /**
     * 填充子项视图
     */
    @Override
    public View instantiateItemView(ViewGroup container,
        VideoPagerAdapter adapter, int position) {
        // Inflated with attachToRoot false and then added to the container by hand at index 0.
        PlayViewPipLayout item = (PlayViewPipLayout) LayoutInflater.from(this)
            .inflate(R.layout.video_pip_listitem_pager, container, false);

        SimplePlayerControllerLayout controllerLayout = (SimplePlayerControllerLayout) item
            .findViewById(R.id.play_controller_layout);
        // The adapter receives scale events from the controller.
        controllerLayout.setOnScaleListener(adapter);

        item.controllerLayout = controllerLayout;
        controllerLayout.setOsdOnShowListener(osdShowListener);
        controllerLayout.setRemotePlay(false);
        // The controller is bound to both players of the page.
        controllerLayout.setPlayerLib(item.player);
        controllerLayout.setPlayerLib2(item.secondPlayer);
        controllerLayout.setSpeedTextVisible(isOsdEnabled());

        // Keeps a new page's progress views in step with the controller visibility already in
        // effect.
        if (!isControllerVisible()) {
            controllerLayout.hideProgressViews();
        }

        // Tagged under the controller's id so the controller can be looked up from the page view.
        item.setTag(R.id.play_controller_layout, controllerLayout);
        container.addView(item, 0);
        return item;
    }

}
