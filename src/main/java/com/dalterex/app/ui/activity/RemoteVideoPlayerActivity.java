/*
 * Plays a list of videos held on the connected camera, on top of the local video player screen it
 * extends. setupContent copies the shared pending-download list into remoteVideos, and
 * buildPlayList gives each entry a play URL: its local file URL if downloaded, otherwise an HTTP
 * playback URL from the device router. filePaths holds these by the same index as remoteVideos,
 * and urlToVideoMap maps each URL back to its entry. playAt either swaps in a local URL and defers
 * to the parent, or, for device type 7, starts playback on a worker thread and then plays the
 * device's stream URL. Event bus messages resume playback after a matching track finishes and
 * close the screen when the camera disconnects.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.camera.remote.CameraAddress;
import app.device.cam.CameraCapabilities;
import app.device.cam.DeviceFeatures;
import app.device.mode.RecordingState;
import app.device.capability.DeviceRules;
import sdk.cam.app.core.media.player.MjpegPlayer;
import sdk.cam.app.core.media.track.cache.TrackCache;
import org.greenrobot.eventbus.EventBus;
import sdk.cam.app.ui.task.DeleteRemoteVideoTask;
import app.ui.util.DialogFactory;
import lib.common.app.ui.helper.ShareHelper;
import app.ui.dialog.DefaultDialog;
import app.ui.dialog.WaitingDialog;
import lib.base.util.Logger;
import app.base.util.NamedThread;
import sdk.cam.base.net.config.NetConfig;
import lib.net.api.DeviceConnectInfo;

import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.model.VVideo;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.widget.player.AbsPlayView;
import com.dalterex.app.ui.widget.player.PlayViewLayout;
import com.dalterex.app.ui.widget.player.SimplePlayerControllerLayout;
import com.dalterex.libs.video.VideoLib;

import org.greenrobot.eventbus.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

/**
 * 播放远程文件
 */
public class RemoteVideoPlayerActivity extends LocalVideoPlayerActivity {
	
	/**
	 * The Z pattern adds the zone offset (for example +0800) to each snapshot name, so two
	 * snapshots taken within the same second get the same path.
	 */
	public final SimpleDateFormat fileNameFormat =
			new SimpleDateFormat("yyyy-MMdd-HHmmssZ", Locale.getDefault());
	/** 录像列表 */
	public List<RemoteVideo> remoteVideos;
	/** 地址 对应 媒体 */
	public HashMap<String, RemoteVideo> urlToVideoMap;
	/** 当前播放的远程资源 */
	public RemoteVideo currentVideo;
	/** 当前连接的设备 */
	public Device device;
	
	/**
	 * Uses the default locale; getDurationText formats each entry's createTime with it.
	 */
	public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	
	public AbsDeviceRouter deviceRouter;
	
	/**
	 * Only views currently attached to the pager are reached. This is called before finishing,
	 * deleting, editing or downloading, so no page keeps playing while another screen or task
	 * takes over.
	 */
	private void stopPlayViews() {
		if (pager != null) {
			int cnt = pager.getChildCount();
			for (int i = 0; i < cnt; i ++) {
				View itemView = pager.getChildAt(i);
				if (itemView != null && itemView instanceof AbsPlayView) {
					((AbsPlayView)itemView).stopPlay();
					Logger.d(tag, "stop PlayTextureView :"+i);
				}
			}
		}
	}
	
	/******************* abstract method implement **********************/
	@Override
	public boolean isOsdEnabled() {
		return DeviceRules.isDeviceSupported(device);
	}

	@Override
	public boolean isControllerVisible() {
		return DeviceFeatures.isNotPreviewable(device, currentVideo.remoteUrl);
	}

	@Override
	public String createSnapshotPath() {
		// The path is USER_IMG_PATH, then the formatted current time, then "_snap.jpg".
		return StorageMgr.USER_IMG_PATH + fileNameFormat.format(Long.valueOf(System.currentTimeMillis())) + "_snap.jpg";
	}

	@Override
	public String getThumbnailPath(final int pos) {
		// pos indexes remoteVideos, which buildPlayList keeps parallel to filePaths.
		final RemoteVideo bean = remoteVideos.get(pos);
		return bean.getThumbnailLocalPath();
	}

	@Override
	public String getDurationText(int pos) {
		final RemoteFile bean = remoteVideos.get(pos);
		return timeFormat.format(bean.createTime);
	}

	@Override
	public boolean isDownloading(int pos) {
		RemoteFile bean = remoteVideos.get(pos);
		return bean.isDownloaded();
	}
	
	@Override
	public void playAt(final int position, final long playPosInfo, final long delayMs) {
		// A null device or any type other than 7 plays the page's own URL through the parent. Type
		// 7 plays the device's stream URL instead.
		if (device == null || device.devType != 7) {
			replaceUrlWithLocal(position);
			super.playAt(position, playPosInfo, delayMs);
		} else {
			// Read on the calling thread before the worker starts; the worker and the delayed
			// runnable use this copy.
			final String streamUrl = device.streamLiveUrl;
			NamedThread t = new NamedThread("start_playback") {
					@Override
					public void vrun() {
						((RecordingState) null).startPlayback(
								currentVideo.index);
						// The play call runs delayMs after the start command returns. The
						// isDestroyed check drops it if the screen went away in the meantime.
						postDelayed(new Runnable() {
								@Override
								public void run() {
									if (isDestroyed()) {
										return;
									}
									applyLockedOrientation(isPortrait());
									((AbsPlayView) currentPhotoView).play(streamUrl, playPosInfo, null);
								}
							}, delayMs);
					}
				};
			t.start();
		}
	}
	
	/**
	 * Keeps the screen locked in its current orientation while remote playback starts.
	 */
	public void applyLockedOrientation(boolean portrait) {
		if (portrait) {
			restoreOrientationPortrait();
		} else {
			restoreOrientationLandscape();
		}
	}

	/**
	 * Downloaded files show filter and share in both the portrait layout and the landscape
	 * buttons; files not yet downloaded show download instead. Delete visibility follows
	 * canPlayFile, and the landscape delete button also needs landscape orientation.
	 */
	public void updateBottomMenu(final RemoteFile bean) {
		if (bean == null) {
			return;
		}
		Logger.d(tag, "updateBottomMenu img:"+bean.remoteUrl);
		final boolean isDownloaded = bean.isDownloaded();
		landscapeFilterBtn.setVisibility((isDownloaded ? View.VISIBLE : View.GONE));
		filterLay.setVisibility((isDownloaded ? View.VISIBLE : View.GONE));
		landscapeShareBtn.setVisibility((isDownloaded ? View.VISIBLE : View.GONE));
		shareLay.setVisibility((isDownloaded ? View.VISIBLE : View.GONE));
		landscapeDownloadBtn.setVisibility((isDownloaded ? View.GONE : View.VISIBLE));
		downloadLay.setVisibility((isDownloaded ? View.GONE : View.VISIBLE));
		showBottomBar = canPlayFile(bean);
		deleteLay.setVisibility(showBottomBar ? View.VISIBLE : View.GONE);
		deleteBtn.setVisibility((showBottomBar && isLandscape()) ? View.VISIBLE : View.GONE);
		thumbAdapter.notifyDataSetChanged();
	}

	/**
	 * For API type 7, playback is stopped synchronously on the calling thread before finishing.
	 * onDestroy stops it again for the same type, on a worker thread.
	 */
	public void stopAndFinish() {
		//调用playbackstop释放占用的资源
		if (device != null && device.devApiType == 7) {
			RecordingState.stopPlayback();
		}
		finish();
	}

	@Override
	public void setupContent() {
		final Intent intent = getIntent();
		final Bundle bundle = intent.getExtras();
		/** 播放列表源 */
		final List<RemoteFile> orgPlayList = albumService.remoteResService.tmpDownFileList;
		// Every entry is cast to RemoteVideo, so the shared list must hold only RemoteVideo
		// objects or a ClassCastException follows.
		remoteVideos = new ArrayList<RemoteVideo>(orgPlayList.size());
		for(RemoteFile bean : orgPlayList) {
			remoteVideos.add((RemoteVideo)bean);
		}
		urlToVideoMap = new HashMap<>();
		filePaths = new ArrayList<String>(remoteVideos.size());
		// Clamps the requested position to the last entry: img_pos 5 with 3 videos gives 2. An
		// empty list gives -1.
		lastIndex = currentIndex = Math.min(
				bundle.getInt("img_pos", 0),
				remoteVideos.size() - 1);
				
		bundle.getInt("from_where", 0);
			
		device = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
		deviceRouter = DalterexSDK.getModule(CameraService.class).deviceRouter;
		// Without a device, a router or any videos, filePaths stays empty.
		if (device != null && deviceRouter != null && remoteVideos.size() > 0) {
			buildPlayList();
			Logger.d(tag, "prepare data:"+remoteVideos.size());
		}
	}
	
	public final void buildPlayList() {
		filePaths.clear();
		urlToVideoMap.clear();
		// One connection info, built from the device IP and the fixed HTTP port, serves every
		// entry.
		DeviceConnectInfo url = new DeviceConnectInfo();
		url.host = device.ipAddrStr;
		url.port = NetConfig.HTTP_PORT;
		String playUrl;
		for(RemoteVideo bean : remoteVideos) {
			if (bean.isDownloaded()) {
				playUrl = bean.localFile.getLocalUrl();
			} else {
				playUrl = CameraAddress.url(deviceRouter.getPlayBackFileUrl(url, bean));
			}
			// Two entries with the same URL leave both in filePaths but only the later one in the
			// map.
			urlToVideoMap.put(playUrl, bean);
			filePaths.add(playUrl);
		}
	}
	
	@Override
	public void finish() {
		// Page views are stopped before the parent's finish runs.
		stopPlayViews();
		super.finish();
	}
	
	public final void replaceUrlWithLocal(int position) {
		final RemoteFile bean = remoteVideos.get(position);
		String current = filePaths.get(position);
		if (bean.isDownloaded() && current.toLowerCase().startsWith("http")) {
			RemoteVideo v = urlToVideoMap.remove(current);
			filePaths.set(position, bean.localFile.getLocalUrl());
			urlToVideoMap.put(bean.localFile.getLocalUrl(), v);
		}
	}

	@Override
	public long getFileSize2(int pos) {
		final RemoteVideo bean = remoteVideos.get(pos);
		return bean.fileSize;
	}
	
	@Override
	public void updateTitle(int pos) {
		// The parent runs first. currentVideo is then refreshed from currentIndex, not pos.
		super.updateTitle(pos);
		this.currentVideo = remoteVideos.get(currentIndex);
		updateBottomMenu(this.currentVideo);
	}
	
	@Override
	public void removeCurrentFile() {
		// Removes nothing itself; it reads the sizes of remoteVideos and filePaths as they stand.
		applyIntSetting(R.string.comm_file_del_done);
		thumbDecoration.setItemCount(remoteVideos.size());
		pagerAdapter.notifyDataSetChanged();
		thumbAdapter.notifyDataSetChanged();
		if (filePaths.size() <= 0) {
			finish();
		} else {
			// Clamps the index after the last item goes: index 3 with 3 paths left becomes 2.
			if (currentIndex >= filePaths.size()) {
				currentIndex = filePaths.size() -1;
			}
			pagerAdapter.notifyDataSetChanged();
			thumbAdapter.notifyDataSetChanged();
			pager.setCurrentItem(currentIndex);
			updateTitle(currentIndex);
			// Restarts playback 50 ms later with play position -1, and thumbnails refresh after
			// 100 ms.
			playAt(currentIndex, -1L, 50);
			postDelayed(new Runnable() {
					@Override
					public void run() {
						refreshThumbnails();
					}
				}, 100);
		}
	}
	
	@Override
	public void onDeleteClick() {
		final DefaultDialog ddialog = DialogFactory.createConfirmDialog(this, getString(R.string.comm_confirm_delete), "DO_VIDEO_DLG");
		ddialog.setSecondButtonText(getString(R.string.comm_btn_delete));
		ddialog.setSecondButtonColor(R.color.color_front_warn);
		ddialog.setSecondButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					ddialog.dismiss();
					// An index past the list shows the already-deleted message instead of starting
					// the task.
					if (currentIndex < filePaths.size()) {
						final WaitingDialog wd = WaitingDialog.showWaiting(RemoteVideoPlayerActivity.this, 
								getString(R.string.comm_wait_simple), true);
				        // Playback stops before the delete task runs, and the waiting dialog
				        // closes itself after its timeout of 10.
				        wd.showWithTimeout(RemoteVideoPlayerActivity.this, 10);
						stopPlayViews();
						new DeleteRemoteVideoTask(RemoteVideoPlayerActivity.this, wd).execute();
					} else {
						applyIntSetting(R.string.album_con_deleted_file);
					}
				}
			});
		ddialog.showInActivity(RemoteVideoPlayerActivity.this);
	}
	
	@Override
	public void onFilterClick() {
		stopPlayViews();
		// localFile is cast to VVideo. The filter button is only shown for downloaded entries, so
		// a local file is expected here. The duration is multiplied by 1000: 12 becomes 12000.
		VVideo vv = ((VVideo)remoteVideos.get(currentIndex).localFile);
		final Intent intent = new Intent(this, VideoEditActivity.class);
		intent.putExtra("key_src_video_path", vv.getLocalUrl());
		intent.putExtra("key_video_duration", vv.getDuration()*1000L);
		startActivity(intent);
	}
	
	@Override
	public void onShareClick() {
		// Shares the local file; like filter, this is only offered once the entry is downloaded.
		VVideo vv = ((VVideo)remoteVideos.get(currentIndex).localFile);
		final ShareHelper share = ShareHelper.getInstance();
		share.share(this, vv.getLocalUrl(), ShareHelper.SHARE_TYPE_VIDEO);
	}
	
	@Override
	public void initViews() {
		super.initViews();
		// Falls back to the entry at currentIndex when updateTitle has not set it yet.
		if (currentVideo == null) {
			this.currentVideo = remoteVideos.get(currentIndex);
		}
		downloadLay.setOnClickListener(this);
		landscapeDownloadBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(final View v) {
		super.onClick(v);
		final int vid = v.getId();
		// The portrait layout and the landscape button both lead to downloadCurrent.
		if (vid == R.id.file_download_btn_lay || vid == R.id.landscape_file_download) {
			downloadCurrent();
		}
	}
	
	public final boolean canPlayFile(RemoteFile bean) {
		// Playback is refused only when makeType is 1 and the device type is 1.
		if (bean.makeType == 1 && device != null && device.devType == 1 ) {
			return false;
		}
		return true;
	}
	
	/**
	 * The shared tmpDownFileList, the same list setupContent reads, is cleared and refilled with
	 * just this video. The download screen gets an empty bundle, so that list is the hand-off.
	 */
	public final void downloadCurrent() {
		final RemoteFile bean = remoteVideos.get(currentIndex);
		if (!bean.isDownloaded()) {
			stopPlayViews();
			final Intent intent = new Intent(RemoteVideoPlayerActivity.this,
					FileDownloadActivity.class);
			final Bundle bundle = new Bundle();
			albumService.remoteResService.tmpDownFileList.clear();
			albumService.remoteResService.tmpDownFileList.add(remoteVideos.get(currentIndex));
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			showMessageRes(R.string.file_list_item_downloaded);
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// albumType is set before super.onCreate so the parent sees it during creation.
		albumType = 1;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the conditional registration in onResume.
		EventBus.getDefault().unregister(this);
		if (device != null
				&& device.devApiType == 7) {
			//调用playbackstop释放占用的资源
        	NamedThread t = new NamedThread(" GoPlusCmd.stopPlayback") {
        			@Override
        			public void vrun() {
        				RecordingState.stopPlayback();
        			}
        	};
        	t.start();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// the screen's setup registers it already, and EventBus throws on a second registration
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}
	
	@Override
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveAlbumMsg(final AlbumEBusMsg msg) {
		// Drops messages that arrive while the screen is closing.
		if (isFinishingOrDestroyed()) {
			return;
		}
		Logger.d(tag, "[[eventBus]], new msg received:"+msg.msgId);
		switch(msg.msgId){
		case AlbumEBusMsg.LOACL_RESOURCE_GPS_OR_GYRO_FINISH:
			// Resumes only when the finished track equals a VTrack built from the current video's
			// URL.
			if (currentVideo != null
					&& new VTrack(currentVideo.remoteUrl).equals(msg.param)) {
				applyLockedOrientation(isPortrait());
				((AbsPlayView) currentPhotoView).resumePlay();
			}
			break;
		default:
			break;
		}
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onReceiveMsg(final CameraEBusMsg msg) {
		Logger.d(tag, "[[eventBus]], new msg received:"+msg.msgId);
		switch(msg.msgId){
			// A camera disconnect shows a message and closes the screen.
			case CameraEBusMsg.DEVICE_DISCONNECTED:{
				showMessageRes(R.string.comm_msg_camera_disconnect);
				finish();
				break;
			}
			default:
				break;
		}
	}
	
	@Override
	public void updateControllerVisibility(final boolean show,
			final boolean force){
		super.updateControllerVisibility(show, force);
	}
	
	@Override
	public void onPlayPathChanged(final String path) {
		// Track work only happens for devices with GPS support.
		if (!CameraCapabilities.hasGpsSupport(device)) {
			return;
		}
		final Device deviceF = device;
		final VTrack track = VTrack.newVTrack(deviceF, currentVideo.remoteUrl, 
				currentVideo.startTime, currentVideo.startTime+currentVideo.duration);
		boolean shouldDownload = false;
		// 轨迹和对应视频是否存在
		if (!track.exist() ) {
			shouldDownload = true;
		}
		boolean checkCache = DeviceRules.isHytOrArk(device);
		// 需要检查缓存的设备, 缓存不存在时也要下载
		if (checkCache && !TrackCache.isCached(currentVideo.remoteUrl)) {
			shouldDownload = true;
		}
		if (shouldDownload) {
			// The connection is checked again when the worker actually runs.
			NamedThread t = new NamedThread("onPlayVideo_down_track") {
				@Override
				public void vrun() {
					if (device != null && device.isConnected()) {
						DalterexSDK.getModule(CameraService.class).deviceRouter
							.downloadTrack(device, currentVideo, track);
					}
				}
			};
			t.start();
		}
	}
	
	/** 根据设备编码选择播放器 */
	@Override
	public void updatePlayerMode(final String path) {
		Logger.i(tag, "remote play device codec:" + device.encodec);
		// An unknown codec is probed from the path. Only a positive result is stored on the device
		// and saved through devDao, so later playbacks skip the probe.
		if (device.encodec == VideoLib.AV_CODEC_ID_UNKNOW) {
			int videoCodecId = VideoLib.getInstance().getVideoCodecId(path);
			Logger.i(tag, "remote play check codec:" + videoCodecId);
			if (videoCodecId > 0) {
				device.encodec = videoCodecId;
				DalterexSDK.getModule(CameraService.class).devDao.save(device);
			}
		}
		// For device type 4 with MJPEG, the page switches to player type 11 and hands the
		// MjpegPlayer the current video and device. The controller is hidden and customPlayer is
		// set. The cast assumes type 11 puts an MjpegPlayer in playerLib.
		if (device.devType == 4 && device.encodec == VideoLib.AV_CODEC_ID_MJPEG) {
			((PlayViewLayout) currentPhotoView).setPlayerType(11);
			PlayViewLayout layout = (PlayViewLayout) currentPhotoView;
			MjpegPlayer player = (MjpegPlayer) layout.playerLib;
			player.remoteVideo = currentVideo;
			player.device = device;
			layout.controller.hide();
			((PlayViewLayout) currentPhotoView).customPlayer = true;
		} else {
			boolean useAltPlayer = device.encodec == VideoLib.AV_CODEC_ID_MJPEG
					|| DeviceFeatures.isAltPlayerUrl(path)
					|| DeviceFeatures.isAltPlayerDevice(device);
			PlayViewLayout layout = (PlayViewLayout) currentPhotoView;
			// && binds tighter than ||: the type changes when the alternate choice differs from
			// useHwDecode, or when the page is type 3 with playState 1. Alternate gives type 3,
			// otherwise type 4.
			if (useAltPlayer != useHwDecode || layout.playerType == 3 && layout.playState == 1) {
				layout.setPlayerType(useAltPlayer ? 3 : 4);
			}
		}
	}
	
	@Override
	public View instantiateItemView(final ViewGroup container,
			final VideoPagerAdapter vpa, int pos) {
		// Each page uses hardware decode, no pause, no looping and no play button. It is added at
		// index 0 of the container.
		PlayViewLayout vv = (PlayViewLayout) LayoutInflater.from(this).inflate(
				com.dalterex.app.R.layout.video_listitem_pager, container, false);
		
		SimplePlayerControllerLayout controllerView = (SimplePlayerControllerLayout) 
				vv.findViewById(com.dalterex.app.R.id.play_controller_layout);
        vv.setCacheParentLayout(true);
		vv.setHwDecodeMode(true);
		vv.setSupportPause(false);
		vv.setPlayLoop(false);
		vv.setShowPlayBtn(false);
		
		controllerView.setOnScaleListener(vpa);
		vv.controller = controllerView;
		
		// With useHwDecode set, the page starts as player type 3, the same type updatePlayerMode
		// picks for the alternate player.
		if (useHwDecode ) {
			vv.setPlayerType(3);
		}
		controllerView.setOsdOnShowListener(osdShowListener);
		controllerView.setRemotePlay(true);
		controllerView.setPlayerLib(vv.playerLib);
		controllerView.setOsdEnabled(isOsdEnabled() );
		
		final boolean isControllerVisible = isControllerVisible();
		if (!isControllerVisible) {
			controllerView.hide();
		}
		vv.setTag(R.id.play_controller_layout, controllerView);
		// The thumbnail for this position is the cover until playback starts.
		vv.setPlaybackCover(getThumbnailPath(pos), true);
		container.addView(vv, 0);
		return vv;
	}
	
	@Override
	public void playCurrent() {
		// A null device or type 8 starts through the page's controller on the next posted run.
		// Every other type goes through playAt with a 1000 ms delay.
		if (device == null || device.devType == 8) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					((AbsPlayView) currentPhotoView).controller.startPlay(true);
				}
			}, 0);
		} else { 
			playAt(this.currentIndex, -1, 1000L);
		}
	}
	
}
