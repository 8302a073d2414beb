/*
 * Downloads the package for a given Version on a background thread as soon as the dialog's view is
 * created, and shows progress on a top-aligned, full-screen dialog. The download listener's calls
 * are routed to the activity's UI thread through showProgress and notifyResult. On finish the
 * version is saved with its local path, and the file is checked for existence and an MD5 match. On
 * success the dialog closes after one second and the callback gets the version. On failure it
 * shows red failure text and a cancel button, and lets the back key through.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import lib.net.http.download.DownloadListener;
import lib.net.http.download.FileDownloader;
import app.util.FileUtils;
import lib.base.util.Md5Util;
import lib.base.util.Callback;
import lib.base.util.Logger;
import app.base.util.NamedThread;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.io.File;

public class UpdateAppDialog extends AbsDialogFragment {

    public BaseActivity activity;

    public TextView titleView, contentView, cancelButton, progressTextView;

    public ProgressBar progressBar;

    public View rootView;

    public Version version;

    public Callback callback;

    public UpdateService updateService;

    /**
     * Despite its name, this becomes true only after a failure. While it is false, the key
     * listener consumes the back key.
     */
    public boolean downloading = false;

    /**
     * A framework re-creation through this constructor leaves version null, which onCreateView
     * handles by dismissing.
     */
    public UpdateAppDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (version == null) {
            // Re-created by the framework without its version and callback: nothing to run.
            dismissAllowingStateLoss();
            return null;
        }
        rootView = inflater.inflate(R.layout.dialog_update_app_layout, null);
        titleView = rootView.findViewById(R.id.des_title);
        contentView = rootView.findViewById(R.id.dialog_content);
        cancelButton = rootView.findViewById(R.id.tv_cancel);
        progressBar = rootView.findViewById(R.id.progressBar);
        progressTextView = rootView.findViewById(R.id.tv_progress);
        setupViews();
        // Starts a new download each time the view is created.
        startDownload();
        return rootView;
    }


    public Window window;
    @Override
    public void onStart() {
        super.onStart();

        window = getDialog().getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.TOP;
        wlp.width = getResources().getDisplayMetrics().widthPixels;
        window.setAttributes(wlp);
    }

    public void showDialog() {
        // The activity's simple class name is used as the fragment tag.
        show(activity.getSupportFragmentManager(), activity.getClass().getSimpleName());
    }

    public UpdateAppDialog(BaseActivity activity, Version version, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        // Used in onFinish to save the version through its versionDao.
        this.updateService = DalterexSDK.getModule(UpdateService.class);
        this.version = version;
    }


    public void setupViews() {
        titleView.setText(getString(R.string.update_title_version_info) + ": " + version.version);
        contentView.setText(version.desc);
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        progressBar.setProgress(0);
        cancelButton.setVisibility(View.GONE);
        // Resets the flag so the back key is blocked while a new download runs.
        downloading = false;
        // The back key is blocked until the download has failed
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return !downloading && keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void startDownload() {
        // Network and file work stay off the UI thread. Results come back through
        // downloadListener.
        new NamedThread("UpdateAppDialog_doDownload") {
            @Override
            public void vrun() {
                try {
                    // For example, model A and version 3, with a download path that
                    // FileUtils.getFileName turns into app.apk, give A_3_app.apk.
                    String fileName = version.model + "_" + version.version  + "_" +
                            FileUtils.getFileName(version.downloadPath);
                    File localFile = null;
                    // On API 24 and later the file goes under the private storage dir, and on
                    // earlier versions under the public one.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        localFile = new File(DalterexSDK.baseStorage.getPrivateDir(), fileName);
                    } else {
                        localFile = new File(DalterexSDK.baseStorage.getPublicDir(), fileName);
                    }
                    FileUtils.prepareFile(localFile.getAbsolutePath());
                    FileDownloader httpDownloader = new FileDownloader();

                    httpDownloader.download(version.downloadPath, localFile, downloadListener, true);
                } catch (Exception e) {
                    // Any exception while preparing or starting the download shows the failure
                    // state.
                    notifyResult(false);
                    Logger.error("UpdateAppDialog", e);
                }
            }
        }.start();
    }



    /**
     * Converts bytes to MB and raises anything below 1 to 1. Padding with zeros and cutting at the
     * integer digits plus three characters truncates to two decimals. For example, 5767168 bytes
     * is 5.5, which becomes "5.5000", cut to "5.50MB"; 512000 bytes becomes "1.00MB".
     */
    public String formatSize(float size) {
        size = size / 1024f / 1024f;
        if (size < 1f) size = 1f;
        String size_t = String.valueOf(size) + "000";

        // Keep two decimal places
        return size_t.substring(0, String.valueOf((int) size).length() + 3) + "MB";
    }

    /**
     * The listener passes the total size from onStart first and the bytes received second, so the
     * text shows the total size. The work is posted because listener calls arrive on the download
     * thread.
     */
    public final void showProgress(final long downloaded_, final long downloadSize_) {
        activity.postOnUiThread(new Runnable() {
            @Override
            public void run() {
                String s = activity.getString(R.string.update_des_download_progress);
                // For example, 50 of 200 bytes gives 25. Once the received count reaches the
                // total, the bar is held at 100%, so an unknown total (0) shows 100%.
                long currentProgess = downloaded_ > 0 ? 100 * downloadSize_ / downloaded_ : 0;
                if (downloadSize_ >= downloaded_) {
                    progressTextView.setText(s + " (" + formatSize(downloaded_) + "): 100%");
                    progressBar.setProgress(100);
                } else {
                    progressTextView.setText(s + " (" + formatSize(downloaded_) + "): " + currentProgess + "%");
                    progressBar.setProgress((int)currentProgess);
                }
            }
        });
    }

    public final void notifyResult(final boolean result) {
        // A success waits 1000 ms, leaving the 100% bar visible briefly. A failure is shown at
        // once.
        activity.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skips the update if the activity has gone, so no views or dialogs are touched
                // after it closes.
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) return;
                if (result) {
                    dismissAllowingStateLoss();
                    callback.call(version);
                } else {
                    // Setting the flag lets the back key dismiss the dialog after a failure, as an
                    // alternative to the cancel button.
                    downloading = true;
                    cancelButton.setVisibility(View.VISIBLE);
                    progressTextView.setText(R.string.album_file_download_status_failed);
                    progressTextView.setTextColor(activity.getResources().getColor(R.color.color_EB1E1E));
                }
            }
        }, result ? 1000 : 0);
    }

    public DownloadListener downloadListener = new DownloadListener() {

        // Holds the total from onStart, and every later progress call reuses it.
        public long mSize = 0;
        @Override
        public void onStart(long fSize) {
            mSize = fSize;
        }

        @Override
        public void onFailed(String url) {
            notifyResult(false);
        }

        @Override
        public void onError(Exception e) {
            notifyResult(false);
            Logger.error("UpdateAppDialog", e);
        }

        @Override
        public boolean onDownloadSize(long downloadSize) {
            showProgress(mSize, downloadSize);
            return false;
        }

        @Override
        public void onFinish(String locaFile) {
            // Forces the bar to 100% whatever the last reported count was.
            showProgress(mSize, mSize);
            version.localPath = locaFile;
            // Saved before verification, so the record with its local path is stored even when the
            // checksum fails.
            updateService.versionDao.save(version);
            File f = new File(version.localPath);
            boolean isExist = f.exists();
            String md5 = Md5Util.getFileMd5(f);
            Logger.info("UpdateAppDialog", version.localPath + " isExist:" + isExist + " [" + version.md5 + "], [" + md5 + "]");
            // Success needs the file to exist, a non-null computed MD5 and a case-insensitive
            // match. A null version.md5 never matches, so it counts as a failure.
            notifyResult(isExist && md5 != null && md5.equalsIgnoreCase(version.md5));
        }
    };
}
