/*
 * Takes a copy of the picked files, resets their copy state and copies them on one background
 * thread while the UI thread redraws rows and the summary. The worker and the listener post
 * refresh back to the UI thread, and the shared RemoteFile objects carry status and byte count
 * between the threads. The volatile stopped flag, set when the screen is destroyed, tells both the
 * loop and the router to stop.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.progress.RoundProgressBar;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import app.base.util.NamedThread;
import app.util.StringUtils;

/**
 * Copies the files picked in the camera album (RemoteResService.tmpDownFileList) from the
 * camera's internal storage to its SD card, one after the other, through the device router's
 * emmcCopy2SdCard. Rows show copyStatus: 1 waiting, 2 copying (with progress), 4 done, 5..7
 * failed. Leaving the screen stops the remaining copies.
 */
public class FileCopyActivity extends AbsActionbarActivity {

    public List<RemoteFile> remoteFiles = new ArrayList<>();
    public RecyclerView fileListView;
    public TextView statisInfo;
    public TextView cancelButton;
    /**
     * Written on the UI thread and read by the sd_copy thread, so it is volatile to make the
     * change visible there.
     */
    public volatile boolean stopped;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_download_layout);
        setTitleText(getString(R.string.album_file_copy_title));
        // The list is copied so row positions stay fixed, but the RemoteFile objects themselves
        // are shared.
        remoteFiles.addAll(DalterexSDK.getModule(AlbumService.class).remoteResService.tmpDownFileList);
        for (RemoteFile file : remoteFiles) {
            // Back to waiting with zero bytes, so a status left on a shared file object does not
            // show before its copy runs.
            file.copyStatus = 1;
            file.copySize = 0;
        }
        statisInfo = findViewById(R.id.down_statis_info);
        cancelButton = findViewById(R.id.download_cancel_btn);
        cancelButton.setOnClickListener(v -> finish());
        fileListView = findViewById(R.id.dowload_file_listview);
        fileListView.setLayoutManager(new LinearLayoutManager(this));
        fileListView.setAdapter(new CopyAdapter());
        // Drawn before copying starts; an empty pick gives 0 of 0 and Done at once, and the worker
        // then exits straight away.
        updateStatis();
        startCopy();
    }

    public void startCopy() {
        final CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        // isInterrupt hands the stopped flag to the router; copySize stores nothing, and the row
        // shows whatever file.copySize holds when it is bound.
        final AbsDeviceRouter.ICopyTfFileListener listener = new AbsDeviceRouter.ICopyTfFileListener() {
            @Override
            public boolean isInterrupt() {
                return stopped;
            }

            @Override
            public void copySize(RemoteFile file, long size) {
                runOnUiThread(() -> refresh(file));
            }
        };
        new NamedThread("sd_copy") {
            @Override
            public void vrun() {
                for (RemoteFile file : remoteFiles) {
                    // Checked before each file, so a stop takes effect between files at the
                    // latest.
                    if (stopped) {
                        return;
                    }
                    // Set before the copy call so the row switches to the progress ring while this
                    // file copies.
                    file.copyStatus = 2;
                    runOnUiThread(() -> refresh(file));
                    cameraService.deviceRouter.emmcCopy2SdCard(cameraService.curConnectedDevice, file, listener);
                    // The loop never sets a final status; this redraw shows whatever copyStatus
                    // the router left on the file.
                    runOnUiThread(() -> refresh(file));
                }
            }
        }.start();
    }

    public void refresh(RemoteFile file) {
        // Runnables posted by the worker can arrive after the screen has closed, and the views are
        // then left alone.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        // Callbacks carry only the file, so its row is found by indexOf; a file that is not found
        // (-1) updates only the summary.
        int index = remoteFiles.indexOf(file);
        if (index >= 0 && fileListView.getAdapter() != null) {
            fileListView.getAdapter().notifyItemChanged(index);
        }
        updateStatis();
    }

    public void updateStatis() {
        int done = 0;
        boolean finished = true;
        for (RemoteFile file : remoteFiles) {
            if (file.copyStatus == 4) {
                done++;
            }
            // Failed files (above 4) count as finished but not done: with statuses 4, 5 and 1 the
            // text reads 1 of 3 and the button stays Cancel, and once the 1 becomes 4 it reads 2
            // of 3 with Done.
            if (file.copyStatus < 4) {
                finished = false;
            }
        }
        statisInfo.setText(MessageFormat.format(getString(R.string.album_file_copy_statis), done, remoteFiles.size()));
        cancelButton.setText(finished ? R.string.comm_btn_done : R.string.comm_btn_cancel);
    }

    @Override
    public void onDestroy() {
        // Set before super so the stop is seen as early as possible; files not yet reached stay at
        // status 1.
        stopped = true;
        super.onDestroy();
    }

    /**
     * Rows of file_download_list_item.
     */
    public final class CopyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_download_list_item, parent, false);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RemoteFile file = remoteFiles.get(position);
            View item = holder.itemView;
            ((TextView) item.findViewById(R.id.down_file_name)).setText(file.name);
            ((TextView) item.findViewById(R.id.down_file_des)).setText(StringUtils.formatSize(file.fileSize));
            Glide.with(getBaseContext()).load(file.getThumbnailLocalPath()).diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .into((ImageView) item.findViewById(R.id.down_file_thumb));
            RoundProgressBar progress = item.findViewById(R.id.download_progress);
            TextView status = item.findViewById(R.id.down_file_status_text);
            if (file.copyStatus == 2) {
                progress.setVisibility(View.VISIBLE);
                status.setVisibility(View.GONE);
                // The 100L keeps the product in long arithmetic, so 30,000,000 of 120,000,000
                // bytes gives 25; a size of zero or less shows 0 instead of dividing.
                progress.setProgress(file.fileSize > 0 ? (int) (file.copySize * 100L / file.fileSize) : 0);
            } else {
                progress.setVisibility(View.GONE);
                status.setVisibility(View.VISIBLE);
                // Any status other than 2, 4 or above 4 falls through to the waiting text.
                if (file.copyStatus == 4) {
                    status.setText(R.string.album_file_copy_status_done);
                } else if (file.copyStatus > 4) {
                    status.setText(R.string.album_file_copy_status_failed);
                } else {
                    status.setText(R.string.album_file_copy_status_wait);
                }
            }
        }

        @Override
        public int getItemCount() {
            return remoteFiles.size();
        }
    }
}
