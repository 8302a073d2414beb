/*
 * Shows the camera files queued for download, starts them once the device is switched into work
 * mode 2, and keeps each row's progress and status current. Download-manager callbacks post
 * Messages to the handler, and handleOtherMessage applies them on the handler's thread: what 1
 * redraws a progress ring, 2 rebinds a row, 3 marks the batch finished, and 4 updates the done
 * counter. Rows are found through viewHolderMap, keyed by remoteUrl. Status codes are 1 waiting, 2
 * downloading, 3 cancelled, 4 done and 5 failed. Leaving early cancels every file not yet in state
 * 3, 4 or 5.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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
import lib.net.http.download.DownloadException;
import lib.base.util.Logger;
import app.base.util.NamedThread;
import app.kit.base.common.util.ThreadUtil;
import app.task.async.BackgroundTask;
import app.util.StringUtils;
import app.ui.util.DialogFactory;
import com.toolkit.ui.view.helper.PageTracker;
import app.util.WeakHandler;
import com.toolkit.ui.view.observer.ActivityObserver;
import app.ui.dialog.DefaultDialog;
import app.ui.dialog.WaitingDialog;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.listener.FileDonwloadListener;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.widget.progress.RoundProgressBar;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FileDownloadActivity extends AbsActionbarActivity implements View.OnClickListener {

	public TextView cancelButton;
	public TextView statisInfo;
	public RecyclerView fileListView;
	public FileDownloadAdapter adapter;
	/**
	 * A copy of the service's pending list taken in loadFiles; its order defines adapter positions
	 * and the item indexes used by onItemClicked.
	 */
	public List<RemoteFile> remoteFiles;
	public AlbumService albumService;
	public Device device;

	/**
	 * Set only through message 3, once sendStatistics finds every file cancelled, done or failed;
	 * it lets back and the cancel button exit without the confirm dialog.
	 */
	public boolean finished = false;

	/**
	 * Makes onResume start the mode switch and downloads only once; later resumes just rebind
	 * rows.
	 */
	public boolean firstResume = true;


	public final class FileDownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public ImageView thumbView;
		public TextView nameView;
		public TextView descView;
		public TextView statusView;
		public RoundProgressBar progressView;

		/**
		 * Last adapter position bound into this holder, used by message 2 to refresh just that
		 * row; -1 until first bound.
		 */
		public int position = -1;

		@Override
		public void onClick(View v) {
			// getAdapterPosition is negative while the holder has no current position, so such
			// clicks are ignored.
			int pos = getAdapterPosition();
			if (pos >= 0)
				onItemClicked(pos);
		}

		public FileDownloadViewHolder(View itemView) {
			super(itemView);

			thumbView = (ImageView) itemView.findViewById(R.id.down_file_thumb);
			nameView = (TextView) itemView.findViewById(R.id.down_file_name);
			descView = (TextView) itemView.findViewById(R.id.down_file_des);
			statusView = (TextView) itemView.findViewById(R.id.down_file_status_text);
			progressView = (RoundProgressBar) itemView.findViewById(R.id.download_progress);
			itemView.setOnClickListener(this);
		}
	}

	
	public final class FileDownloadAdapter extends RecyclerView.Adapter<FileDownloadViewHolder> {

		@NonNull
		@Override
		public FileDownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_download_list_item, parent, false);
			FileDownloadViewHolder holder = new FileDownloadViewHolder(view);
			return holder;
		}

		@Override
		public void onBindViewHolder(FileDownloadViewHolder holder, final int position) {

			final RemoteFile remote = remoteFiles.get(position);

			holder.position = position;

			// Lets progress messages reach the row showing this file directly, without a full
			// rebind.
			viewHolderMap.put(remote.remoteUrl, holder);

			holder.nameView.setText(remote.name);

			// A size of 0 means the size is unknown, so a placeholder replaces the formatted size.
			if (remote.fileSize == 0)
				holder.descView.setText(remote.datetime + "    -- KB");
			else
				holder.descView.setText(remote.datetime + "   " + StringUtils.formatSize(remote.fileSize));
			
			Glide.with(getBaseContext())
					.load(remote.getThumbnailLocalPath())
					.diskCacheStrategy(DiskCacheStrategy.RESULT)
					.into(holder.thumbView);
			
			// status 2: downloading
			if (remote.downStatus == 2) {
				holder.progressView.setVisibility(View.VISIBLE);
				holder.statusView.setVisibility(View.GONE);
				// 100L forces long arithmetic so large files don't overflow; e.g. 512 of 2048
				// bytes gives 51200 / 2048 = 25, and a zero size gives 0 instead of dividing by
				// zero.
				int progress = remote.fileSize > 0 ? (int) (remote.downedSize * 100L / remote.fileSize) : 0;
				holder.progressView.setProgress(progress);

			} else {
				
				holder.progressView.setVisibility(View.GONE);
				holder.statusView.setVisibility(View.VISIBLE);
				
				if (remote.downStatus == 1) {
					holder.statusView.setText(getString(R.string.album_file_download_status_wait));
					holder.statusView.setTextColor(getResources().getColor(R.color.color_theme));
				} else if (remote.downStatus == 3) {
					holder.statusView.setText(getString(R.string.album_file_download_status_cancel));
					holder.statusView.setTextColor(getResources().getColor(R.color.color_A0A6B0));
				} else if (remote.downStatus == 4) {
					holder.statusView.setText(getString(R.string.album_file_download_status_down));
					holder.statusView.setTextColor(getResources().getColor(R.color.color_A0A6B0));
				} else if (remote.downStatus == 5) {
					holder.statusView.setText(getString(R.string.album_file_download_status_failed));
					holder.statusView.setTextColor(getResources().getColor(R.color.color_EB1E1E));
				}
			}
		}

		@Override
		public int getItemCount() {
			return remoteFiles.size();
		}
	}

	public Map<String, FileDownloadViewHolder> viewHolderMap = new HashMap<>();

	/**
	 * Download-manager callbacks post here instead of touching views directly; every message is
	 * handed to handleOtherMessage.
	 */
	public WeakHandler<FileDownloadActivity> handler = new WeakHandler<FileDownloadActivity>(this) {
		@Override
		public void handleMessage(Message msg) {
			handleOtherMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_download_layout);

		setStatusBarStyle(0, !StringUtils.isBlank(getString(R.string.status_bar_black)));
		
		EventBus.getDefault().register(this);
		
		// Captured once here; finish reads its devType to pick the cancel path.
		device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
		// Views must exist first because loadFiles writes the initial counter into statisInfo.
		initViews();
		loadFiles();
	}

	@Override
	public void finish() {

		// Collects files still waiting or downloading (not in 3, 4 or 5) so they are cancelled
		// before the screen closes.
		List<RemoteFile> downFiles = new ArrayList<>();
		for (RemoteFile remote : remoteFiles) {
			// 3, 4 and 5 are the finished states (cancelled, done, failed)
			if (remote.downStatus != 4 && remote.downStatus != 3
					&& remote.downStatus != 5) {
				downFiles.add(remote);
				Logger.d(tag, "to cancel file count:" + downFiles.size());
			}
		}
		if (downFiles.size() > 0) {

			// For device type 8 the cancel runs off the main thread behind a waiting dialog (15
			// timeout), and the screen closes only after the cancel call plus a fixed 3000 ms
			// pause.
			if (device.devType == 8) {
				loadingDialog = WaitingDialog.showWaiting(this, getString(R.string.comm_wait_simple), true);
				loadingDialog.showWithTimeout(this, 15);
				new BackgroundTask<Object, Boolean>("icatch_wait_cancel_down") {

					@Override
					public Boolean doInBackground(Object params) {
						albumService.cameraDownloadMgr.cancelDownloadFiles(downFiles);
						ThreadUtil.sleep(3000L);
						
						return true;
					}

					@Override
					public void onPostExecute(Boolean result) {

						loadingDialog.dismiss();

						// Calls the superclass finish so this override's cancel logic doesn't run
						// again.
						FileDownloadActivity.super.finish();
					}

				}.execute();
				
			} else {
				albumService.cameraDownloadMgr.cancelDownloadFiles(downFiles);

				FileDownloadActivity.super.finish();
			}

		} else {
			super.finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Once finished, every file is in state 3, 4 or 5, so the finish override has nothing to
		// cancel.
		if (finished)
			super.onBackPressed();
		else
			showCancelConfirmDialog();
	}

	/**
	 * Only the second (confirm) button closes; it goes through finish, which cancels the
	 * unfinished files.
	 */
	public final void showCancelConfirmDialog() {
		final DefaultDialog dialog = DialogFactory.create(this, getString(R.string.album_file_download_cancel_confirm), "cacel_down_DLG");
		dialog.setFirstButtonText(getString(R.string.album_file_download_abort_cancel));
		dialog.setSecondButtonText(getString(R.string.album_file_download_confirm_cancel));
		dialog.setSecondButtonColor(R.color.color_front_warn);
		dialog.setSecondButtonListener(v -> {
            dialog.dismiss();
            finish();
        });
		dialog.showInActivity(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.download_cancel_btn) {
			
			if (finished) {
				finish();
			}else {
				showCancelConfirmDialog();
				
			}
		}
	}

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
		ActivityObserver.getInstance().unregister(this);
		
		EventBus.getDefault().unregister(this);
		
		// The listener is registered in startDownloads only when the list is non-empty.
		albumService.cameraDownloadMgr.unRegisterFileDonwloadListener(cameraDonwloadListener);
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onDeviceMsgReceive(final CameraEBusMsg msg) {

		// Events arriving while the activity is closing or gone are dropped so finish isn't
		// triggered twice.
		if (isDestroyed() || isFinishing()) {
			return;
		}
		if (msg.msgId == CameraEBusMsg.DEVICE_DISCONNECTED) {
			finish();
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMsg(final AlbumEBusMsg msg) {
		if (isDestroyed() || isFinishing()) {
			return;
		}
		
		Logger.d(tag, "[[eventBus]], new msg received:" + msg.msgId);
		
		// A finished thumbnail download rebinds every row so Glide picks up the new local
		// thumbnail.
		if (msg.msgId == AlbumEBusMsg.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH) {
			if (adapter != null)
				adapter.notifyDataSetChanged();

		} 
	}

	@Override
	public void onResume() {

		super.onResume();
		
		ActivityObserver.getInstance().register(this);

		PageTracker.trackResume(this);

		if (firstResume) {
			firstResume = false;
			// The mode switch and download start run on a separate thread; the listener is
			// registered after downloadFile returns.
			new NamedThread("SWITCH_PLAYBACK") {
				@Override
				public void vrun() {
					DalterexSDK.getModule(CameraService.class).swithchWorkMode(device, 2);
					startDownloads();
				}
			}.start();
		} else {
			// Rows are rebound because statuses may have changed while the screen was paused.
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Recounts from the shared list on each terminal callback; e.g. statuses [4, 5, 2] give
	 * downedSize 1 and finished false, so only message 4 is sent. The local finished shadows the
	 * field, which is set only through message 3.
	 */
	public final void sendStatistics() {
		int downedSize = 0;
		boolean finished = true;
		for (RemoteFile file : remoteFiles) {
			if (file.downStatus == 4 || file.downStatus == 3
					|| file.downStatus == 5) {
				if (file.downStatus == 4) {
					downedSize++;
				}
			} else {
				finished = false;
			}
		}
		Message msg = Message.obtain();
		msg.what = 4;
		msg.arg1 = downedSize;
		handler.sendMessage(msg);

		if (finished) {
			Message msg1 = Message.obtain();
			msg1.what = 3;
			handler.sendMessage(msg1);
		}
	}

	public final void loadFiles() {

		albumService = DalterexSDK.getModule(AlbumService.class);
		remoteFiles = new ArrayList<>();
		// A separate list, so later changes to the service's list don't shift adapter positions.
		remoteFiles.addAll(albumService.remoteResService.tmpDownFileList);

		// The counter starts at 0 done out of the total file count.
		statisInfo.setText(MessageFormat.format(getString(R.string.album_file_download_statis), 0, remoteFiles.size()));

	}

	public final void initViews() {
		cancelButton = (TextView) findViewById(R.id.download_cancel_btn);
		statisInfo = (TextView) findViewById(R.id.down_statis_info);

		fileListView = (RecyclerView) findViewById(R.id.dowload_file_listview);
		fileListView.setLayoutManager(new LinearLayoutManager(this));

		adapter = new FileDownloadAdapter();
		fileListView.setAdapter(adapter);

		cancelButton.setOnClickListener(this);
	}

	public final void startDownloads() {

		// With nothing to download, no download starts and no listener is registered.
		if (remoteFiles.isEmpty())
			return;

		albumService.cameraDownloadMgr.downloadFile(remoteFiles, true, true);
		albumService.cameraDownloadMgr.registerFileDonwloadListener(cameraDonwloadListener);

	}

	/**
	 * Progress callbacks send message 1; start, stop, error and finish send message 2 to rebind
	 * the row. Stop, error and finish also recompute the counter and completion through
	 * sendStatistics.
	 */
	public FileDonwloadListener cameraDonwloadListener = new FileDonwloadListener() {

		@Override
		public void onDownloadSize(final RemoteFile file, long offset) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = file;
			handler.sendMessage(msg);
		}

		@Override
		public boolean isInterrupt(RemoteFile file) {
			// Never asks the manager to interrupt; cancelling goes through the cancel calls
			// instead.
			return false;
		}

		@Override
		public void onDownError(final RemoteFile file, DownloadException ex) {
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = file;
			handler.sendMessage(msg);

			Logger.d(tag, "onDownError:" + file.remoteUrl);

			sendStatistics();
		}

		@Override
		public void onStart(final RemoteFile file, long sourceSize) {
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = file;
			handler.sendMessage(msg);
		}

		@Override
		public void onStopped(final RemoteFile file) {
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = file;
			handler.sendMessage(msg);

			sendStatistics();
		}

		@Override
		public void onFinish(final RemoteFile file) {
			Message msg = Message.obtain();
			msg.what = 2;
			msg.obj = file;
			handler.sendMessage(msg);

			sendStatistics();
		}
	};

	public final void onItemClicked(final int position) {
		RemoteFile remote = remoteFiles.get(position);

		// Clicking a file that is downloading asks before cancelling just that file.
		if (remote.downStatus == 2) {

			final DefaultDialog dialog = DialogFactory.create(this, getString(R.string.album_file_download_cancel_confirm),
					"cacel_down_DLG");
			dialog.setFirstButtonText(getString(R.string.album_file_download_abort_cancel));
			dialog.setSecondButtonText(getString(R.string.album_file_download_confirm_cancel));
			dialog.setSecondButtonListener(v -> {
				dialog.dismiss();
				albumService.cameraDownloadMgr.cancelDownloadFile(remoteFiles.get(position));
			});
			dialog.showInActivity(this);

		} else if (remote.downStatus == 4) {

			File localFile = new File(remote.downloadPath);
			// A done file whose local copy is gone shows a notice instead of opening a viewer.
			if (!localFile.exists()) {
				applyIntSetting(R.string.album_con_deleted_file);
				return;
			}

			// Gathers every done file with a local copy, split by media type, so the viewer can
			// page through the whole set.
			List<VBaseFile> videoFiles = new ArrayList<>();
			List<String> imageUrls = new ArrayList<>();
			for (RemoteFile file : remoteFiles) {
				if (file.downStatus == 4 && file.localFile != null) {
					// media type 1: picture, 2: video
					if (file.mediaType == 1) {
						imageUrls.add(file.localFile.getLocalUrl());
					} else if (file.mediaType == 2) {
						videoFiles.add(file.localFile);
					}
				}
			}

			// The clicked file is looked up among the videos first, then among the image URLs. For
			// example, with done files [image A, video B, image C], clicking C gives video index
			// -1, then image index 1.
			int curIndex = videoFiles.indexOf(remote.localFile);
			if (curIndex >= 0) {
				Intent intent = new Intent(this, LocalVideoPlayerActivity.class);
				Bundle bundle = new Bundle();

				bundle.putSerializable("filelist", (ArrayList<VBaseFile>) videoFiles);

				bundle.putInt("img_pos", curIndex);
				intent.putExtras(bundle);
				startActivity(intent);

			} else {

				curIndex = imageUrls.indexOf(remote.localFile.getLocalUrl());
				if (curIndex >= 0) {
					Intent intent = new Intent(this, LocalImagePagerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArray("imgs_extr", imageUrls.toArray(new String[imageUrls.size()]));

					bundle.putInt("img_pos", curIndex);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	public void close() {
		finish();
	}

	@Override
	public void handleOtherMessage(Message msg) {
		if (msg.what == 1) {
			final RemoteFile file = (RemoteFile) msg.obj;
			FileDownloadViewHolder holder = viewHolderMap.get(file.remoteUrl);
			if (holder != null) {
				// Recomputed from the file's current byte count, with the same zero-size guard as
				// in onBindViewHolder.
				int progress = file.fileSize > 0 ? (int) (file.downedSize * 100L / file.fileSize) : 0;
				holder.progressView.setProgress(progress);

				Logger.d(tag, holder.position + " setProgress:" + progress + "/100 ");
			}

		} else if (msg.what == 2) {
			RemoteFile file = (RemoteFile) msg.obj;
			FileDownloadViewHolder holder = viewHolderMap.get(file.remoteUrl);
			if (holder != null) {
				// Only rows still found in viewHolderMap are refreshed; others show the new status
				// when next bound.
				adapter.notifyItemChanged(holder.position);
				Logger.d(tag, "notifyItemChanged:" + holder.position);
			}
		} else if (msg.what == 3) {
			// After this, back and the cancel button close without confirmation, and the button
			// reads done.
			handler.get().finished = true;
			cancelButton.setText(getString(R.string.comm_btn_done));
		} else if (msg.what == 4) {
			// Shows the done count carried in arg1 against the total, e.g. 3 of 5.
			statisInfo.setText(MessageFormat.format(getString(R.string.album_file_download_statis), msg.arg1, remoteFiles.size()));
		}
	}
}
