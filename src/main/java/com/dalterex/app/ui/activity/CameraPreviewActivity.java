/*
 * Runs the live preview screen for the connected camera device and drives the device actions
 * offered around it: snapshot, record, microphone, camera switch, mirror, video lock, album and
 * settings. onCreate binds the views, then initPreview builds a player for the device's render
 * view and wraps it in a LivePlayerPresenter. onResume logs on and starts the stream on a
 * background task, while onPause, onBackPressed and onDestroy stop it. The user actions share the
 * isIdle busy flag: each one refuses to run while it is false, clears it before starting a
 * background command and sets it back when the result returns. Stream start and stop go through
 * the synchronized startLive and stopLive so that the main thread and worker threads never
 * interleave them, and player errors schedule handler message 2 to retry up to maxRetryCount
 * times.
 */
package com.dalterex.app.ui.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bootstrap.AppBootstrap;
import app.device.cam.DeviceFeatures;
import app.device.mode.GoPlusUtils;
import app.device.mode.RecordingState;
import app.camera.link.NvtUtils;
import app.camera.router.RecordingSession;
import base.sdk.app.core.camera.device.features.workmode.OptionIndexHelper;
import app.device.capability.DeviceRules;
import app.camera.remote.RemoteCommander;
import app.bootstrap.data.prefs.PreferenceUtil;
import app.preview.PlayerFactory;
import app.geo.convert.GpsStatusUtil;
import app.util.StringUtils;
import org.greenrobot.eventbus.EventBus;
import app.ui.common.LabelUtils;
import base.sdk.app.ui.tasks.ModeSwitchTask;
import app.cmd.api.LivePlayerPresenter;
import app.util.ScreenUtil;
import app.ui.dialog.WaitingDialog;
import lib.base.util.Logger;
import app.base.util.NamedThread;
import base.util.NamedTimer;
import app.kit.base.common.util.ThreadUtil;
import app.task.async.BackgroundTask;
import base.sdk.common.media.api.ConfigurablePlayer;
import player.base.PlayerState;
import player.surface.StreamPlayer;
import lib.net.api.ApiResult;

import com.generalplus.ffmpegLib.ffmpegWrapper;
import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;
import com.dalterex.app.ui.activity.abs.AbsPlayerUiActivity;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;
import com.dalterex.app.ui.widget.dialogs.MyLoadingView;
import com.dalterex.app.ui.widget.imageview.RecycledImageView;
import com.dalterex.app.ui.widget.sport.views.VerticalPanelView;
import com.dalterex.libs.player.EventHandler;

import java.text.SimpleDateFormat;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Preview activity that reacts to EventBus device events and player callbacks, and runs blocking
 * device commands on BackgroundTask or NamedThread workers so that only view updates happen on the
 * main thread.
 */
public class CameraPreviewActivity extends AbsPlayerUiActivity<LivePlayerPresenter> {

    /**
     * Upper bound for onPlayError retries; retryCount is compared against it and is reset to 0 by
     * onPlayerOutput once frames arrive.
     */
    public static int maxRetryCount = 5;
    public RelativeLayout mediaLayout;
    public LinearLayout surfaceLayout;
    public RelativeLayout mediaLoadingLayout;
    public SurfaceView surfaceView;
    public GLSurfaceView glSurfaceView;
    public LinearLayout snapshotRecLayout;
    public ImageView micVer;
    public ImageView micHor;

    public ImageView snapshotThumb;
    public TextView playErrInfo;
    /**
     * Formats the wall-clock time shown in the OSD overlay, refreshed once a second by handler
     * message 3.
     */
    public SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Busy flag shared by the user actions: false while a command or navigation is in flight, so a
     * second tap only shows the wait toast. It is written from both the main thread and worker
     * threads.
     */
    public boolean isIdle = true;
    /**
     * Stays -1 until initPreview loads the shutter sound into soundPool; onDestroy unloads it by
     * this id.
     */
    public int snapshotSoundId = -1;

    public CameraService cameraService;
    public TextureView textureView;

    public Device device;

    /**
     * True until the first onResume background task completes. Only that first pass closes the
     * RTSP demuxer and logs on to the device; later resumes skip straight to starting live.
     */
    public boolean isMediaRunning = true;
    public RecycledImageView surfaceThumb;
    /**
     * Set while onActionMicSwitch runs its background work, so the MIC_STATUS_CHANGED event
     * handler does not show a second toast or change the icons in the middle of the switch.
     */
    public boolean isMicSwitching = false;

    public ImageView snapshotProgressHor;
    public ImageView snapshotProgressVer;
    public ImageView snapshotProgressSport;

    public ImageView mirrorVer;
    public View mirrorHor;

    public ViewGroup snapshotLayoutHor;
    public ViewGroup snapshotLayoutVer;
    public ViewGroup snapshotLayoutSport;
    public ViewGroup osdLayout;
    public TextView osdDateText;

    public ImageView recProgressVer;
    public ImageView recProgressHor;
    public ImageView recProgressSport;
    /**
     * Ticks every second while recording when the device supports duration display;
     * updateRecordView creates it, and onPause or a stopped recording cancel it and null it.
     */
    public NamedTimer recTimer;
    public TextView recDurationText;
    public View recStatusUnrecord;
    public View recStatusRecord;
    public RelativeLayout actionBarHor;

    public ImageView switchCameraHor;
    public ImageView switchCameraVer;
    public ImageView recordVer;
    public ImageView recordHor;
    public ImageView recordSport;
    /**
     * Landscape-only toggle for the top bars, flipped by tapping the surface and reset to false
     * whenever the layout switches to landscape.
     */
    public boolean isPanelOpen = true;
    public View recordStatusLayout;
    public VerticalPanelView sportPanel;
    public ImageView recNormalStatus;
    public ImageView recSensorStatus;
    public TextView resWarnText;
    public View noSportPanel;
    /**
     * Holds the device adapter's hasGpsStatus result. When it is true the sport panel replaces
     * noSportPanel, and in portrait the horizontal mic and camera-switch buttons are shown as
     * well.
     */
    public boolean isDualCam = false;
    public SoundPool soundPool;
    /**
     * Consecutive playback errors handled so far; compared with maxRetryCount in onPlayError.
     */
    public int retryCount = 0;
    /**
     * True between a startLive and the matching stopLive; it lets both methods ignore repeated
     * calls. onPlayError also clears it so that a scheduled retry can start again.
     */
    public boolean isLiving = false;

    /**
     * Presenter that owns the player and the stream commands; created in initPreview, then
     * released and set to null in onDestroy.
     */
    public LivePlayerPresenter cameraCommands;
    /**
     * Player built by PlayerFactory in initPreview for the view type chosen in bindViews.
     */
    public PlayerState previewController;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_preview);
        // The second argument is the inverse of the status_bar_black resource check;
        // updateLayoutByOrientation later recomputes it per orientation.
        setStatusBarStyle(Color.TRANSPARENT, !StringUtils.isBlackStatusBar(getString(R.string.status_bar_black)));

        sportPanel = (VerticalPanelView) findViewById(R.id.sport_panel);
        sportPanel.setCycleSpeedVisible(View.GONE);

        cameraService = DalterexSDK.getModule(CameraService.class);
        // device must be set before bindViews and initPreview, because both read devType, params
        // and capability from it.
        device = cameraService.getStickDevice();
        // Clears any leftover operating flag so that DEVICE_RECORD_STATUS_CHANGE events are not
        // skipped on this screen from the start.
        device.recordInfo.isOperating = false;

        // Views are bound before initPreview, because initPreview sets visibility on them and
        // hands the render view to the player factory.
        bindViews();
        initPreview();
        // Registration here covers the first onResume; the isRegistered check there avoids
        // registering a second time.
        EventBus.getDefault().register(this);
    }

    /**
     * 处理设备事件消息
     *
     * @param msg
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        // Events can still arrive while the activity is tearing down; returning early keeps them
        // away from views and a presenter that may already be released.
        if (isDestroyed() || isFinishing()) {
            return;
        }
        Logger.debug(tag, "rev msg1:" + msg.msgId);
        switch (msg.msgId) {
            case CameraEBusMsg.DEVICE_DISCONNECTED:
                finish();
                break;
            case CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE:
                if (isActivityResumed()) {
                    // isOperating is true while a record, mic or album operation is running; those
                    // paths refresh the record view themselves, so intermediate status events are
                    // dropped here.
                    if (!device.recordInfo.isOperating) {
                        updateRecStatus();
                    }
                }
                break;
            case CameraEBusMsg.SD_CARD_STATUS_CHANGED:
                updateSdcardView();
                break;
            case CameraEBusMsg.DEVICE_BATTARY_EXHAUSTED:
            case CameraEBusMsg.DEVICE_BATTARY_STATUS_CHANGED:
            case CameraEBusMsg.DEVICE_BATTARY_VALUE_CHANGED:
                updateBatteryView();
                break;
            case CameraEBusMsg.MIC_STATUS_CHANGED: {
                if (isActivityResumed()) {
                    // During this screen's own mic switch the toast and icons come from
                    // onActionMicSwitch's result, so this path only reacts to changes made
                    // elsewhere. A voiceMicrophone value of 1 selects the on icons and toast, and
                    // any other value selects off.
                    if (!isMicSwitching) {
                        showToast(device.params.voiceMicrophone == 1 ? R.string.comm_msg_mic_on_success
                                : R.string.comm_msg_mic_off_success);
                        micVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                                R.drawable.mic_on : R.drawable.mic_off));
                        micHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                                R.drawable.mic_on_w : R.drawable.mic_off_w));
                    }
                }
                break;
            }
            case CameraEBusMsg.DEVICE_NEED_RESTART_PREVIEW_BY_REC_CHANGED:
            case CameraEBusMsg.DEVICE_NEED_RESTART_PREVIEW: {
                if (isActivityResumed()) {
                    Logger.debug(tag, "DEVICE_NEED_RESTART_PREVIEW msg come.");
                    // Only a resumed screen restarts the stream; a paused one gets a fresh start
                    // from onResume anyway.
                    cameraCommands.restartLive(device);
                }
                break;
            }
            case CameraEBusMsg.DEV_CAM_NUM_STATUS_CHANGED: {
                if (isActivityResumed()) {
                    // camNeedSwitchByPlugin is consumed once: after the restart triggered by the
                    // plug-in change it is cleared, so later count events do not restart the
                    // stream again.
                    if (device.params.camNeedSwitchByPlugin) {
                        switchCameraByPlugin();
                        device.params.camNeedSwitchByPlugin = false;
                    }
                }
                // Camera-switch visibility rule used in several places: with more than one camera,
                // the horizontal button shows in landscape or when isDualCam, and the vertical
                // button shows only in portrait; with one camera or none, both are hidden.
                if (device.params.getCamCount(device) > 1) {
                    switchCameraHor.setVisibility(isLandscape() || isDualCam ? View.VISIBLE : View.GONE);
                    switchCameraVer.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
                } else {
                    switchCameraHor.setVisibility(View.GONE);
                    switchCameraVer.setVisibility(View.GONE);
                }
                break;
            }
            case CameraEBusMsg.GPS_SIGNAL_CHANGE:
            case CameraEBusMsg.DEVICE_GPS_PLUGIN_STATUS_CHANGED: {
                // GPS events can change the adapter's hasGpsStatus, so isDualCam and the panel
                // visibility are recomputed here.
                isDualCam = AppBootstrap.getInstance().cameraRegistry.getDeviceAdapter(device).hasGpsStatus();
                sportPanel.setVisibility(isDualCam ? View.VISIBLE : View.GONE);
                noSportPanel.setVisibility(isDualCam ? View.GONE : View.VISIBLE);
                // In landscape these buttons are left to updateTopBars, which ties them to the
                // panel toggle.
                if (!isLandscape()) {
                    micHor.setVisibility(isDualCam && DeviceRules.isVoiceMicEnabled(device) ? View.VISIBLE : View.GONE);
                    switchCameraHor.setVisibility(isDualCam && device.params.getCamCount(device) > 1 ? View.VISIBLE : View.GONE);
                }
                break;
            }
            case CameraEBusMsg.DEVICE_SENSOR_RECORD_STATUS_CHANGE: {
                // msg.param must be a non-null Boolean for this event type, because it is unboxed
                // in the visibility check.
                Boolean isOn = (Boolean) msg.param;
                recSensorStatus.setVisibility(isOn ? View.VISIBLE : View.GONE);
                break;
            }
        }
    }

    /**
     * 返回键点击处理类
     */
    @Override
    public void onBackPressed() {
        // In landscape, Back only rotates to portrait; a second press is needed to leave.
        if (isLandscape()) {
            restoreOrientationPortrait();
            return;
        }
        // The waiting dialog, with 10 passed as its timeout, covers the blocking stop and logout
        // on the worker.
        final WaitingDialog waiting = WaitingDialog.showWaiting(this,
                getString(R.string.comm_wait_simple), true);
        waiting.showWithTimeout(CameraPreviewActivity.this, 10);
        // Stopping live and logging out run before super.onBackPressed, so the activity finishes
        // only after the device session has been closed.
        new BackgroundTask<Object, Boolean>("stop_preview_icath") {
            @Override
            public Boolean doInBackground(Object params) {
                Logger.debug(tag, "leave page stop preview first.");
                stopLive();
                cameraService.cmdSender.logout(device);
                return true;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                // If the activity died during the logout, the dialog and super call are skipped.
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                waiting.dismiss();
                CameraPreviewActivity.super.onBackPressed();
                isIdle = true;
            }
        }.execute();
    }

    /**
     * 屏幕方向改变时调整布局
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation changes are applied by updateLayoutByOrientation, which resizes the media
        // area, swaps the vertical and horizontal bars and passes the new size to the presenter.
        updateLayoutByOrientation();
    }

    /**
     * 销毁时处理
     */
    @Override
    public void onDestroy() {
        // Drops pending handler messages (1 for duration, 2 for retry, 3 for the OSD clock) so
        // none of them run against a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // The shutter sound is unloaded and the pool released; soundPool is nulled so the released
        // instance is not reused.
        if (soundPool != null) {
            soundPool.autoPause();
            soundPool.unload(snapshotSoundId);
            soundPool.release();
            soundPool = null;
        }

        // cameraCommands is nulled here. onPause's stop worker may still be running then: stopLive
        // marks live stopped under its lock first, so the worker's own stopLive has nothing left
        // to stop.
        stopLive();
        // stopLive runs before release because it still calls cameraCommands.stop through the
        // presenter.
        cameraCommands.release();
        cameraCommands = null;
        // onResume sets isArValid to false while logging on; leaving the screen sets it back to
        // true.
        cameraService.isArValid = true;
    }

    /**
     * Activity暂停时处理
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with addHandler in onResume, so the presenter's handler only receives player
        // events while this screen is in the foreground.
        EventHandler.getInstance().removeHandler(cameraCommands.handler);
        // The stream is stopped on a worker when the device lacks the DeviceFeatures flag, or when
        // live is running. Media_Start_Live with 0 is sent first; onResume sends the same command
        // with 1 before starting again.
        if (!DeviceFeatures.isEnabledForDevice(device) || isLiving) {
            new NamedThread("onPause_stop_player"){
                @Override
                public void vrun() {
                    RemoteCommander.send(device, AbsApi.Media_Start_Live,0);
                    stopLive();
                }
            }.start();
        }

        // For devType 7 the heartbeat is paused while the screen is hidden; onResume clears the
        // flag for the same device type.
        if (device.devType == 7) {
            HeartbeatMgr.isPaused = true;
        }

        // Cancels the duration timer and shows "--:--". Nulling it lets updateRecordView create a
        // new one after resume, because it only schedules when recTimer is null.
        if (recTimer != null) {
            if (!recTimer.isFinished()) {
                recTimer.cancel();
                recDurationText.setText("--:--");
            }
            recTimer = null;
        }
        // GPS heartbeat handling pauses with the screen, and the cached live GPS points are
        // discarded, so a resume starts with an empty list.
        HeartbeatMgr.isGpsPaused = true;

        GpsStatusUtil.liveCheckGpsPointList.clear();
    }

    /**
     * 返回页面时处理
     */
    @Override
    public void onResume() {
        super.onResume();
        // Buttons stay blocked until the background start below finishes and its onPostExecute
        // sets isIdle back to true.
        isIdle = false;
        EventHandler.getInstance().addHandler(cameraCommands.handler);
        // onCreate has registered already; EventBus takes a subscriber once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        HeartbeatMgr.isGpsPaused = false;
        ScreenUtil.attachTo(this);

        //显示缓存的一帧画面
        Bitmap bitmap = cameraService.cachePriviewBitmap;
        if (bitmap != null && !bitmap.isRecycled()) {
            surfaceThumb.setVisibility(View.VISIBLE);
            surfaceThumb.setImageBitmap(bitmap);
        }

        waitingDialog = WaitingDialog.showWaiting(this, getString(R.string.comm_wait_simple), true);
        waitingDialog.showWithTimeout(CameraPreviewActivity.this, 10);
        new BackgroundTask<Object, Boolean>("start_preview_iCatch") {
            // Evaluated when the task is built on the main thread: a value of -1 means the mic
            // state is unknown, so it is queried during logon and the icons are refreshed after.
            boolean micQuery = device.params.voiceMicrophone == -1;

            @Override
            public Boolean doInBackground(Object params) {
                // Only the first resume closes the demuxer and logs on; isMediaRunning is cleared
                // in onPostExecute.
                if (isMediaRunning) {
                    cameraService.closeRtspDemuxer();//关闭播放
                    cameraService.isArValid = false;
                    cameraService.cmdSender.logon(device);
                    if (micQuery) {
                        cameraService.deviceRouter.queryMicStatus(device);
                    }
                }
                Logger.debug(tag, "start preview first.");
                // Tells the device to start live streaming before the local player connects
                // through startLive.
                RemoteCommander.send(device, AbsApi.Media_Start_Live, 1);
                startLive();
                return true;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                if (isFinishingOrDestroyed()) return;
                // From here on, resumes skip the logon block.
                isMediaRunning = false;
                waitingDialog.dismiss();
                isIdle = true;
                // After the query has filled voiceMicrophone, the icons set below from the old -1
                // value are corrected here.
                if (micQuery) {
                    micVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                            R.drawable.mic_on : R.drawable.mic_off));
                    micHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                            R.drawable.mic_on_w : R.drawable.mic_off_w));
                    micVer.setVisibility(DeviceRules.isVoiceMicEnabled(device) && !isLandscape() ? View.VISIBLE : View.GONE);
                }
            }
        }.execute();
        // These icon updates run immediately with the current value; when micQuery is true they
        // show off until onPostExecute corrects them.
        updateRecordAndStorage();
        micVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                R.drawable.mic_on : R.drawable.mic_off));
        micHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                R.drawable.mic_on_w : R.drawable.mic_off_w));
        if (device.devType == 7) {
            HeartbeatMgr.isPaused = false;
        }

        //更新镜头切换控件显示
        if (device.devType == 1) {
            updateCamSwitchView();
        } else {
            if (device.params.getCamCount(device) <= 1) {
                switchCameraHor.setVisibility(View.GONE);
                switchCameraVer.setVisibility(View.GONE);
            } else {
                switchCameraHor.setVisibility(isLandscape() || isDualCam ? View.VISIBLE : View.GONE);
                switchCameraVer.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
            }
        }
        // isDualCam is recomputed on each resume because the GPS plug-in state may have changed
        // while the screen was hidden.
        isDualCam = AppBootstrap.getInstance().cameraRegistry.getDeviceAdapter(device).hasGpsStatus();
        sportPanel.setVisibility(isDualCam ? View.VISIBLE : View.GONE);
        noSportPanel.setVisibility(isDualCam ? View.GONE : View.VISIBLE);
        if (isDualCam) {
            if (!isLandscape()) {
                switchCameraHor.setVisibility(device.params.getCamCount(device) > 1 ? View.VISIBLE : View.GONE);
                micHor.setVisibility(DeviceRules.isVoiceMicEnabled(device) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Activity启动时处理
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Activity停止时处理
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 初始化画面
     */
    public final void initPreview() {
        //更新标题文字
        ((TextView) findViewById(R.id.tv_title_hor)).setText(device.deviceName);
        ((TextView) findViewById(R.id.tv_title_ver)).setText(device.deviceName);

        // Media-usage attributes route the shutter sound through the media stream.
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();

        // Up to three sounds can play at once, so quick repeated snapshots can overlap. The load
        // is asynchronous, and play returns without sound until it has finished.
        soundPool = new SoundPool.Builder().setMaxStreams(3)
                .setAudioAttributes(audioAttributes)
                .build();
        snapshotSoundId = soundPool.load(this, R.raw.snapshot, 1);

        // The snapshot buttons appear only for devices that DeviceFeatures.isOuliRestricted
        // accepts.
        boolean isNeedSwitchWorkMode = DeviceFeatures.isOuliRestricted(device);
        snapshotLayoutHor.setVisibility(isNeedSwitchWorkMode ? View.VISIBLE : View.GONE);
        snapshotLayoutVer.setVisibility(isNeedSwitchWorkMode ? View.VISIBLE : View.GONE);
        snapshotLayoutSport.setVisibility(isNeedSwitchWorkMode ? View.VISIBLE : View.GONE);

        isDualCam = AppBootstrap.getInstance().cameraRegistry.getDeviceAdapter(device).hasGpsStatus();
        sportPanel.setVisibility(isDualCam ? View.VISIBLE : View.GONE);
        noSportPanel.setVisibility(isDualCam ? View.GONE : View.VISIBLE);
        if (isDualCam  && !isLandscape()) {
            switchCameraHor.setVisibility(device.params.getCamCount(device) > 1 ? View.VISIBLE : View.GONE);
            micHor.setVisibility(DeviceRules.isVoiceMicEnabled(device) ? View.VISIBLE : View.GONE);
        }
        //创建播放控制器
        if (device.devType == 7) {
            previewController = PlayerFactory.create(glSurfaceView, this, 8);
        } else {
            previewController = PlayerFactory.create((device.devType == 4 ? textureView : surfaceView),
                    this, DeviceFeatures.getDecoderType(device));
            // Player flags: mirroring is enabled unless the device needs the stream workaround,
            // flipping follows isDisabledForDevice, playback starts automatically and hardware
            // decode follows a global flag.
            previewController.scaleMode = 0;
            previewController.mirrorEnabled = !DeviceFeatures.needsStreamWorkaround(device);
            previewController.flipEnabled = DeviceFeatures.isDisabledForDevice(device);
            previewController.autoPlay = true;
            previewController.hardwareDecode = DeviceFeatures.isHardwareDecodeEnabled();
            // The player must implement ConfigurablePlayer, otherwise the casts below throw. A
            // matching soc gets setResolution(8, 4) and a 1,500,000 bitrate; others get
            // setResolution(6, 3).
            if ("eeasytech".equals(device.soc)) {
                ((ConfigurablePlayer) previewController).setResolution(8, 4);
                ((ConfigurablePlayer) previewController).setBitrate(1500000);
            } else {
                ((ConfigurablePlayer) previewController).setResolution(6, 3);

            }
            // For devType 4, the stream player's URL is published to the RecordingSession
            // singleton so it can be read from there.
            if (previewController instanceof StreamPlayer) {
                if (device.devType == 4) {
                    RecordingSession.getInstance().streamUrl = ((StreamPlayer) previewController).getStreamUrl();
                }
            }
        }
        // Must exist before updateLayoutByOrientation, because that method only passes display
        // size to the presenter when cameraCommands is non-null.
        cameraCommands = new LivePlayerPresenter(this, previewController, this);

        updateLayoutByOrientation();

        // In landscape a tap on the video toggles the overlay bars; in portrait taps are ignored.
        surfaceLayout.setOnClickListener(view -> {
            if (isLandscape()) {
                isPanelOpen = !isPanelOpen;
                updateTopBars(isPanelOpen);
            }
        });
    }

    /**
     * 绑定控件方法
     */
    public final void bindViews() {
        mediaLayout = findViewById(R.id.rl_media_layout);
        surfaceLayout = findViewById(R.id.ll_surface_layout);
        mediaLoadingLayout = findViewById(R.id.rl_media_loading_layout);
        playErrInfo = findViewById(R.id.play_err_info);
        MyLoadingView myLoadingView = findViewById(R.id.wait_progress);
        myLoadingView.setTextVisibility(View.GONE);
        surfaceView = findViewById(R.id.surface_view);
        glSurfaceView = findViewById(R.id.gl_surface_view);
        textureView = findViewById(R.id.texture_surface_view);
        // Picks one render view per device type: devType 7 uses the GL view with the ffmpeg
        // wrapper as renderer, devType 4 shows the TextureView, and others show the SurfaceView
        // and hide the GL view.
        if (device.devType == 7) {
            surfaceView.setVisibility(View.GONE);
            glSurfaceView.setVisibility(View.VISIBLE);
            // GLSurfaceView requires the EGL client version to be set before setRenderer, so these
            // two calls keep this order.
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView.setRenderer(ffmpegWrapper.getInstance());
        } else {
            if (device.devType == 4) {
                textureView.setVisibility(View.VISIBLE);
            } else {
                surfaceView.setVisibility(View.VISIBLE);
                glSurfaceView.setVisibility(View.GONE);
            }
        }

        surfaceThumb = findViewById(R.id.iv_surface_thumb);
        snapshotRecLayout = findViewById(R.id.iv_snapshot_rec_hor);
        resWarnText = findViewById(R.id.preview_res_warn_txt);
        // The resolution warning text depends only on a global DeviceRules flag, not on the
        // device.
        resWarnText.setVisibility(DeviceRules.isResolutionWarnNeeded() ? View.VISIBLE : View.GONE);
        noSportPanel = findViewById(R.id.no_sport_panel);
        micVer = findViewById(R.id.iv_mic_ver);
        micHor = findViewById(R.id.iv_mic_hor);
        recordVer = findViewById(R.id.iv_record_ver);
        recordHor = findViewById(R.id.iv_record_hor);
        recordSport = findViewById(R.id.iv_record_sport);
        snapshotThumb = findViewById(R.id.iv_snapshot_thumb);
        switchCameraHor = findViewById(R.id.switch_camera_btn_hor);
        switchCameraVer = findViewById(R.id.switch_camera_btn_ver);
        // With zero or one camera both switch buttons start hidden; updateLayoutByOrientation and
        // the events decide otherwise for multi-camera devices.
        if (device.params.getCamCount(device) <= 1) {
            switchCameraHor.setVisibility(View.GONE);
            switchCameraVer.setVisibility(View.GONE);
        }
        mirrorVer = findViewById(R.id.iv_mirror_ver);
        mirrorHor = findViewById(R.id.iv_mirror_ly_hor);
        // The front-camera prompt is placed in the bar for the current orientation and hidden in
        // the other.
        mirrorHor.setVisibility(DeviceFeatures.shouldShowFrontPrompt(device) && isLandscape() ? View.VISIBLE : View.GONE);
        mirrorVer.setVisibility(DeviceFeatures.shouldShowFrontPrompt(device) && !isLandscape() ? View.VISIBLE : View.GONE);
        micVer.setVisibility(DeviceRules.isVoiceMicEnabled(device) && !isLandscape() ? View.VISIBLE : View.GONE);
        micHor.setVisibility(DeviceRules.isVoiceMicEnabled(device) && isLandscape() ? View.VISIBLE : View.GONE);

        snapshotLayoutHor = findViewById(R.id.layout_snapshot_hor);
        snapshotProgressHor = findViewById(R.id.iv_snapshot_progress_hor);
        snapshotLayoutVer = findViewById(R.id.layout_snapshot_ver);
        snapshotProgressVer = findViewById(R.id.iv_snapshot_progress_ver);
        snapshotLayoutSport = findViewById(R.id.iv_snapshot_sport);
        snapshotProgressSport = findViewById(R.id.iv_snapshot_progress_sport);

        osdLayout = findViewById(R.id.preview_osd_ly);
        osdDateText = findViewById(R.id.preview_osd_date_txt);

        recProgressHor = findViewById(R.id.iv_rec_progress_hor);
        recProgressVer = findViewById(R.id.iv_rec_progress_ver);
        recProgressSport = findViewById(R.id.iv_rec_progress_sport);

        recordStatusLayout = findViewById(R.id.record_status_layout);
        recNormalStatus = findViewById(R.id.iv_record_normal_status);
        recSensorStatus = findViewById(R.id.iv_record_sensor_status);
        // Reflects the sensor-recording state already known for the device;
        // DEVICE_SENSOR_RECORD_STATUS_CHANGE updates it later.
        recSensorStatus.setVisibility(device.recordInfo.isSensorRecOn ? View.VISIBLE : View.GONE);
        recStatusUnrecord = findViewById(R.id.rec_status_unrecord);
        recStatusRecord = findViewById(R.id.rec_status_record);
        recDurationText = findViewById(R.id.tv_rec_duration);
        // 不支持录像时隐藏录像控制
        if (!AppBootstrap.getInstance().cameraRegistry.getDeviceAdapter(device).isParkingEnabled()) {
            findViewById(R.id.layout_rec_hor).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver_line).setVisibility(View.GONE);
        }

        actionBarHor = findViewById(R.id.acitonbar_layout_hor);
        // The lock-video buttons and their separator follow the capability check together in
        // portrait, landscape and the sport panel.
        if (device.capacity.isSupportLockVideo(device)) {
            findViewById(R.id.layout_video_lock_ver).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_video_lock_hor).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_rec_ver_line2).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_lock_sport).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.layout_video_lock_hor).setVisibility(View.GONE);
            findViewById(R.id.layout_video_lock_ver).setVisibility(View.GONE);
            findViewById(R.id.layout_rec_ver_line2).setVisibility(View.GONE);
            findViewById(R.id.iv_lock_sport).setVisibility(View.GONE);
        }
        // Only shown when supported; the layout default is used otherwise.
        if (DeviceRules.supportsLiveModeSwitch(device)) {
            findViewById(R.id.iv_live_mode_ver).setVisibility(View.VISIBLE);
        }
    }

    /**
     * 拍照点击事件处理
     *
     * @param view
     */
    public synchronized void onActionSnapshot(final View view) {
        // Synchronized with the other actions, so two taps are checked against isIdle one after
        // another.
        if (!isIdle) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        // A storage error stops the snapshot except for devType 1, which continues to
        // takeSnapshot; takeSnapshot then re-checks isStorageCanWork.
        if (!device.status.isStorageOk()) {
            showToast(R.string.preview_lable_sdcard_error);
            if (device.devType != 1) {
                return;
            }
        }
        // For devType 8, photos are refused while recording is running.
        if (device.devType == 8 && device.recordInfo.isStarted) {
            showMessage(getString(R.string.comm_msg_rec_stop_first));
            return;
        }

        // From here isIdle is false; takeSnapshot or switchWorkModeThen set it back when they
        // finish or fail.
        isIdle = false;
        // These devices need the photo work mode (curWorkMode 0) for a snapshot. In any other mode
        // the mode is switched first. When the device supports live-mode switching, the callback
        // is null and the tap only switches mode without taking a picture.
        if (OptionIndexHelper.isEnabled(device) || GoPlusUtils.needsSnapScreen(device) || NvtUtils.isSpecialDevice(device) || device.devType == 8) {
            if (cameraService.curWorkMode == 0) {
                takeSnapshot(view);
            } else {
                switchWorkModeThen(DeviceRules.supportsLiveModeSwitch(device) ? null : () -> takeSnapshot(view));
            }
        } else {
            takeSnapshot(view);
        }
    }

    /**
     * 录像点击事件处理
     *
     * @param view
     */
    public synchronized void onActionRecord(final View view) {
        // uiHistoryStatus is set to 0 or 1 when leaving for the album or settings; any value other
        // than -1 blocks recording until it is reset.
        if (!isIdle || device.recordInfo.uiHistoryStatus != -1) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        isIdle = false;

        if (OptionIndexHelper.isEnabled(device) || GoPlusUtils.needsSnapScreen(device) || NvtUtils.isSpecialDevice(device) || device.devType == 8) {
            // Mode 1 is recording (switchWorkModeThen's toast reports video success when the new
            // mode is not 0), so a device already in mode 1 records at once.
            if (cameraService.curWorkMode == 1) {
                startRecord(view);
            } else if (cameraService.curWorkMode == 0) {
                // From photo mode, one switch lands in mode 1 and the callback then records.
                switchWorkModeThen(() -> startRecord(view));
            } else {
                // Other modes switch to photo first, and from there to recording.
                switchWorkModeThen(() -> switchWorkModeThen(() -> startRecord(view)));
            }
        } else {
            // Devices without work modes record directly.
            startRecord(view);
        }
    }

    /**
     * 麦克风开关点击事件处理
     *
     * @param view
     */
    public synchronized void onActionMicSwitch(View view) {
        if (!isIdle || device.recordInfo.uiHistoryStatus != -1) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        // devType 7 only allows the mic change while RecordingState.curMode is 0.
        if (device.devType == 7 && RecordingState.curMode != 0) {
            showToast(R.string.mic_need_switch_to_rec);
            return;
        }
        if (device.devType == 8 && device.recordInfo.isStarted) {
            showMessage(getString(R.string.comm_msg_rec_stop_first));
            return;
        }
        // Devices on legacy playback must stop and restart the stream around the mic change.
        final boolean restartLive = DeviceRules.usesLegacyPlayback(device);
        isIdle = false;
        // The current frame is captured first. It falls back to the cached bitmap when the player
        // has none, and replaces the cache only while no snapshot thumbnail is showing.
        Bitmap bitmap = cameraCommands.getCurrentFrame();
        if (bitmap == null) {
            bitmap = cameraService.cachePriviewBitmap;
        } else if (snapshotThumb.getVisibility() == View.GONE) {
            cameraService.updatePreviewCachedBitmap(bitmap);
        }
        // While the stream is stopped for the switch, the frozen frame and the loading layer cover
        // the preview.
        if (restartLive) {
            // 预览停止期间显示最后一帧画面
            if (bitmap != null && !bitmap.isRecycled()) {
                surfaceThumb.setVisibility(View.VISIBLE);
                surfaceThumb.setImageBitmap(bitmap);
            }
            mediaLoadingLayout.setVisibility(View.VISIBLE);
        }
        // Captured on the main thread so the worker can restore the original recording state after
        // the mic command.
        final boolean wasRecording = device.recordInfo.isStarted;
        // The icons are flipped to the expected new state right away; onPostExecute restores them
        // from the real value if the command fails.
        micVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                R.drawable.mic_off : R.drawable.mic_on));
        micHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                R.drawable.mic_off_w : R.drawable.mic_on_w));
        new BackgroundTask<Object, ApiResult>("switchMic") {
            @Override
            public ApiResult doInBackground(Object params) {
                // isOperating suppresses record-status events and isMicSwitching suppresses mic
                // events until onPostExecute clears both.
                isMicSwitching = true;
                device.recordInfo.isOperating = true;
                // Standard devices need recording stopped before the mic setting changes.
                if (wasRecording && DeviceRules.isStandardDevice(device)) {
                    cameraService.cmdSender.setMediaRecordStatus(device, false);
                }
                if (restartLive) {
                    stopLive();
                }
                // In two app modes the worker waits 200 ms before sending the mic command.
                if (DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam) {
                    Logger.debug(tag, "acme before set mic, sleep 100ms.");
                    ThreadUtil.sleep(200);
                }
                // Sends the opposite of the current state: true when voiceMicrophone is anything
                // other than 1, so an unknown -1 turns the mic on.
                ApiResult apiResult = cameraService.cmdSender.setVoiceMicrophone(device,
                        device.params.voiceMicrophone != 1);
                // If the recording state changed during the switch, for example because it was
                // stopped at 730, recording is set back to wasRecording.
                if (wasRecording != device.recordInfo.isStarted) {
                    cameraService.cmdSender.setMediaRecordStatus(device, wasRecording);
                }
                if (restartLive) {
                    startLive();
                }
                // Holding for a second keeps isMicSwitching set for mic events that arrive shortly
                // after the command.
                ThreadUtil.sleep(1000);
                return apiResult;
            }

            @Override
            public void onPostExecute(ApiResult apiResult) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                isIdle = true;
                isMicSwitching = false;
                device.recordInfo.isOperating = false;
                // The success toast reads voiceMicrophone after the command, so it reports the new
                // state; on failure the icons are rebuilt from the unchanged value.
                if (apiResult.isSuccess()) {
                    showToast(device.params.voiceMicrophone == 1 ? R.string.comm_msg_mic_on_success
                            : R.string.comm_msg_mic_off_success);
                } else {
                    micVer.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                            R.drawable.mic_on : R.drawable.mic_off));
                    micHor.setImageDrawable(getDrawable(device.params.voiceMicrophone == 1 ?
                            R.drawable.mic_on_w : R.drawable.mic_off_w));
                    showToast(R.string.comm_msg_set_failed);
                }
            }
        }.execute();
    }

    private TimerTask getTimerTask(){
        return new TimerTask(){

            @Override
            public void run() {
                // times is in milliseconds. At each multiple of 10000, including 0, the duration
                // is fetched from the device instead of being advanced locally; otherwise 1000 is
                // added per tick. For example, 3000 becomes 4000 and the display shows four
                // seconds; 10000 triggers a device query.
                if(device.recordInfo.times % 10000 == 0) {
                    cameraService.cmdSender.getMediaRecordDuration(device);
                    // Message 1 is handled on the main thread by handleOtherMessage, which formats
                    // times into recDurationText.
                    handler.sendEmptyMessage(1);
                }else{
                    device.recordInfo.times += 1000;
                    handler.sendEmptyMessage(1);
                }
            }
        };
    }

    public final void startRecord(final View view) {
        // Storage that cannot record ends the action, sets isIdle back and shows the format or
        // error toast.
        if (!device.status.isStorageCanWork()) {
            if (device.status.isTFExpNeedFormat()) {
                showToast(R.string.preview_lable_sdcard_need_format);
            } else {
                showToast(R.string.preview_lable_sdcard_error);
            }
            isIdle = true;
            return;
        }
        // A rotating spinner appears over whichever record button was tapped (horizontal, vertical
        // or sport) until the result arrives.
        if (view.getId() == R.id.iv_record_hor) {
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            recProgressHor.setAnimation(operatingAnim);
            recProgressHor.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.iv_record_ver) {
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            recProgressVer.setAnimation(operatingAnim);
            recProgressVer.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.iv_record_sport) {
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            recProgressSport.setAnimation(operatingAnim);
            recProgressSport.setVisibility(View.VISIBLE);
        }
        // For the device types accepted by isTypeOneOrFour, the stream is stopped during the
        // record toggle and the loading layer covers the preview.
        boolean stopPreview = DeviceFeatures.isTypeOneOrFour(device);
        if (stopPreview) {
            mediaLoadingLayout.setVisibility(View.VISIBLE);
        }

        new BackgroundTask<Object, ApiResult>() {
            public boolean liveStopped = false;

            @Override
            public ApiResult doInBackground(Object params) {
                device.recordInfo.isOperating = true;
                ApiResult apiResult;
                // Outside one app mode, a tap while sensor recording is on fails locally with code
                // 8199 and the device is not contacted.
                if (device.recordInfo.isSensorRecOn && DalterexSDK.appMode != AppMode.wuling) {
                    //传感器录像时点击录像，直接提示sensor录像开启失败
                    apiResult = new ApiResult();
                    apiResult.code = 8199;
                } else {
                    if (stopPreview) {
                        stopLive();
                        liveStopped = true;
                    }
                    // Toggles recording: it asks to start when isStarted is false and to stop when
                    // it is true.
                    apiResult = cameraService.cmdSender.setMediaRecordStatus(device,
                            !device.recordInfo.isStarted);
                    // devApiType 3 gets a second to settle before the stream restarts.
                    if (device.devApiType == 3) {
                        ThreadUtil.sleep(1000);
                    }
                }
                // liveStopped is only true when this task stopped the stream, so live is restarted
                // only in that case.
                if (liveStopped) {
                    startLive();
                }
                return apiResult;
            }

            @Override
            public void onPostExecute(ApiResult aBoolean) {
                // isOperating is cleared here because the delayed reset below is never reached
                // when the activity is gone.
                if (isDestroyed() || isFinishing()) {
                    device.recordInfo.isOperating = false;
                    return;
                }
                // Code 0 means the toggle succeeded; the toast reads isStarted, which already
                // holds the new state.
                if (aBoolean.code == 0) {
                    showToast(device.recordInfo.isStarted ? R.string.comm_msg_rec_on_success : R.string.comm_msg_rec_off_success);
                    updateRecordAndStorage();
                } else if (aBoolean.code == 8199) {
                    showToast(R.string.comm_msg_rec_on_emr_failed);
                    if (device.devType == 1 || device.devType == 4) {
                        mediaLoadingLayout.setVisibility(View.GONE);
                    }
                } else if (device.devType == 7 && RecordingState.isNoSdCard) {
                    showToast(R.string.preview_lable_sdcard_error);
                } else {
                    showToast(R.string.comm_msg_rec_on_failed);
                }

                // Any id other than the horizontal or vertical button clears the sport spinner.
                if (view.getId() == R.id.iv_record_hor) {
                    recProgressHor.clearAnimation();
                    recProgressHor.setVisibility(View.GONE);
                } else if (view.getId() == R.id.iv_record_ver) {
                    recProgressVer.clearAnimation();
                    recProgressVer.setVisibility(View.GONE);
                } else {
                    recProgressSport.clearAnimation();
                    recProgressSport.setVisibility(View.GONE);
                }

                // isIdle and isOperating are cleared one second later on a separate thread, so
                // status events in that second are still skipped and further taps are still
                // rejected.
                new NamedThread("clean_isAllowedOptionMenu") {
                    @Override
                    public void vrun() {
                        ThreadUtil.sleep(1000);
                        isIdle = true;
                        device.recordInfo.isOperating = false;
                    }
                }.start();
            }
        }.execute();
    }

    public final void updateRecordView() {
        // Starts from the not-recording state and overrides it below when recording is on.
        recStatusUnrecord.setVisibility(View.VISIBLE);
        recStatusRecord.setVisibility(View.GONE);
        recDurationText.setVisibility(View.GONE);
        if (device.recordInfo.isStarted) {
            recStatusRecord.setVisibility(View.VISIBLE);
            recStatusUnrecord.setVisibility(View.GONE);
            if (DeviceFeatures.isRecDurationSupported(device)) {
                recDurationText.setVisibility(View.VISIBLE);
                // Only one timer exists at a time; it fires immediately and then every 1000 ms.
                if (recTimer == null) {
                    recTimer = new NamedTimer("rec_duration");
                    recTimer.schedule(getTimerTask(), 0,
                            1000);
                }
            }
            // Assumes recNormalStatus holds an AnimationDrawable; stopping before starting
            // restarts the blinking from the first frame.
            AnimationDrawable drawable = (AnimationDrawable) recNormalStatus.getDrawable();
            drawable.stop();
            drawable.start();
        } else {
            // Once recording stops, the timer is cancelled and dropped, and the text falls back to
            // "--:--" if it was still running.
            if (recTimer != null) {
                if (!recTimer.isFinished()) {
                    recTimer.cancel();
                    recDurationText.setText("--:--");
                }
                recTimer = null;
            }
        }
        recordVer.setImageDrawable(getDrawable(
                device.recordInfo.isStarted ? R.drawable.camer_ic_video_02 : R.drawable.camer_ic_novideo_02));
        recordHor.setImageDrawable(getDrawable(
                device.recordInfo.isStarted ? R.drawable.camer_ic_video_03 : R.drawable.camer_ic_novideo_03));
        // The landscape record icon is fully opaque while recording and about half transparent
        // (127 of 255) otherwise.
        recordHor.setImageAlpha(device.recordInfo.isStarted ? 255 : 127);
        recordSport.setImageDrawable(getDrawable(
                device.recordInfo.isStarted ? R.drawable.camer_icon_video_01 : R.drawable.camer_ic_novideo_01));
    }

    public final void updateSdcardView() {
        // The warning only shows in the bar for the current orientation, and its text tells a card
        // that needs formatting apart from other card errors.
        if (device.status.isStorageCanWork()) {
            findViewById(R.id.tv_sdcard_hor).setVisibility(View.GONE);
            findViewById(R.id.tv_sdcard_ver).setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_sdcard_hor).setVisibility(isLandscape() ? View.VISIBLE : View.GONE);
            findViewById(R.id.tv_sdcard_ver).setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
            if (device.status.isTFExpNeedFormat()) {
                ((TextView) findViewById(R.id.tv_sdcard_hor)).setText(getString(R.string.comm_lable_sdcard_exp));
                ((TextView) findViewById(R.id.tv_sdcard_ver)).setText(getString(R.string.comm_lable_sdcard_exp));
            } else {
                ((TextView) findViewById(R.id.tv_sdcard_hor)).setText(getString(R.string.preview_lable_sdcard_error));
                ((TextView) findViewById(R.id.tv_sdcard_ver)).setText(getString(R.string.preview_lable_sdcard_error));
            }
        }
    }

    public final void updateBatteryView() {
        // A negative battery status means no battery information, so both battery groups are
        // hidden.
        if (device.status.getBatteryStatus() < 0) {
            findViewById(R.id.ll_battery_layout_ver).setVisibility(View.GONE);
            findViewById(R.id.ll_battery_layout_hor).setVisibility(View.GONE);
        } else {
            findViewById(R.id.ll_battery_layout_ver).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_battery_layout_hor).setVisibility(View.VISIBLE);
            TextView tv_camera_battery_ver = findViewById(R.id.tv_camera_battery_ver);
            TextView tv_camera_battery_hor = findViewById(R.id.tv_camera_battery_hor);
            TextView tv_camera_battery_value_ver = findViewById(R.id.tv_camera_battery_value_ver);
            TextView tv_camera_battery_value_hor = findViewById(R.id.tv_camera_battery_value_hor);
            ImageView iv_camera_battery_ver = findViewById(R.id.iv_camera_battery_ver);
            ImageView iv_camera_battery_hor = findViewById(R.id.iv_camera_battery_hor);

            tv_camera_battery_ver.setText(R.string.setting_table_name_battery);
            tv_camera_battery_hor.setText(R.string.setting_table_name_battery);

            // The percentage is shown only for devices DeviceRules reports as battery powered.
            if (DeviceRules.hasBatteryPower(device)) {
                tv_camera_battery_value_ver.setText(device.status.batteryCapactiy + "%");
                tv_camera_battery_value_hor.setText(device.status.batteryCapactiy + "%");
            }
            // Codes 0–4 and 8 map to level icons; code 5 means charging, which changes the label
            // and hides the percentage. Other codes keep whatever icon was shown before.
            switch (device.status.getBatteryStatus()) {
                case 0:
                    iv_camera_battery_ver.setImageResource(R.drawable.battery_full_gray);
                    iv_camera_battery_hor.setImageResource(R.drawable.battery_full_white);
                    break;
                case 1:
                    iv_camera_battery_ver.setImageResource(R.drawable.battery_med_gray);
                    iv_camera_battery_hor.setImageResource(R.drawable.battery_med_white);
                    break;
                case 2:
                    iv_camera_battery_ver.setImageResource(R.drawable.battery_low_gray);
                    iv_camera_battery_hor.setImageResource(R.drawable.battery_low_white);
                    break;
                case 3:
                    iv_camera_battery_ver.setImageResource(R.drawable.battery_empty_gray);
                    iv_camera_battery_hor.setImageResource(R.drawable.battery_empty_white);
                    break;
                case 4:
                    iv_camera_battery_ver.setImageResource(R.drawable.battery_exhausted_red);
                    iv_camera_battery_hor.setImageResource(R.drawable.battery_exhausted_red);
                    break;
                case 8:
                    iv_camera_battery_ver.setImageResource(R.drawable.battery_high_gray);
                    iv_camera_battery_hor.setImageResource(R.drawable.battery_high_white);
                    break;
                case 5:
                    iv_camera_battery_ver.setImageResource(R.drawable.battery_charge_green);
                    iv_camera_battery_hor.setImageResource(R.drawable.battery_charge_green);
                    tv_camera_battery_ver.setText(R.string.setting_table_name_battery_charging);
                    tv_camera_battery_hor.setText(R.string.setting_table_name_battery_charging);
                    tv_camera_battery_value_ver.setVisibility(View.GONE);
                    tv_camera_battery_value_hor.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 更新录像和存储卡状态显示
     */
    public final void updateRecordAndStorage() {
        updateRecordView();
        updateSdcardView();
    }

    /**
     * 根据摄像机状态更新录像显示
     */
    public final void updateRecStatus() {
        Logger.debug(tag, "--updateRecStatus--");
        updateRecordView();
    }

    /**
     * 快门音效播放处理
     */
    public final void playShutterSound() {
        // Full volume on both channels, priority 0, no loop, normal rate; nothing plays if the
        // sound has not finished loading.
        soundPool.play(snapshotSoundId, 1, 1, 0, 0, 1);
    }

    public final synchronized void startLive() {
        // synchronized with stopLive, so the check and set of isLiving and the presenter call
        // happen atomically between the main thread and workers.
        if (isLiving) {
            Logger.debug(tag, "already living.");
            return;
        }
        isLiving = true;
        cameraCommands.playLive(device);
    }

    /**
     * Safe to call twice. The second call only logs. isLiving is cleared after stop returns,
     * so a concurrent startLive waits on the lock.
     */
    public final synchronized void stopLive() {
        if (!isLiving) {
            Logger.debug(tag, "already not living.");
            return;
        }
        cameraCommands.stop();
        isLiving = false;
    }

    public final synchronized void switchCameraByPlugin() {
        // Called from the camera-count event; it uses the same isIdle guard as the buttons and
        // refuses while another action runs.
        if (!isIdle) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        isIdle = false;
        mediaLoadingLayout.setVisibility(View.VISIBLE);
        new BackgroundTask<Object, Boolean>() {
            @Override
            public Boolean doInBackground(Object params) {
                // restartLiveSync blocks the worker until the restart completes; the loading layer
                // stays up until then.
                cameraCommands.restartLiveSync(device);
                return true;
            }

            @Override
            public void onPostExecute(Boolean aBoolean) {
                mediaLoadingLayout.setVisibility(View.GONE);
                isIdle = true;
            }
        }.execute();
    }

    /**
     * 镜头切换点击事件处理
     *
     * @param view
     */
    public void onActionSwitchCamera(final View view) {
        if (!isIdle) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        isIdle = false;
        // The stream is stopped and restarted around the switch, except for devType 1 and two
        // device.sp values, which switch while streaming.
        boolean restart = device.devType != 1
                && !"BOTAI".equalsIgnoreCase(device.sp)
                && !"Yeestek".equalsIgnoreCase(device.sp);
        if (restart) {
            mediaLoadingLayout.setVisibility(View.VISIBLE);
        }
        new BackgroundTask<Object, Integer>("switchCamera") {
            @Override
            public Integer doInBackground(Object params) {
                if (restart) {
                    stopLive();
                }
                // A code of 0 means success; 8200 means the other camera is not plugged in.
                int code = cameraService.switchCamera(device);
                // devType 3 waits three seconds after switching before the stream restarts.
                if (device.devType == 3) {
                    ThreadUtil.sleep(3000);
                }
                if (restart) {
                    startLive();
                } else {
                    // Without a restart, a short wait still delays the result by 500 ms.
                    ThreadUtil.sleep(500);
                }
                return code;
            }

            @Override
            public void onPostExecute(Integer code) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                // On success the player is reset and the front-camera prompt follows the new
                // camera; other failure codes end without a message.
                if (code == 0) {
                    previewController.resetPlayer();
                    mirrorHor.setVisibility(DeviceFeatures.shouldShowFrontPrompt(device) && isLandscape() ? View.VISIBLE : View.GONE);
                    mirrorVer.setVisibility(DeviceFeatures.shouldShowFrontPrompt(device) && isPortrait() ? View.VISIBLE : View.GONE);
                } else if (code == 8200) {
                    showToast(R.string.camera_msg_cam_unplugin);
                }
                isIdle = true;
            }
        }.execute();
    }

    public final void updateCamSwitchView() {
        new BackgroundTask<Object, ApiResult>() {
            @Override
            public ApiResult doInBackground(Object params) {
                // Refreshes every config value from the device; the returned result is not
                // examined, and onPostExecute reads the camera count from device.params instead.
                return RemoteCommander.send(device, AbsApi.Config_All_Items_Value);
            }

            @Override
            public void onPostExecute(ApiResult apiResult) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                if (device.params.getCamCount(device) <= 1) {
                    switchCameraHor.setVisibility(View.GONE);
                    switchCameraVer.setVisibility(View.GONE);
                } else {
                    switchCameraHor.setVisibility(isLandscape() || isDualCam ? View.VISIBLE : View.GONE);
                    switchCameraVer.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
                }

            }
        }.execute();
    }

    /**
     * 拍照子模式切换点击事件
     *
     * @param view
     */
    public void onActionLiveModeSwitch(View view) {
        if (!isIdle) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        String[] liveModes = null;
        // Photo mode (0) offers the snapshot types and record mode (1) the recording types; any
        // other mode shows no dialog.
        if (cameraService.curWorkMode == 0) {
            liveModes = getResources().getStringArray(R.array.snapshot_type);
        } else if (cameraService.curWorkMode == 1) {
            liveModes = getResources().getStringArray(R.array.rec_type);
        } else {
            return;
        }
        BottomSelectDialog sportModeDialog = new BottomSelectDialog(this,
                (dlg, title, index) -> {
                    dlg.dismiss();
                    isIdle = false;
                    WaitingDialog dialog = WaitingDialog.showWaiting(CameraPreviewActivity.this,
                            getString(R.string.comm_wait_simple), true);
                    dialog.showWithTimeout(this, 10);
                    new ModeSwitchTask(this, index, dialog).execute();
                }, cameraService.curLiveModeIndex, liveModes);
        sportModeDialog.showDialog();
    }

    /**
     * 画面镜像切换
     *
     * @param view
     */
    public void onActionMirror(View view) {
        // For camNumIndex 1 the mirror is set on the device through setMirror; otherwise only the
        // local player toggles its mirror.
        if (device != null && device.params.camNumIndex == 1) {
            setMirror();
        } else {
            previewController.toggleMirror();
        }
    }

    /**
     * 切换横竖屏
     *
     * @param view
     */
    public void onActionOrientationSwitch(View view) {
        if (isLandscape()) {
            restoreOrientationPortrait();
        } else {
            restoreOrientationLandscape();
        }
    }

    /**
     * 进入相册点击事件处理
     *
     * @param view
     */
    public void onActionGotoAlbum(final View view) {
        if (!isIdle || device.recordInfo.uiHistoryStatus != -1) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        // Devices with several storages can choose which one the album opens.
        boolean isMultipleSdcard = device.params.hasMultiStorage();
        // With a single storage, an unplugged card blocks the album outright.
        if (device.status.isTFUnPlugin() && !isMultipleSdcard) {
            showToast(R.string.storage_con_dev_sdcard_format_unplugin);
            return;
        }
        // After the error toast, devType 8 or 7, devApiType 1 and two app modes continue to the
        // album; all other devices stop here.
        if (!device.status.isStorageCanWork()) {
            showToast(R.string.comm_lable_sdcard_exp);
            // 部分设备在存储卡异常时仍允许进入相册
            if (device.devType != 8
                    && DalterexSDK.appMode != AppMode.papago && DalterexSDK.appMode != AppMode.gocam
                    && device.devApiType != 1
                    && device.devType != 7) {
                return;
            }
        }
        if (findViewById(R.id.ll_album_guide).getVisibility() == View.VISIBLE) {
            onActionGuideAlbum(null);
        }
        if (device.devType == 8 && device.recordInfo.isStarted) {
            showMessage(getString(R.string.comm_msg_rec_stop_first));
            return;
        }
        // Any caller view other than the snapshot thumbnail counts as the normal album entry;
        // tapping the thumbnail opens the last snapshot instead.
        boolean isQuickToAlbum = view != snapshotThumb;
        if (isQuickToAlbum && isMultipleSdcard) {
            // Counts storages whose status is not 2 and remembers the last such index. For
            // statuses [0, 2, 1], validCount is 2, so a chooser appears; for [2, 0, 2], validCount
            // is 1 and index 1 opens directly.
            int validCount = 0, validIndex = 0;
            for (int i = 0; i < device.params.storageList.size(); i++) {
                if (device.params.storageList.get(i).getStatus(device) != 2) {
                    validCount++;
                    validIndex = i;
                }
            }
            if (validCount > 1) {
                // Titles come from every sdcardLabels entry, localized per device type, and the
                // chosen list index is passed on as the storage id.
                String[] titles = new String[device.params.sdcardLabels.length];
                for (int i = 0; i < device.params.sdcardLabels.length; i++) {
                    titles[i] = LabelUtils.localize(device.params.sdcardLabels[i], device.devType);
                }

                BottomSelectDialog albumDialog = new BottomSelectDialog(this,
                        (dlg, title, index) -> {
                            dlg.dismiss();
                            gotoAlbumWithStorage(true, true, index);
                        }, -1, titles);
                albumDialog.showDialog();
                return;
            } else {
                gotoAlbumWithStorage(true, true, validIndex);
            }
        } else {
            // Thumbnail taps and single-storage devices pass -1 as the storage id, so no storage
            // is selected on the device.
            gotoAlbumWithStorage(isQuickToAlbum, isMultipleSdcard, -1);
        }
    }


    /**
     * 进入设置点击事件处理
     *
     * @param view
     */
    public void onActionGotoSetting(View view) {
        if (!isIdle || device.recordInfo.uiHistoryStatus != -1) {
            showToast(R.string.comm_wait_simple);
            return;
        }

        if (device.devType == 8 && device.recordInfo.isStarted) {
            showMessage(getString(R.string.comm_msg_rec_stop_first));
            return;
        }

        isIdle = false;
        // Stores whether recording was on (1) or off (0); while it is not -1, record, mic, album
        // and settings taps are refused.
        device.recordInfo.uiHistoryStatus = device.recordInfo.isStarted ? 1 : 0;
        // Devices with the DeviceFeatures flag stop live first and, when work modes apply, switch
        // to record mode (1) before the settings screen opens.
        if (DeviceFeatures.isEnabledForDevice(device)) {
            waitingDialog = WaitingDialog.showWaiting(this, getString(R.string.comm_wait_simple), true);
            waitingDialog.showWithTimeout(this, 10);
            new BackgroundTask<Object, Boolean>("stop_preview_icatch") {
                @Override
                public Boolean doInBackground(Object params) {
                    Logger.debug(tag, "into setting stop preview first.");
                    stopLive();
                    if (OptionIndexHelper.isEnabled(device) && cameraService.curWorkMode != 1) { //打开设置页面时，切换到视频录像模式;
                        cameraService.swithchWorkMode(device, 1);
                    }
                    return true;
                }

                @Override
                public void onPostExecute(Boolean aBoolean) {
                    if (isDestroyed() || isFinishing()) {
                        return;
                    }
                    waitingDialog.dismiss();
                    if (aBoolean) {
                        Intent intent = new Intent(CameraPreviewActivity.this, CameraSettingActivity.class);
                        startActivity(intent);
                    } else {
                        showToast(R.string.comm_msg_set_failed);
                    }
                    isIdle = true;
                }
            }.execute();
        } else {
            Intent intent = new Intent(CameraPreviewActivity.this, CameraSettingActivity.class);
            startActivity(intent);
            isIdle = true;
        }
    }

    /**
     * Video lock handler
     *
     * @param view
     */
    public void onActionLockVideo(View view) {
        // Lock is refused when the adapter's parkingEnabled is false.
        if (!AppBootstrap.getInstance().cameraRegistry.getDeviceAdapter(device).parkingEnabled) {
            showToast(R.string.comm_dev_unsupport);
            return;
        }
        if (!device.status.isStorageCanWork()) {
            if (device.status.isTFExpNeedFormat()) {
                showToast(R.string.preview_lable_sdcard_need_format);
            } else {
                showToast(R.string.preview_lable_sdcard_error);
            }
            return;
        }
        // Locking only applies while recording; otherwise the tap does nothing and shows no
        // message.
        if (!device.recordInfo.isStarted) {
            return;
        }
        if (!isIdle) {
            showToast(R.string.comm_wait_simple);
            return;
        }
        isIdle = false;
        new BackgroundTask<Object, Object>() {
            @Override
            public void onPostExecute(Object o) {
                // isIdle is restored before the destroyed check, so it is reset even when no toast
                // can be shown.
                isIdle = true;
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                ApiResult apiResult = (ApiResult) o;
                if (apiResult.code == 0) {
                    showToast(R.string.comm_msg_video_lock_success);
                } else if (apiResult.code == -99) {
                    showToast(R.string.comm_msg_video_lock_failed);
                } else {
                    showToast(R.string.comm_msg_video_lock_failed);
                }
            }

            @Override
            public Object doInBackground(Object o) {
                return cameraService.cmdSender.setLockVideo(device);
            }
        }.execute();
    }

    /**
     * 进入相册功能封装方法
     *
     * @param isFromNormalPage 是否从相册入口进入（否则来自拍照缩略图）
     */
    public final void gotoAlbumWithStorage(boolean isFromNormalPage, boolean isMultipleSdcard, int dstStorageId) {
        // Marks the screen busy and records the recording state, like the settings entry does.
        isIdle = false;
        device.recordInfo.uiHistoryStatus = device.recordInfo.isStarted ? 1 : 0;
        waitingDialog = WaitingDialog.showWaiting(CameraPreviewActivity.this,
                getString(R.string.comm_wait_simple), true);
        waitingDialog.showWithTimeout(CameraPreviewActivity.this, 10);
        // Keeps record-status events from updating the UI while recording is stopped for the
        // album.
        device.recordInfo.isOperating = true;
        new BackgroundTask() {
            public boolean liveStopped = false;
            public boolean previewStopped = false;

            @Override
            public Object doInBackground(Object params) {
                // Devices with the DeviceFeatures flag stop the stream before entering the album.
                if (DeviceFeatures.isEnabledForDevice(device)) {
                    Logger.debug(tag, "into album stop preview first.");
                    stopLive();//先停止播放
                    previewStopped = true;
                }
                int code = 0;
                // Recording is stopped before entering the album; liveStopped is true only if that
                // stop returned 0, and it later decides the rec-off toast.
                if (device.recordInfo.isStarted) {//进入相册，先停止录像
                    code = cameraService.cmdSender.setMediaRecordStatus(device, false).code;
                    if (code == 0) {
                        liveStopped = true;
                    } else {
                        Logger.error(tag, "into album stop rec failed.");
                    }
                }
                // Selecting the storage overwrites code, so the result reflects the selection
                // rather than the recording stop.
                if (isFromNormalPage && isMultipleSdcard) {
                    code = cameraService.cmdSender.setSelectSdCard(cameraService.curConnectedDevice, dstStorageId).code;
                    // Code -13 aborts the album entry: recording is restarted if this task stopped
                    // it (with uiHistoryStatus reset to -1), and the stream is restarted if it was
                    // stopped.
                    if (code == -13) {
                        if (liveStopped) {
                            cameraService.cmdSender.setMediaRecordStatus(device, true);
                            device.recordInfo.uiHistoryStatus = -1;
                        }
                        if (previewStopped) { //恢复预览
                            startLive();
                        }
                    }
                }
                // Returns the storage selection code when one was made, the record stop code when
                // only recording was stopped, or 0.
                return code;
            }

            @Override
            public void onPostExecute(Object aBoolean) {
                if (isDestroyed() || isFinishing()) {
                    device.recordInfo.isOperating = false;
                    return;
                }
                // The -13 message only applies to multi-storage devices; for them the screen stays
                // and uiHistoryStatus is cleared.
                if ((Integer) aBoolean == -13 && isMultipleSdcard) {
                    showMessage(getString(R.string.storage_con_dev_sdcard_format_unplugin));
                    device.recordInfo.uiHistoryStatus = -1;
                } else {
                    if (!isFromNormalPage) {
                        AlbumService mediaService = DalterexSDK.getModule(AlbumService.class);
                        // A tag on the thumbnail is taken as the RemoteFile of the last snapshot
                        // and opened alone on the download screen, labelled "just now"; without a
                        // tag the album opens on tab 1.
                        if (snapshotThumb.getTag() != null) {
                            RemoteFile fileItem = (RemoteFile) snapshotThumb.getTag();
                            fileItem.datetime = getString(R.string.just_now);
                            mediaService.remoteResService.tmpDownFileList.clear();
                            mediaService.remoteResService.tmpDownFileList.add(fileItem);
                            Intent intent = new Intent(CameraPreviewActivity.this, FileDownloadActivity.class);
                            intent.putExtras(new Bundle());
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(CameraPreviewActivity.this, CameraAlbumActivity.class);
                            intent.putExtra("index_tab", 1);
                            startActivity(intent);
                        }
                    } else {
                        // The normal entry opens the album on tab 0.
                        Intent intent = new Intent(CameraPreviewActivity.this, CameraAlbumActivity.class);
                        intent.putExtra("index_tab", 0);
                        startActivity(intent);
                    }
                    // The rec-off toast appears only when this task actually stopped recording.
                    if (liveStopped) { //只有停止了录像才提示消息
                        showToast(R.string.comm_msg_rec_off_success);
                    }
                }
                waitingDialog.dismiss();
                isIdle = true;
                device.recordInfo.isOperating = false;
            }
        }.execute();
    }

    /**
     * 拍照图片缩略动画
     */
    public final void animateSnapshotThumb(RemoteFile fileItem) {
        // Runs only when takeSnapshot tagged the thumbnail with true, meaning it received a frame.
        if (snapshotThumb.getTag() == null || !(Boolean) snapshotThumb.getTag()) {
            return;
        }

        AnimationSet maskAnimation = new AnimationSet(false);
        // Portrait uses a 350 ms animation and landscape 200 ms.
        final long duration = isPortrait() ? 350 : 200;
        maskAnimation.setDuration(duration);
        int tvWidth = snapshotThumb.getWidth();
        int tvHeight = snapshotThumb.getHeight();
        // Before the first layout the thumbnail reports zero size, so 88 × 49 dp is used for the
        // scale math.
        if (tvWidth == 0 || tvHeight == 0) { //for safe usage
            tvWidth = ScreenUtil.dpToPx(this, 88);
            tvHeight = ScreenUtil.dpToPx(this, 49);
        }
        if (isPortrait()) {
            float moveAction = 0;
            float floatTvheight = 0f;
            View barbottomhori = findViewById(R.id.acitonbar_layout_ver);
            // Vertical offset from the video area to the thumbnail, as a fraction used against the
            // thumbnail's own height. For a root of 2000 px, video 608 px and bar 300 px, delta is
            // 1092, giving about 1.8 thumbnail heights of upward start offset.
            float deltaHeight = findViewById(R.id.root_view).getHeight()
                    - surfaceLayout.getHeight() - barbottomhori.getHeight();
            floatTvheight = deltaHeight * 1f / surfaceLayout.getHeight();
            moveAction = -floatTvheight;
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, moveAction,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            maskAnimation.addAnimation(animation);
        }
        // The thumbnail starts scaled to the video area's size and shrinks to its own size,
        // pivoting on its bottom-left corner. For example, a 1080 px wide area over a 264 px wide
        // thumbnail starts at about 4.09×.
        float scaleWidth = surfaceLayout.getWidth() * 1f / tvWidth;
        float scaleHeight = surfaceLayout.getHeight() * 1f / tvHeight;
        ScaleAnimation scaleAnimation = new ScaleAnimation(scaleWidth, 1.0f, scaleHeight,
                1.0f, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1.0f);
        scaleAnimation.setDuration(duration);
        maskAnimation.addAnimation(scaleAnimation);

        maskAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // The tag changes from true to the file (possibly null) that a thumbnail tap opens through
        // gotoAlbumWithStorage.
        snapshotThumb.setTag(fileItem);
        snapshotThumb.setAnimation(maskAnimation);
        snapshotThumb.setVisibility(View.VISIBLE);
        // The thumbnail stays visible for three seconds, then it is hidden and its tag cleared.
        new BackgroundTask() {
            @Override
            public Object doInBackground(Object params) {
                ThreadUtil.sleep(3000);
                return null;
            }

            @Override
            public void onPostExecute(Object o) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                snapshotThumb.setVisibility(View.GONE);
                snapshotThumb.setTag(null);
            }
        }.execute();
    }

    /**
     * 拍照处理具体方法
     *
     * @param view
     */
    public final void takeSnapshot(View view) {
        // Same frame capture as in the mic switch: it falls back to the cached bitmap, and
        // refreshes the cache only while no thumbnail is showing.
        Bitmap bitmap = cameraCommands.getCurrentFrame();
        if (bitmap == null) {
            bitmap = cameraService.cachePriviewBitmap;
        } else if (snapshotThumb.getVisibility() == View.GONE) {
            cameraService.updatePreviewCachedBitmap(bitmap);
        }

        // Storage that cannot work stops the snapshot and releases isIdle; this is where devType 1
        // stops after passing onActionSnapshot's storage check.
        if (!device.status.isStorageCanWork()) {
            if (!device.status.isStorageCanWork()) {
                if (device.status.isTFExpNeedFormat()) {
                    showToast(R.string.preview_lable_sdcard_need_format);
                } else {
                    showToast(R.string.preview_lable_sdcard_error);
                }
            }
            isIdle = true;
            return;
        }
        if (view.getId() == R.id.iv_snapshot_hor) {
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            snapshotProgressHor.setAnimation(operatingAnim);
            snapshotProgressHor.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.iv_snapshot_ver) {
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            snapshotProgressVer.setAnimation(operatingAnim);
            snapshotProgressVer.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.iv_snapshot_sport) {
            Animation operatingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_forever);
            LinearInterpolator lin = new LinearInterpolator();
            operatingAnim.setInterpolator(lin);
            snapshotProgressSport.setAnimation(operatingAnim);
            snapshotProgressSport.setVisibility(View.VISIBLE);
        }
        // Informs users of devApiType 1 devices that are not recording, unless NvtUtils treats the
        // device as special.
        if ((!device.recordInfo.isStarted && device.devApiType == 1) && !NvtUtils.isSpecialDevice(device)) {
            showToast(R.string.comm_msg_rec_when_snapshot);
        }
        // The shutter sound plays before the command is sent, not on success.
        playShutterSound();
        // In photo mode on devices with live-mode switching, the stream is paused around takePhoto
        // and restarted after.
        boolean stopPreview = cameraService.curWorkMode == 0
                && DeviceRules.supportsLiveModeSwitch(device);
        final Bitmap frame = bitmap;
        new BackgroundTask() {
            @Override
            public ApiResult doInBackground(Object params) {
                if (stopPreview) {
                    stopLive();//先暂停直播
                }
                ApiResult apiResult = cameraService.takePhoto(device);
                if (stopPreview) {
                    startLive();
                }
                return apiResult;
            }

            @Override
            public void onPostExecute(Object o) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                ApiResult apiResult = (ApiResult) o;
                // On success the thumbnail stays INVISIBLE with the captured frame until
                // animateSnapshotThumb makes it visible; a tag of false tells that method there is
                // no frame to animate.
                if (apiResult.code == 0) {
                    showToast(R.string.comm_msg_snapshot_success);
                    if (frame != null && !frame.isRecycled()) {
                        snapshotThumb.setVisibility(View.INVISIBLE);
                        snapshotThumb.setImageBitmap(frame);
                        snapshotThumb.setTag(true);
                    } else {
                        snapshotThumb.setTag(false);
                    }
                    // The instanceof check also rules out null, so a non-file result animates with
                    // a null tag.
                    if (apiResult.data != null && apiResult.data instanceof RemoteFile) {
                        animateSnapshotThumb((RemoteFile) apiResult.data);
                    } else {
                        animateSnapshotThumb(null);
                    }
                    // Snapshots can change the record and storage state on these devices, so both
                    // views are refreshed.
                    if (OptionIndexHelper.isEnabled(device) || device.devApiType == 5) {
                        updateRecordAndStorage();
                    }
                } else {
                    snapshotThumb.setVisibility(View.GONE);
                }

                if (view.getId() == R.id.iv_snapshot_hor) {
                    snapshotProgressHor.clearAnimation();
                    snapshotProgressHor.setVisibility(View.GONE);
                } else if (view.getId() == R.id.iv_snapshot_ver) {
                    snapshotProgressVer.clearAnimation();
                    snapshotProgressVer.setVisibility(View.GONE);
                } else {
                    snapshotProgressSport.clearAnimation();
                    snapshotProgressSport.setVisibility(View.GONE);
                }
                isIdle = true;
            }
        }.execute();

    }

    /**
     * 工作模式切换
     *
     * @param callback
     */
    public final void switchWorkModeThen(Runnable callback) {
        // The waiting text announces the target mode: from mode 0 it shows the record text, from
        // any other mode the photo text.
        String msg = getString(cameraService.curWorkMode == 0 ? R.string.comm_msg_mode_rec_success
                : R.string.comm_msg_mode_photo_success);
        WaitingDialog dialog = WaitingDialog.showWaiting(CameraPreviewActivity.this,
                msg, true);
        dialog.applyStyle();
        dialog.showWithTimeout(CameraPreviewActivity.this, 10);
        // The storage check runs after the dialog is shown, so a failure dismisses it and releases
        // isIdle.
        if (!device.status.isStorageCanWork()) {
            if (device.status.isTFExpNeedFormat()) {
                showToast(R.string.preview_lable_sdcard_need_format);
            } else {
                showToast(R.string.preview_lable_sdcard_error);
            }
            dialog.dismiss();
            isIdle = true;
            return;
        }
        // devType 7 keeps the stream running during the switch; all others stop and restart it.
        boolean stopPreview = device.devType != 7;
        new BackgroundTask() {
            @Override
            public Boolean doInBackground(Object params) {
                if (stopPreview) {
                    stopLive();
                }
                // Mode 0 switches to 1; every other mode, including 1, switches to 0.
                boolean success = cameraService.swithchWorkMode(device,
                        cameraService.curWorkMode == 0 ? 1 : 0);
                if (stopPreview) {
                    startLive();
                }
                return success;
            }

            @Override
            public void onPostExecute(Object o) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                dialog.dismiss();
                // With a callback and a successful switch, isIdle stays false so the chained
                // action keeps the screen busy; for example, recording from mode 0 runs
                // startRecord still marked busy.
                if (callback == null || !(Boolean) o) {
                    isIdle = true;
                }
                // The toast reads curWorkMode after the switch has run. The callback runs only on
                // success, and it sets isIdle back to true itself.
                if ((Boolean) o) {
                    if (cameraService.curWorkMode == 0) {
                        showToast(R.string.comm_msg_mode_photo_success);
                    } else {
                        showToast(R.string.comm_msg_mode_rec_success);
                    }
                    if (callback != null) {
                        callback.run();
                    }
                } else {
                    showToast(R.string.comm_msg_mode_switch_failed);
                }
            }
        }.execute();
    }

    /**
     * 横屏下显示或隐藏顶部控制栏
     */
    public final void updateTopBars(boolean flag) {
        // Used in landscape to hide or show every overlay at once; the switch button is only
        // touched for devices with more than one camera.
        showStatusBar(flag);
        actionBarHor.setVisibility(flag ? View.VISIBLE : View.GONE);
        snapshotRecLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
        micHor.setVisibility(DeviceRules.isVoiceMicEnabled(device) && flag ? View.VISIBLE : View.GONE);
        mirrorHor.setVisibility(DeviceFeatures.shouldShowFrontPrompt(device) && flag ? View.VISIBLE : View.GONE);
        if (device.params.getCamCount(device) > 1) {
            switchCameraHor.setVisibility(flag ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 关闭相册导航提示
     *
     * @param view
     */
    public void onActionGuideAlbum(View view) {
        // Saving false stops showAlbumGuide from showing the hint again.
        PreferenceUtil.put("need_guide_into_camera_album_tagboolean", false);
        findViewById(R.id.ll_album_guide).setVisibility(View.GONE);
    }


    /**
     * 检测是否需要弹导航提示
     */
    public final void showAlbumGuide() {
        if (isPortrait() && PreferenceUtil.get("need_guide_into_camera_album_tagboolean", true)) {
            // In portrait, until dismissed, the hint bounces between -5 and +5 px vertically; six
            // cycles over 6000 ms gives one bounce per second.
            int moveAction = 5;
            TranslateAnimation animation = new TranslateAnimation(
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, 0.0f,
                    Animation.ABSOLUTE, -moveAction,
                    Animation.ABSOLUTE, moveAction);
            animation.setInterpolator(new CycleInterpolator(6.0f));
            animation.setDuration(6000);
            findViewById(R.id.ll_album_guide).setAnimation(animation);
            findViewById(R.id.ll_album_guide).setVisibility(View.VISIBLE);
            // After six seconds the hint dismisses itself, which also saves the flag.
            postDelayed(() -> onActionGuideAlbum(findViewById(R.id.ll_album_guide)), 6000);
        } else {
            findViewById(R.id.ll_album_guide).setVisibility(View.GONE);
        }
    }

    /**
     * 根据屏幕方向更新界面布局
     */
    public final void updateLayoutByOrientation() {
        // hasSetEnable is true in landscape and drives every visibility choice below.
        boolean hasSetEnable = isLandscape();
        DisplayMetrics displayMetrics = ScreenUtil.getDisplayMetrics(this);
        findViewById(R.id.acitonbar_layout_hor).setVisibility(hasSetEnable ? View.VISIBLE : View.GONE);
        findViewById(R.id.acitonbar_layout_ver).setVisibility(hasSetEnable ? View.GONE : View.VISIBLE);
        snapshotRecLayout.setVisibility(hasSetEnable ? View.VISIBLE : View.GONE);
        mirrorHor.setVisibility(DeviceFeatures.shouldShowFrontPrompt(device) && hasSetEnable ? View.VISIBLE : View.GONE);
        mirrorVer.setVisibility(DeviceFeatures.shouldShowFrontPrompt(device) && !hasSetEnable ? View.VISIBLE : View.GONE);
        findViewById(R.id.iv_orientation_ver).setVisibility(hasSetEnable ? View.GONE : View.VISIBLE);
        findViewById(R.id.iv_orientation_hor).setVisibility(hasSetEnable ? View.VISIBLE : View.GONE);

        if (device.params.getCamCount(device) > 1) {
            switchCameraHor.setVisibility(hasSetEnable || isDualCam ? View.VISIBLE : View.GONE);
            // With isDualCam, the horizontal switch button is used in both orientations and the
            // vertical one stays hidden.
            switchCameraVer.setVisibility(!hasSetEnable && !isDualCam ? View.VISIBLE : View.GONE);
        }

        findViewById(R.id.rl_ctrl_ver).setVisibility(hasSetEnable ? View.GONE : View.VISIBLE);
        // With the status_bar_black resource set, the flag is false; otherwise it is true in
        // portrait only.
        setStatusBarStyle(0, StringUtils.isBlackStatusBar(getString(R.string.status_bar_black)) ? false : !hasSetEnable);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mediaLayout.getLayoutParams();
        RelativeLayout.LayoutParams lpsrec = (RelativeLayout.LayoutParams) recordStatusLayout.getLayoutParams();
        RelativeLayout.LayoutParams lpThumb = (RelativeLayout.LayoutParams) snapshotThumb.getLayoutParams();
        if (isPortrait()) { //竖屏
            // Portrait fits the video to the short screen side at 16:9. For example, a width of
            // 1080 gives 1080 × 9 / 16 = 607 px in integer division.
            final int width = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            lp.width = width;
            lp.height = width * 9 / 16;
            lpsrec.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dp_8));
            lpsrec.topMargin = lpsrec.getMarginStart();
            lpThumb.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_80);
            micVer.setVisibility(DeviceRules.isVoiceMicEnabled(device) ? View.VISIBLE : View.GONE);
            micHor.setVisibility(isDualCam && DeviceRules.isVoiceMicEnabled(device) ? View.VISIBLE : View.GONE);
        } else {
            // Landscape fills the whole screen, long side by short side.
            final int width = Math.max(displayMetrics.widthPixels,
                    displayMetrics.heightPixels);
            lp.width = width;
            lp.height = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
            lpsrec.setMarginStart(getResources().getDimensionPixelSize(R.dimen.dp_48));
            lpsrec.topMargin = getResources().getDimensionPixelSize(R.dimen.dp_38);
            lpThumb.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dp_20);
            micVer.setVisibility(View.GONE);
            // Entering landscape starts with the overlays hidden; a tap on the video shows them.
            isPanelOpen = false;
            updateTopBars(false);
        }
        mediaLayout.setLayoutParams(lp);
        recordStatusLayout.setLayoutParams(lpsrec);
        snapshotThumb.setLayoutParams(lpThumb);
        // 更新播放画面分辨率
        if (cameraCommands != null) {
            cameraCommands.setDisplayParams(lp.width, lp.height, isPortrait());
        }
        //更新状态栏
        updateRecordAndStorage();
        updateBatteryView();
        //检测且弹出导航提示
        showAlbumGuide();
    }

    @Override
    public void pausePreview() {
        // Only devType 8 pauses the preview; other devices ignore the request.
        if (device.devType == 8) {
            stopLive();
            super.pausePreview();
        }
    }

    @Override
    public PlayerState createPresenter() {
        return null;
    }

    /**
     * 播放组件完成通知回调
     */
    @Override
    public void onPlayerOutput() {
        // A frame arriving means playback recovered, so the retry budget starts over.
        retryCount = 0;
        Logger.info(tag, "onPlayerOutput...");
        Bitmap bitmap = cameraCommands.getCurrentFrame();
        // The cache is not replaced while the snapshot thumbnail is showing.
        if (bitmap != null && snapshotThumb.getVisibility() == View.GONE) {
            cameraService.updatePreviewCachedBitmap(bitmap);
        }
        // After 200 ms the cached frame, loading layer and error text are hidden, and message 3
        // starts the one-second OSD clock when the device has OSD.
        postDelayed(() -> {
            surfaceThumb.setVisibility(View.GONE);
            mediaLoadingLayout.setVisibility(View.GONE);
            playErrInfo.setVisibility(View.GONE);
            if (DeviceRules.isOsdEnabled(device)) {
                osdLayout.setVisibility(View.VISIBLE);
                handler.sendEmptyMessage(3);
            } else {
                osdLayout.setVisibility(View.GONE);
            }
        }, 200);
    }

    /**
     * 播放组件buffering通知回调
     *
     * @param percentage
     */
    @Override
    public void onBufferProgress(int percentage) {
        // Devices without the DeviceFeatures flag show the loading layer while buffering.
        if (!DeviceFeatures.isEnabledForDevice(device)) {
            mediaLoadingLayout.setVisibility(View.VISIBLE);
        }
        Logger.info(tag, "onPlayerBuffering.cache: " + percentage);
    }

    /**
     * 播放组件文件播放结束通知回调
     *
     * @param file
     */
    @Override
    public void onPlayUrl(String file) {
        Logger.info(tag, "onPlayerEnd.fileName: " + file);
    }

    /**
     * 播放组件处理异常时通知回调
     *
     * @param errorId 异常枚举
     */
    @Override
    public void onPlayError(int errorId) {
        // Only error ids 1 and 2 are retried; any other id returns without a change.
        if (errorId != 1
                && errorId != 2) {
            return;
        }
        // Clearing the flag without calling stop lets the delayed startLive from message 2
        // pass its isLiving guard and actually restart playback.
        isLiving = false;
        // Five retries are allowed: at retryCount 5, before incrementing, the sixth error shows
        // the error text and stops.
        if (retryCount >= maxRetryCount) {
            mediaLoadingLayout.setVisibility(View.GONE);
            playErrInfo.setVisibility(View.VISIBLE);
            return;
        }
        retryCount++;

        // For devType 7, each retry flips RecordingState.previewMode between 0 and 1 and sets the
        // player's mirror flag from the new mode.
        if (device.devType == 7) {
            RecordingState.previewMode = RecordingState.previewMode == 0 ? 1 : 0;
            previewController.mirrorEnabled = RecordingState.previewMode == 1;
            Logger.info(tag, "onPlayerError.isUnsupport, change to udp:" + (RecordingState.previewMode == 0));
        }
        Logger.info(tag, "onPlayerError: " + errorId + ", try count :" + retryCount + ", set isLiving :" + isLiving);
        switch (errorId) {
            case 1:
                cameraService.isPreviewRunning = false;
                // Message 2 calls startLive after 300 ms if the screen is still active; error 2
                // also turns streaming off on the player first.
                handler.sendEmptyMessageDelayed(2, 300);
                break;
            case 2:
                cameraService.isPreviewRunning = false;
                previewController.setStreaming(false);
                handler.sendEmptyMessageDelayed(2, 300);
                break;
            default:
                mediaLoadingLayout.setVisibility(View.GONE);
                playErrInfo.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Handle消息处理方法
     *
     * @param msg
     */
    @Override
    public void handleOtherMessage(Message msg) {
        super.handleOtherMessage(msg);
        Logger.debug(tag, "handleMsg:" + msg.what);
        // Message 1 shows the recording duration held in recordInfo.times as formatted time.
        if (msg.what == 1) {
            recDurationText.setText(StringUtils.formatTime(device.recordInfo.times));
        } else if (msg.what == 2) {
            // Retries from onPlayError only start the stream while the screen is active.
            if(isActive()) {
                Logger.debug(tag, "toPlayLive");
                startLive();
            }
        } else if (msg.what == 3) {
            // The OSD clock stops rescheduling once the error text is shown or the screen is
            // inactive; onPlayerOutput starts it again.
            if (playErrInfo.getVisibility() == View.VISIBLE || !isActive()) {
                return;
            }
            osdDateText.setText(timeFormat.format(System.currentTimeMillis()));
            handler.sendEmptyMessageDelayed(3, 1000);
        }
    }

    public final void setMirror() {
        new BackgroundTask() {
            @Override
            public void onPostExecute(Object o) {
                if (isDestroyed() || isFinishing()) {
                    return;
                }
                ApiResult apiResult = (ApiResult) o;
                // Any non-zero code, including that -1, toggles the local player mirror instead.
                if (apiResult.code != 0) {
                    previewController.toggleMirror();
                }
            }

            @Override
            public Object doInBackground(Object o) {
                // A rearMirror of -1 means the state is unknown, so no command is sent and code -1
                // is returned. Otherwise the device's setting is toggled, enabling it when it is
                // 0.
                if (device.params.rearMirror != -1) {
                    boolean enabled = device.params.rearMirror == 0;
                    return cameraService.cmdSender.setRearMirror(device, enabled);
                }
                return new ApiResult(-1);
            }
        }.execute();

    }

}
