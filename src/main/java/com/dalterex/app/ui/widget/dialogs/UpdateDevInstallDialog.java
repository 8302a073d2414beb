/*
 * Runs the camera firmware install behind a dialog fragment and shows how it goes. onCreateView
 * builds the views and then calls startInstall, which runs UpdateService.updateDev on a background
 * thread with uploadListener. The listener's callbacks arrive off the UI thread, so each view
 * change is posted through activity.postOnUiThread. onFinish arms a Timer for the reply wait.
 * updateInstallState is the one place that records the end, cancels that timer, shows the result
 * and calls the callback, and only its first ending call has any effect. The dialog needs the
 * five-argument constructor; an instance built through the empty one closes itself.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base.util.NamedThread;
import app.ui.dialog.UpdateDevInstallTask;
import lib.base.util.Callback;
import lib.base.util.Logger;
import lib.shared.framework.net.listener.UploadListener;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.update.model.UpdateException;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.util.Timer;

/**
 * Uploads a downloaded firmware to the connected camera through UpdateService.updateDev and shows
 * the upload progress and the result. When the camera gives no result within REPLY_TIMEOUT_MS of
 * the upload (a reply the update cannot go on with), an UpdateDevInstallTask reports the failure.
 * The callback gets Boolean success once the result is shown.
 */
public class UpdateDevInstallDialog extends AbsDialogFragment {
    public static final String TAG = "UpdateDevInstallDialog";
    /**
     * Static and not final, so a new value applies to every dialog whose upload finishes
     * afterwards; at 10 * 1000 the wait is ten seconds.
     */
    public static long REPLY_TIMEOUT_MS = 10 * 1000L;

    /**
     * The five fields below are set only by the five-argument constructor; all stay null in an
     * instance the framework re-creates.
     */
    public BaseActivity activity;
    public UpdateService updateService;
    public Device device;
    public Version version;
    public Callback callback;

    /**
     * Assigned in onCreateView; they stay null until the view exists, which updateInstallState
     * checks through contentView.
     */
    public TextView titleView, contentView, closeButton, progressTextView;
    public ProgressBar progressBar;
    /**
     * Set once, on the UI thread, by updateInstallState; while false the Back key is swallowed and
     * later ending calls are still accepted.
     */
    public boolean finished = false;
    public boolean success = false;
    /**
     * Created in onFinish and cancelled by updateInstallState, so a reply that ends the update
     * before the timeout stops the timeout task.
     */
    public Timer timer;

    /** For the framework's re-creation only. */
    public UpdateDevInstallDialog() {
    }

    public UpdateDevInstallDialog(BaseActivity activity, UpdateService updateService, Device device, Version version, Callback callback) {
        this.activity = activity;
        this.updateService = updateService;
        this.device = device;
        this.version = version;
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // version is the marker: only the five-argument constructor sets it, so null means the
        // instance was re-created without its inputs.
        if (version == null) {
            // Re-created by the framework without its device, version and callback: nothing to run.
            dismissAllowingStateLoss();
            return null;
        }
        // Inflated without a parent; the dialog fragment attaches the returned root itself.
        View rootView = inflater.inflate(R.layout.dialog_update_app_layout, null);
        titleView = rootView.findViewById(R.id.des_title);
        contentView = rootView.findViewById(R.id.dialog_content);
        closeButton = rootView.findViewById(R.id.tv_cancel);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressTextView = rootView.findViewById(R.id.tv_progress);

        titleView.setText(activity.getString(R.string.update_title_version_info) + ": " + version.version);
        contentView.setText(R.string.update_msg_dev_uploading);
        // Hidden while the install runs; updateInstallState relabels it and shows it at the end,
        // and its click then dismisses the dialog.
        closeButton.setVisibility(View.GONE);
        closeButton.setOnClickListener(v -> dismiss());
        // Back is blocked until the update has ended.
        getDialog().setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) ->
                !finished && keyCode == KeyEvent.KEYCODE_BACK);
        // Started only after every view field is assigned, because listener callbacks can arrive
        // right away and write to those views.
        startInstall();
        return rootView;
    }

    public void showDialog() {
        show(activity.getSupportFragmentManager(), TAG);
    }

    public void startInstall() {
        // updateDev runs on its own thread, so the UI thread stays free while the file goes to the
        // camera.
        new NamedThread("UpdateDevInstallDialog_install") {
            @Override
            public void vrun() {
                updateService.updateDev(device, version, uploadListener);
            }
        }.start();
    }

    public UploadListener uploadListener = new UploadListener() {
        // Filled by onStart and used as the divisor for each later progress report.
        public long total = 0;

        @Override
        public void onStart(long totalSize) {
            total = totalSize;
        }

        @Override
        public void onUploadSize(long uploadSize) {
            // The product is taken as a long before dividing, so large files don't overflow; total
            // 65536 and upload 32768 give 100 * 32768 / 65536 = 50. When onStart gave no size
            // (total 0), the bar stays at 0 and nothing is divided by zero.
            final int percent = total > 0 ? (int) (100 * uploadSize / total) : 0;
            activity.postOnUiThread(() -> {
                progressBar.setProgress(percent);
                progressTextView.setText(percent + "%");
            });
        }

        @Override
        public void onFinish(String filePath, String rsp) {
            // The upload is complete, so the bar is forced to 100 whatever the last reported size
            // was, and the text moves on to the install message.
            activity.postOnUiThread(() -> {
                progressBar.setProgress(100);
                progressTextView.setText("100%");
                contentView.setText(R.string.update_msg_dev_installing);
            });
            // A new Timer per finished upload; its task, given this dialog, runs on the Timer's
            // own thread once REPLY_TIMEOUT_MS has passed, unless updateInstallState cancels it
            // first.
            timer = new Timer("UpdateDevInstallTask");
            timer.schedule(new UpdateDevInstallTask(UpdateDevInstallDialog.this), REPLY_TIMEOUT_MS);
        }

        @Override
        public void onUpgradeFinish(boolean success, boolean exit) {
            // Code 0 here; a call with exit false changes nothing, because updateInstallState acts
            // only on calls that end the update.
            updateInstallState(UpdateDevInstallDialog.this, success, exit, 0);
        }

        @Override
        public void onUpError(Exception e) {
            Logger.error(TAG, e);
            // An UpdateException carries the camera's code (for example 4 shows as "failed (4)");
            // any other exception shows -1. Either way the call ends the update.
            updateInstallState(UpdateDevInstallDialog.this, false, true,
                    e instanceof UpdateException ? ((UpdateException) e).code : -1);
        }
    };

    /**
     * Shows the end of the update: success, or failure with its code (0 when the camera gave no
     * usable reply). Only the first end counts.
     */
    public static void updateInstallState(final UpdateDevInstallDialog dialog, final boolean success, final boolean finished, final int code) {
        // Every caller can be on a background thread, so the check and all view work happen on the
        // UI thread; that also orders competing ends, such as a reply racing the timeout.
        dialog.activity.postOnUiThread(() -> {
            // finished here is the caller's flag, not the field: false means a report that doesn't
            // end the update, and a dialog that has already ended ignores any later reply.
            if (dialog.finished || !finished) {
                return;
            }
            // Recorded before the view check, so a dialog without views still counts as ended and
            // keeps its outcome.
            dialog.finished = true;
            dialog.success = success;
            if (dialog.timer != null) {
                dialog.timer.cancel();
            }
            // Without a view nothing can be shown; the method also returns before the callback,
            // which is then never called.
            if (dialog.contentView == null) {
                return;
            }
            if (success) {
                dialog.contentView.setText(R.string.update_msg_dev_install_success);
            } else {
                // The code is shown in brackets after the failure text, for example "failed (0)"
                // when the camera gave no usable reply.
                dialog.contentView.setText(dialog.activity.getString(R.string.update_msg_dev_install_failed) + " (" + code + ")");
                dialog.progressTextView.setTextColor(dialog.activity.getResources().getColor(R.color.color_EB1E1E));
            }
            // Changing the label and showing the button lets the user close the dialog, since Back
            // is no longer swallowed once finished is true.
            dialog.closeButton.setText(R.string.comm_btn_confirm);
            dialog.closeButton.setVisibility(View.VISIBLE);
            // Called last, after the result is on screen, with the Boolean outcome.
            dialog.callback.call(success);
        });
    }
}
