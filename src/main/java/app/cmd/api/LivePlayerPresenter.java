/*
 * Drives a live camera preview on top of BasePlayerPresenter's event routing. Start, restart, stop
 * and release each submit a named task to TaskExecutor. Each task sends preview or record commands
 * through the camera service's sender and drives the player. The Sync variants clear previewReady,
 * start the task and poll that flag, which the task sets when it finishes, so the caller blocks
 * until then or for about 8 s. The service's isPreviewRunning flag is shared with these tasks and
 * changed along the way.
 */
package app.cmd.api;

import org.greenrobot.eventbus.EventBus;

import android.graphics.Bitmap;

import lib.net.api.ApiResult;
import lib.base.util.Logger;
import app.base.util.NamedThread;
import app.camera.remote.CameraAddress;
import app.util.StringUtils;
import app.common.TaskExecutor;
import app.kit.base.common.util.ThreadUtil;
import app.media.FrameGrabber;
import app.nello.NelloUtils;
import player.base.PlayerInterface;
import player.base.PlayerState;
import app.player.impl.BufferPlayer;
import app.player.impl.SnapshotPlayer;
import app.player.impl.ThumbnailPlayer;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsPlayerUiActivity;

public class LivePlayerPresenter extends BasePlayerPresenter {
	public CameraService cameraService = DalterexSDK.getModule(CameraService.class);
	
	/**
	 * Completion flag for the background tasks. The Sync methods set it false before starting a
	 * task, and the task sets it true when it ends.
	 */
	public boolean previewReady = false;

	public LivePlayerPresenter(AbsPlayerUiActivity activity,
			PlayerState player, PlayerCallback view) {
		super(activity, player, view);
	}
	
	/**
	 * Returns at once while the work runs on TaskExecutor. previewReady is set in finally, so a
	 * waiter is released even if a command throws.
	 */
	public void playLive(final Device device) {
		TaskExecutor.prepare();
		TaskExecutor.submit(new NamedThread("toPlayLive") {
	
			@Override
			public void vrun() {
				try {
					// Devices matched here have recording switched off before preview and are
					// later passed to resumeRecordStatus. Devices with devApiType 9 instead get
					// recording on, and any saved record status is discarded.
					if (NelloUtils.isOnrealDevice(device)) {
						if (device.recordInfo.isStarted) {
							cameraService.cmdSender.setMediaRecordStatus(device, false);
						}
					} else if (device.devApiType == 9) {
						// recording is switched on while previewing
						cameraService.cmdSender.setMediaRecordStatus(device, true);
						device.recordInfo.uiHistoryStatus = -1;
					}
					
					cameraService.cmdSender.setMediaPreviewStatus(device,
							true);
					((PlayerInterface) player).setDataPort(device.avDataPort);
					player.refreshView();
					String url = device.getLiveUrl();
					if (!StringUtils.isEmpty(url)) {
						int ret = player.play(CameraAddress.url(url), 0);
						// A return of 0 from play marks the preview as running. Any other value
						// leaves isPreviewRunning as it was.
						if (ret == 0) {
							cameraService.isPreviewRunning = true;
						}
					} else {
						Logger.warn(tag, "get url failed:" + url);
					}
					if (NelloUtils.isOnrealDevice(device)) {
						// Waits 2 s after playback starts before restoring the record status.
						ThreadUtil.sleep(2 * 1000);
						resumeRecordStatus(device);
					}
				} catch (Exception e) {
					Logger.error(tag, e);
				} finally {
					previewReady = true;
				}
			}
		});
	}
	
	/**
	 * Synchronized, so Sync calls on this presenter run one at a time. It polls every 300 ms: the
	 * 8000 budget drops to -100 after 27 sleeps, so the caller blocks for at most about 8.1 s.
	 */
	public synchronized void playLiveSync(final Device device) {
		Logger.debug(tag, "toPlayLiveSync...");
		previewReady = false;
		cameraService.isPreviewRunning = false;
		playLive(device);
		int waitTime = 8000;
		while (waitTime > 0 && !previewReady) {
			ThreadUtil.sleep(300);
			waitTime = waitTime - 300;
		}
		
		if (waitTime <= 0) {
			Logger.warn(tag, "wait player start task pool timeout !");
		}
		Logger.debug(tag, "end toPlayLiveSync...");
	}
	
	/**
	 * Switches the device's preview off and on with a 400 ms gap, then restarts playback. The
	 * scale mode is 5 in portrait and 8 otherwise, or 8 when there is no activity. Unlike
	 * playLive, it changes neither isPreviewRunning nor any record status.
	 */
	public void restartLive(final Device device) {
		TaskExecutor.prepare();
		TaskExecutor.submit(new NamedThread("toRestart") {
	
			@Override
			public void vrun() {
				try {
					if (player != null) {
						player.stop();
					}
					cameraService.cmdSender.setMediaPreviewStatus(device,
							false);
					ThreadUtil.sleep(400);
					cameraService.cmdSender.setMediaPreviewStatus(device,
							true);
					
					if (player != null) {
						((PlayerInterface) player).setDataPort(device.avDataPort);
						if (activity != null) {
							player.setScaleMode(activity.isPortrait()
									? 5
											: 8);
						} else {
							player.setScaleMode(8);
						}
						player.refreshView();
						String url = device.getLiveUrl();
						if (!StringUtils.isEmpty(url)) {
							player.play(CameraAddress.url(url), 0);
						} else {
							Logger.warn(tag, "fet url failed:" + url);
						}
					}
				} catch (Exception e) {
					Logger.error(tag, e);
				} finally {
					previewReady = true;
				}
			}
		});
	}
	
	/**
	 * Same wait loop as playLiveSync, wrapped around restartLive. It clears isPreviewRunning
	 * first, and restartLive itself leaves the flag untouched.
	 */
	public synchronized void restartLiveSync(final Device device) {
		Logger.debug(tag, "toPlayLiveSync...");
		previewReady = false;
		cameraService.isPreviewRunning = false;
		restartLive(device);
		int waitTime = 8000;
		while (waitTime > 0 && !previewReady) {
			ThreadUtil.sleep(300);
			waitTime = waitTime - 300;
		}
		
		if (waitTime <= 0) {
			Logger.warn(tag, "wait player start task pool timeout !");
		}
		Logger.debug(tag, "end toPlayLiveSync...");
	}
	
	public Bitmap getCurrentFrame() {
		// no frame before the screen has given the player its display box (setDisplayParams)
		if (player.width <= 0 || player.height <= 0) {
			return null;
		}
		try {
			FrameGrabber frameGrabber = null;
			// A BufferPlayer yields a frame only through its grabber, and snapshot and thumbnail
			// players return their own snapshot. Any other player type, or an exception, which is
			// logged, gives null.
			if (player instanceof BufferPlayer) {
				frameGrabber = ((BufferPlayer) player).frameGrabber;
			} else if (player instanceof SnapshotPlayer) {
				return ((SnapshotPlayer) player).getSnapshot();
			} else if (player instanceof ThumbnailPlayer) {
				return ((ThumbnailPlayer) player).getSnapshot();
			}
			if (frameGrabber != null) {
				return frameGrabber.grab();
			}
		} catch (Exception e) {
			Logger.error(tag, e);
		}
		return null;
	}
	
	/**
	 * stop sets previewReady only when player is non-null. Once release has cleared player, this
	 * waits out the full timeout.
	 */
	public synchronized void stopSync() {
		Logger.debug(tag, "toStopSync...");
		previewReady = false;
		stop();
		int waitTime = 8000;
		while (waitTime > 0 && !previewReady) {
			ThreadUtil.sleep(300);
			waitTime = waitTime - 300;
		}
		
		if (waitTime <= 0) {
			Logger.warn(tag, "wait player stop task pool timeout !");
		}
		Logger.debug(tag, "end toStopSync...");
	}

	/**
	 * The width and height set here are the values getCurrentFrame checks before grabbing a frame.
	 */
	@Deprecated
	public void setDisplayParams(int width, int height, boolean isPortrait) {
		if (player != null) {
			player.setWidth(width);
			player.setHeight(height);
			player.setScaleMode(isPortrait ? 5
					: 8);
			player.refreshView();
		}
	}
	
	/**
	 * uiHistoryStatus holds a wanted record state, or -1 for none, and is compared with isStarted
	 * counted as 1 or 0. A command is sent only when they differ: 1 with recording stopped sends
	 * true, while 0 with recording stopped sends nothing.
	 */
	public final void resumeRecordStatus(Device device) {
		int uiHistoryStatus = device.recordInfo.uiHistoryStatus;
		if (uiHistoryStatus != -1
				&& (uiHistoryStatus != (device.recordInfo.isStarted ? 1 : 0))) {
			Logger.info(tag, "player resume rec status 1");
			
			AbsDevApiSender sender = cameraService.cmdSender;
			ApiResult res = sender.setMediaRecordStatus(
					device, device.recordInfo.uiHistoryStatus == 1);
			
			if (!res.isSuccess()) {
				// Retry again if failed for the first time
				ThreadUtil.sleep(300);
				res = cameraService.cmdSender.setMediaRecordStatus(
						device, device.recordInfo.uiHistoryStatus == 1);
			}
			// The posted event carries recordInfo.isStarted as read after the command.
			if (res.isSuccess()) {
				EventBus.getDefault().post(new CameraEBusMsg(
						CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE,
						device.recordInfo.isStarted));
			}
		}
		
		// Cleared whether or not a command was sent or succeeded, so a saved status is applied at
		// most once.
		device.recordInfo.uiHistoryStatus = -1;
		Logger.info(tag, "player resume rec status 2");
	}
	
	/**
	 * isPreviewRunning is set true at once and cleared by the task after the player stops. With no
	 * player the task does nothing, which leaves the flag true and previewReady unset.
	 */
	public void stop() {
		cameraService.isPreviewRunning = true;
		
		TaskExecutor.prepare();
		TaskExecutor.submit(new NamedThread("toStop") {
			@Override
			public void vrun() {
				PlayerState localPlayer = player;
				
				if (localPlayer != null) {
					localPlayer.stop();
					// Preview off goes to the service's currently connected device, not to a
					// device chosen by the caller.
					cameraService.cmdSender
					.setMediaPreviewStatus(DalterexSDK.getModule(CameraService.class).curConnectedDevice, false);
					DalterexSDK.getModule(CameraService.class).isPreviewRunning = false;
					previewReady = true;
				}
			}			
		});
	}
	
	/**
	 * Unregisters from events first, then releases the player in the background and clears the
	 * field. After that, stop and restartLive skip the player.
	 */
	@Override
	public void release() {
		super.release();
		TaskExecutor.prepare();
		TaskExecutor.submit(new NamedThread("toDestroy") {
			
			@Override
			public void vrun() {
				PlayerState localPlayer = player;
				
				if (localPlayer != null) {
					localPlayer.release();
					player = null;
					cameraService.cmdSender
					.setMediaPreviewStatus(DalterexSDK.getModule(CameraService.class).curConnectedDevice, false);
					DalterexSDK.getModule(CameraService.class).isPreviewRunning = false;
				}
			}
			
		});
	}
}
