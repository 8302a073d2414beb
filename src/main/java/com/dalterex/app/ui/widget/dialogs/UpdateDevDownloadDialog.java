/*
 * Runs a download dialog for firmware. onCreateView fills the text from the versions and starts
 * one background thread that walks the list in order, stopping at the first failure. Each file's
 * progress and the final result are posted back to the UI thread through the activity, which also
 * holds the views these posts touch. Versions carry their own state: after each download,
 * localPath is set and saved through the version DAO. isDownloaded rechecks that path against the
 * expected MD5, so a later run skips files already in place.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.base.util.NamedThread;
import app.util.FileUtils;
import app.util.StringUtils;
import lib.base.util.Callback;
import lib.base.util.Logger;
import lib.base.util.Md5Util;
import lib.net.http.download.DownloadListener;
import lib.net.http.download.FileDownloader;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.io.File;
import java.util.List;

/**
 * Downloads the given firmware versions one after another (a file already on the phone with the
 * right MD5 is kept), saves each local path and, when all are there, closes and hands the first
 * version to the callback. A failure shows the error and a cancel button.
 */
public class UpdateDevDownloadDialog extends AbsDialogFragment {
    /**
     * Used both as the fragment tag in showDialog and as the log tag.
     */
    public static final String TAG = "UpdateDevDownloadDialog";

    /**
     * These four fields are set only by the four-argument constructor. After a framework
     * re-creation they stay null, which onCreateView detects through versions.
     */
    public BaseActivity activity;
    public UpdateService updateService;
    public List<Version> versions;
    public Callback callback;

    public TextView titleView, contentView, cancelButton, progressTextView;
    public ProgressBar progressBar;
    /**
     * Set on the UI thread by notifyResult when a download fails. While it is false, the key
     * listener consumes Back.
     */
    public boolean failed = false;

    /** For the framework's re-creation only. */
    public UpdateDevDownloadDialog() {
    }

    public UpdateDevDownloadDialog(BaseActivity activity, UpdateService updateService, List<Version> versions, Callback callback) {
        this.activity = activity;
        this.updateService = updateService;
        this.versions = versions;
        this.callback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (versions == null) {
            // Re-created by the framework without its versions and callback: nothing to run.
            dismissAllowingStateLoss();
            return null;
        }
        View rootView = inflater.inflate(R.layout.dialog_update_app_layout, null);
        titleView = rootView.findViewById(R.id.des_title);
        contentView = rootView.findViewById(R.id.dialog_content);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressTextView = rootView.findViewById(R.id.tv_progress);

        titleView.setText(R.string.update_title_version_info);
        // Each version adds a model and version line followed by its description; trim drops the
        // final newline. An empty list gives empty text.
        StringBuilder sb = new StringBuilder();
        for (Version v : versions) {
            sb.append(v.model).append(' ').append(v.version).append('\n').append(v.getShowDesc()).append('\n');
        }
        contentView.setText(sb.toString().trim());
        // Lets long descriptions scroll inside the text view.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        progressBar.setProgress(0);
        // The button appears only after a failure, made visible by notifyResult.
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(v -> dismiss());
        // Back is blocked while downloading.
        getDialog().setOnKeyListener((DialogInterface dialog, int keyCode, KeyEvent event) ->
                !failed && keyCode == KeyEvent.KEYCODE_BACK);
        // The download begins only once the views are bound, because the progress and result posts
        // from the thread write to them.
        startDownload();
        return rootView;
    }

    public void showDialog() {
        show(activity.getSupportFragmentManager(), TAG);
    }

    /** Where a firmware package is kept: its own folder per model and version, under the remote file name. */
    public static File localFileOf(Version v) {
        File dir = new File(DalterexSDK.baseStorage.getPrivateDir(),
                "firmware" + File.separator + v.model.replace(UpdateService.DEV_UMODEL_SPLIT, "_") + "_" + v.version);
        return new File(dir, FileUtils.getFileName(v.downloadPath));
    }

    /**
     * True only when localPath is set, the file exists and its MD5 matches v.md5 ignoring case. A
     * missing file or a null v.md5 gives false.
     */
    public static boolean isDownloaded(Version v) {
        if (StringUtils.isEmpty(v.localPath)) {
            return false;
        }
        File f = new File(v.localPath);
        String md5 = f.exists() ? Md5Util.fileMd5(f) : null;
        return md5 != null && md5.equalsIgnoreCase(v.md5);
    }

    /**
     * Versions run one at a time in list order; the first failure ends the loop and later versions
     * are not tried. An empty list reports success at once.
     */
    public void startDownload() {
        new NamedThread("UpdateDevDownloadDialog_download") {
            @Override
            public void vrun() {
                for (int i = 0; i < versions.size(); i++) {
                    if (!download(versions.get(i), i)) {
                        notifyResult(false);
                        return;
                    }
                }
                notifyResult(true);
            }
        }.start();
    }

    /**
     * Returns true when the version's file is in place with the right MD5. An already valid file
     * only moves the bar to 100% for that index. Otherwise the file is fetched to localFileOf and
     * the path is saved, and then the MD5 check decides. Any exception is logged and counts as
     * failure.
     */
    private boolean download(final Version v, final int index) {
        if (isDownloaded(v)) {
            showProgress(index, 100);
            return true;
        }
        try {
            File localFile = localFileOf(v);
            FileUtils.prepareFile(localFile.getAbsolutePath());
            // A one-element array lets the listener keep the size reported by onStart for later
            // progress updates.
            final long[] total = {0};
            new FileDownloader().download(v.downloadPath, localFile, new DownloadListener() {
                @Override
                public void onStart(long size) {
                    total[0] = size;
                }

                @Override
                public boolean onDownloadSize(long size) {
                    // Example: 300 of 1200 bytes gives 25. Multiplying before dividing keeps
                    // integer precision, and a size of 0 or less shows 0%.
                    showProgress(index, total[0] > 0 ? (int) (100 * size / total[0]) : 0);
                    return false;
                }
            }, false);
            // Saved even when the check below fails; a later isDownloaded then rejects the file
            // and it is fetched again.
            v.localPath = localFile.getAbsolutePath();
            updateService.versionDao.save(v);
            boolean ok = isDownloaded(v);
            Logger.info(TAG, v.localPath + " md5 ok:" + ok);
            return ok;
        } catch (Exception e) {
            Logger.error(TAG, e);
            return false;
        }
    }

    /**
     * The label shows a 1-based index over the total; for example, the second of three at 40% ends
     * in (2/3): 40%. The null check skips posts that arrive before the views are bound.
     */
    private void showProgress(final int index, final int percent) {
        activity.postOnUiThread(() -> {
            if (progressTextView == null) return;
            progressTextView.setText(activity.getString(R.string.update_des_download_progress) + " ("
                    + (index + 1) + "/" + versions.size() + "): " + percent + "%");
            progressBar.setProgress(percent);
        });
    }

    /**
     * Does nothing when the activity is going away. On success the dialog closes before the
     * callback gets the first version, or null for an empty list. On failure the dialog stays open
     * with the cancel button and a red status, and failed lets Back through.
     */
    private void notifyResult(final boolean result) {
        activity.postOnUiThread(() -> {
            if (activity.isDestroyed() || activity.isFinishing()) return;
            if (result) {
                dismissAllowingStateLoss();
                callback.call(versions.isEmpty() ? null : versions.get(0));
            } else {
                failed = true;
                cancelButton.setVisibility(View.VISIBLE);
                progressTextView.setText(R.string.album_file_download_status_failed);
                progressTextView.setTextColor(activity.getResources().getColor(R.color.color_EB1E1E));
            }
        });
    }
}
