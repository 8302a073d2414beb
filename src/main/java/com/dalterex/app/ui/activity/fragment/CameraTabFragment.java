/*
 * Drives the camera tab: it shows the stuck camera's logo, name, connection, recording, SD card
 * and battery state, and runs the connect flow when the user asks for it. Clicks and onResume only
 * set pending flags. connectCamera reads and clears those flags, waits for Wi-Fi, then discovers
 * and connects a camera on a BackgroundTask. Back on the main thread it picks a follow-up:
 * preview, a help dialog, an SD card format prompt or the add-camera guide. refreshCameraInfo
 * redraws the card from cameraService.getStickDevice() and is called from onStart, after each
 * connect attempt and for most EventBus camera messages, which the fragment registers for in
 * initData and stops receiving in onDestroy.
 */
package com.dalterex.app.ui.activity.fragment;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import app.bootstrap.AppBootstrap;
import app.bootstrap.data.prefs.PreferenceUtil;
import app.bootstrap.util.DelayUtil;
import app.bootstrap.util.NetUtils;
import app.util.StringUtils;
import app.camera.connect.ConnectChecker;
import app.ui.util.DialogFactory;
import app.camera.core.CameraInitializer;
import app.camera.settings.SettingTableFactory;
import app.device.capability.DeviceRules;
import app.ui.camera.action.DiscoverJumpAction;
import app.ui.camera.action.SdcardFormatTask;
import app.ui.dialog.DefaultDialog;
import app.ui.dialog.WaitingDialog;
import lib.base.util.Callback;
import lib.base.util.Logger;
import app.base.util.NamedThread;
import app.kit.base.common.util.ThreadUtil;
import app.task.async.BackgroundTask;
import app.web.jsbridge.UpdateController;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.NetworkMgr;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceCloud;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraGuideActivity;
import com.dalterex.app.ui.activity.CameraListActivity;
import com.dalterex.app.ui.activity.CameraPreviewActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;
import com.dalterex.app.ui.widget.dialogs.BottomConnectHelpDialog;
import com.dalterex.app.ui.widget.dialogs.CameraGuideDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.File;

import org.greenrobot.eventbus.ThreadMode;

public class CameraTabFragment extends BaseTabFragment implements View.OnClickListener {

    /**
     * Static and public, so it is shared by every instance and can be set from outside the
     * fragment. When true, connectCamera passes null instead of the current device to
     * deviceDiscover.
     */
    public static boolean isGotoDiscover;
    public TextView sdcardErrorText, batteryValueText, recordStatusText;
    public TextView cameraExplainText, cameraNameText, cameraModelText, connectButton, batteryLabelText;
    public ImageView brandLogoView, sloganView, recordStatusIcon, batteryIconView;
    /**
     * Used after a successful connect to call checkUpdate on the new camera, unless
     * UpdateController.isCancelByManual is set.
     */
    public UpdateController discoverHelper;
    /**
     * The three pending flags are request flags for connectCamera. It does nothing unless one of
     * them or isGotoDiscover is true, and it clears all four on entry. connectEnabled blocks
     * repeat taps on the connect button while its background check runs.
     */
    public boolean pendingConnect = false, pendingPreview = false, pendingAddCamera = false, connectEnabled = true;
    public CameraService cameraService;
    /**
     * The camera the card shows. refreshCameraInfo reloads it from getStickDevice(), and onResume
     * may swap in the camera of the current Wi-Fi; null means no camera is stuck.
     */
    public Device device;

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.camera_tab_fragment_layout, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_camera_conn:
                // connectEnabled acts as a re-entry guard. It is cleared here and set back only
                // when this branch finishes, so taps made during the background check are ignored.
                if (device == null || !connectEnabled) return;
                connectEnabled = false;
                // Already connected: reset the network binding and open the preview at once, with
                // no discovery.
                if (device.isConnected()) {
                    NetUtils.resetNetwork();
                    startActivity(new Intent(activity, CameraPreviewActivity.class));
                    connectEnabled = true;
                } else {
                    new BackgroundTask() {

                        public boolean reachable = false;

                        @Override
                        public Object doInBackground(Object param) {
                            // The check runs in doInBackground, off the main thread. The camera
                            // counts as reachable when it is connected or the phone is on the
                            // network named by its ssid.
                            if (device.isConnected() || cameraService.isDeviceNetworkConnected(device.ssid)) reachable = true;
                            return null;
                        }

                        @Override
                        public void onPostExecute(Object result) {
                            // If reachable, pendingPreview makes connectCamera open
                            // CameraPreviewActivity once it connects. Otherwise, if ConnectChecker
                            // allows it, pendingConnect stays set and the connect tip is shown, so
                            // a later connectCamera call, such as the one in onResume, retries.
                            if (reachable) {
                                pendingPreview = true;
                                connectCamera();
                            } else {
                                if (ConnectChecker.canConnect()) {
                                    pendingConnect = true;
                                    ConnectChecker.showConnectTip(activity);
                                }
                            }
                            connectEnabled = true;
                        }
                    }.execute();
                }
                break;
            case R.id.bar_my_camera:
                activity.startActivity(new Intent(activity, CameraListActivity.class));
                break;
            case R.id.bar_add_camera:
                if (ConnectChecker.canConnect()) {
                    Intent intent = new Intent(activity, CameraGuideActivity.class);
                    // Request code 2001 is also used by connectCamera when an add-camera discovery
                    // finds nothing.
                    activity.startActivityForResult(intent, 2001);
                }
                break;
            case R.id.btn_add_camera:
                if (ConnectChecker.canConnect()) {
                    // pendingAddCamera makes connectCamera discover with null rather than the
                    // shown device. If nothing is found it falls back to CameraGuideActivity.
                    pendingAddCamera = true;
                    connectCamera();
                }
                break;
            case R.id.tv_camera_help:
                // Help is offered only while the camera is offline and the right-hand indicator is
                // shown, which connectCamera does after a discovery found nothing. The callback
                // ignores its argument and always requests a reconnect through the connect tip.
                if (device != null && !device.isConnected() && findView(R.id.iv_camera_conn_exp_right).getVisibility() == View.VISIBLE) {
                    final BottomConnectHelpDialog helpDialog = new BottomConnectHelpDialog(activity, new Callback() {
                        @Override
                        public Object call(Object data) {
                            pendingConnect = true;
                            ConnectChecker.showConnectTip(activity);
                            return null;
                        }
                    });
                    helpDialog.showInActivity(activity);
                }
                break;
            case R.id.ll_add_guide:
                // Storing false stops refreshCameraInfo from showing and animating the guide
                // again. This case is also reached by the delayed call posted there.
                PreferenceUtil.putBoolean("need_guide_add_camera_tagboolean", false);
                v.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in initData, so no camera messages arrive after
        // destruction.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg ebdata) {
        switch (ebdata.msgId) {
            // After the toast, control falls through so that a disconnect also redraws the card.
            case CameraEBusMsg.DEVICE_DISCONNECTED: // fall the next
                showToast(R.string.comm_msg_camera_disconnect);
            case CameraEBusMsg.DEVICE_BATTARY_EXHAUSTED:
            case CameraEBusMsg.DEVICE_BATTARY_STATUS_CHANGED:
            case CameraEBusMsg.DEVICE_BATTARY_VALUE_CHANGED:
            case CameraEBusMsg.DEVICE_LIST_DATA_CHANGE:
                refreshCameraInfo();
                break;
            case CameraEBusMsg.DEVICE_LOGO_CHANGED:
                // The logo changes only when the cloud record matches the shown camera's brand and
                // model. Both device fields must be non-null here, since equals is called on them.
                if (!isInvalid() && device != null) {
                    DeviceCloud dc = (DeviceCloud) ebdata.param;
                    if (device.brand.equals(dc.brand) && device.model.equals(dc.model)) {
                        File temp = dc.isLocalExist();
                        if ((null != temp) && temp.exists()) {
                            brandLogoView.setImageURI(Uri.fromFile(temp));
                        }
                    }
                }
                break;
            case CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE:
                // Same record-status logic as in refreshCameraInfo: without parking enabled the
                // text shows connection state, otherwise it shows recording on or off.
                recordStatusIcon.setImageDrawable(getResources().getDrawable(device.recordInfo.isStarted ? R.drawable.home_ic_rec : R.drawable.home_ic_un_rec));
                if (!AppBootstrap.getInstance().cameraRegistry.getDeviceAdapter(device).isParkingEnabled()) {
                    recordStatusText.setText(device.isConnected() ? R.string.comm_exp_camera_connected : R.string.comm_exp_camera_offline);
                    break;
                }
                recordStatusText.setText(device.recordInfo.isStarted ? R.string.comm_msg_rec_on_success : R.string.comm_msg_rec_off_success);
                break;
            case CameraEBusMsg.SD_CARD_STATUS_CHANGED:
                // Repeats the SD card check from refreshCameraInfo. The error text is hidden when
                // storage works; otherwise it says whether the card needs formatting.
                TextView errorTipsuser = (TextView) findView(R.id.tv_sdcard_error);
                errorTipsuser.setVisibility(device.status.isStorageCanWork() ? View.GONE : View.VISIBLE);
                if (!device.status.isStorageCanWork()) {
                    if (device.status.isTFExpNeedFormat()) {
                        errorTipsuser.setText(getString(R.string.comm_lable_sdcard_exp));
                    } else {
                        errorTipsuser.setText(getString(R.string.comm_lable_sdcard_error));
                    }
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is consumed once. A resume that finds it set clears it and skips the reconnect
        // check, so the next resume runs normally.
        if (UpdateController.isForUpdateConnentDevWifi) {
            UpdateController.isForUpdateConnentDevWifi = false;
            return;
        }

        // If the phone is on the Wi-Fi of a known camera that is not connected, that camera
        // becomes the target and a connect is requested. connectCamera returns at once when no
        // flag is set.
        Device tempDevice = cameraService.getDeviceOfCurWiFi();
        if (tempDevice != null && !tempDevice.isConnected()) {
            this.device = tempDevice;
            this.pendingConnect = true;
        }
        connectCamera();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Makes no changes until initData has set cameraService.
        refreshCameraInfo();
    }

    public final void connectCamera() {
        // Nothing to do unless a click, resume or help dialog has requested a connect.
        if (!isGotoDiscover && !pendingConnect && !pendingPreview && !pendingAddCamera) return;
        // The flags are copied and then cleared before the work starts, so a second call, for
        // example from a later onResume, does not repeat this request. The copies decide the
        // outcome in onPostExecute.
        final boolean cachedGotoScan = isGotoDiscover, cachePendingConnect = pendingConnect, cachePendingPreview = pendingPreview, cachePendingAddCam = pendingAddCamera;
        isGotoDiscover = false;
        pendingConnect = false;
        pendingPreview = false;
        pendingAddCamera = false;
        // The waiting dialog appears only when a connect is actually needed. Its timeout is 45
        // when no target device is known and 30 otherwise.
        if (device == null || !device.isConnected()) {
            connectButton.setText(R.string.comm_btn_connecting);
            String tip = getContext().getString(R.string.comm_btn_connecting);
            pendingDialog = WaitingDialog.showWaiting(getContext(), tip, true);
            pendingDialog.showWithTimeout(activity, device == null ? 45 : 30);
        }
        new BackgroundTask() {
            public Device pendDevice;

            @Override
            public Device doInBackground(Object param) {
                NetworkMgr wm = DalterexSDK.getModule(PhoneService.class).netMgr;
                // Polls Wi-Fi every 300 ms against a 5000 ms budget. The budget drops by 300 per
                // round, reaching 200 after 16 rounds and -100 after 17, so the wait is about 5.1
                // s before it logs and returns null.
                int times = 5000;
                while (times > 0 && !wm.isWifiConnected()) {
                    ThreadUtil.sleep(300);
                    times -= 300;
                }
                if (times <= 0) {
                    Logger.warn(tag, "check wifi connected time out.");
                    return null;
                }
                NetUtils.resetNetwork();
                // Start of the timed part. The Wi-Fi wait does not count toward the minimum dialog
                // time below.
                long start = System.currentTimeMillis();
                ThreadUtil.sleep(300);
                // Null is passed instead of the current device when scanning or adding a camera.
                pendDevice = cameraService.deviceDiscover((cachedGotoScan || cachePendingAddCam) ? null : device);
                if ((pendDevice != null) && !pendDevice.isConnected()) {
                    // The setting table is chosen before deviceConnect, and the camera is
                    // initialised only if the connect actually succeeded.
                    DalterexSDK.settingTable = SettingTableFactory.getInstance().getTable(pendDevice);
                    cameraService.deviceConnect(pendDevice);
                    if (pendDevice.isConnected()) {
                        CameraInitializer.initCamera(getContext(), pendDevice);
                    }
                }
                if (pendingDialog != null) {
                    // Example: if discovery and connect took 400 ms, the thread waits a further
                    // 700 ms.
                    long costTime = System.currentTimeMillis() - start;
                    // keep the waiting dialog visible for at least 1.1 seconds
                    DelayUtil.delay(1100L - costTime);
                }

                return pendDevice;
            }

            @Override
            public void onPostExecute(Object result) {
                // Returns before touching any view when isInvalid() reports true.
                if (isInvalid()) {
                    return;
                }
                if (pendingDialog != null) {
                    pendingDialog.dismiss();
                }
                refreshCameraInfo();
                // The right-hand indicator is hidden on every outcome and shown again only in the
                // not-found branch. The help click handler checks this indicator.
                findView(R.id.iv_camera_conn_exp_right).setVisibility(View.GONE);
                if (pendDevice == null) {
                    // No camera found: restore the network, then either open the add-camera guide
                    // or show the help dialog.
                    NetUtils.restoreNetwork();
                    if (cachePendingAddCam) {
                        Intent intent = new Intent(activity, CameraGuideActivity.class);
                        activity.startActivityForResult(intent, 2001);
                    } else {
                        findView(R.id.iv_camera_conn_exp_right).setVisibility(View.VISIBLE);
                        final BottomConnectHelpDialog helpDialog = new BottomConnectHelpDialog(activity, data -> {
                            int action = (Integer) data;
                            // Action 0 restores the cleared flags, folding a preview request into
                            // a plain connect, so the next connectCamera retries after the connect
                            // tip.
                            if (action == 0) {
                                isGotoDiscover = cachedGotoScan;
                                pendingConnect = cachePendingPreview || cachePendingConnect;
                                ConnectChecker.showConnectTip(activity);
                            } else if (action == 1) {
                                // pendDevice is null in this branch, so the retry has no target:
                                // it passes null to deviceDiscover and uses the 45 timeout.
                                device = pendDevice;
                                pendingConnect = true;
                                connectCamera();
                            } else if (action == 2) {
                                // Action 2 opens the camera guide with an owner whose device is
                                // null.
                                if (ConnectChecker.canConnect()) {
                                    CameraGuideDialog dialog = new CameraGuideDialog(activity, new DiscoverJumpAction(new CameraTabOwner(CameraTabFragment.this, pendDevice)));
                                    dialog.showGuide();
                                }
                            }
                            return null;
                        });
                        helpDialog.showInActivity(activity);
                    }
                } else if (!pendDevice.isConnected()) {
                    // A camera was found, but the connect did not succeed.
                    showToast(R.string.comm_msg_camera_conncet_failed);
                } else if (DalterexSDK.appMode == AppMode.looking && pendDevice.status.isTFSlowNeedFormat()) {
                    DefaultDialog formatDialog = DialogFactory.createConfirmDialog(getContext(), getString(R.string.comm_lable_sdcard_slow_need_format), "showConfirmDialog");
                    formatDialog.setFirstButtonText(getString(R.string.comm_btn_cancel));
                    formatDialog.setSecondButtonText(getString(R.string.storage_btn_dev_sdcard_format));
                    formatDialog.setSecondButtonListener(v -> {
                        formatDialog.dismiss();
                        WaitingDialog waitFormatDialog = WaitingDialog.showWaiting(getContext(), getString(R.string.comm_wait_simple), true);
                        waitFormatDialog.showWithTimeout(activity, 5);
                        new SdcardFormatTask(new CameraTabOwner(CameraTabFragment.this, pendDevice), waitFormatDialog).execute();
                    });
                    formatDialog.showInActivity(activity);
                } else {
                    // Success: the camera becomes the stuck device. The preview opens if the
                    // request came from the connect button. Otherwise the tab reports success and
                    // starts the update check and the RTSP demuxer.
                    cameraService.setDeviceStick(pendDevice);
                    if (cachePendingPreview) {
                        startActivity(new Intent(activity, CameraPreviewActivity.class));
                    } else {
                        showMessage(R.string.comm_msg_camera_conncet_success);
                        if (!UpdateController.isCancelByManual) {
                            discoverHelper.checkUpdate(pendDevice);
                        }
                        // initRtspDemuxer runs on the main thread before the thread that calls
                        // openRtspDemuxer starts.
                        cameraService.initRtspDemuxer(getContext());
                        // The stream is read in the background until a preview screen closes it.
                        new NamedThread("open_rtsp_demuxer") {
                            @Override
                            public void vrun() {
                                cameraService.openRtspDemuxer();
                            }
                        }.start();
                    }
                }
            }
        }.execute();
    }

    /**
     * Requires a non-null device with a status. It is called from refreshCameraInfo only when the
     * device is connected.
     */
    public final void updateBatteryStatus() {
        batteryLabelText.setText(R.string.setting_table_name_battery);
        // The percentage is set only for devices with battery power; other devices keep their
        // current text.
        if (DeviceRules.hasBatteryPower(device)) {
            batteryValueText.setText(device.status.batteryCapactiy + "%");
        }
        // Each status code picks a battery icon, and code 5 also switches the label to charging
        // and hides the percentage. Codes not listed leave the icon as it was.
        switch (device.status.getBatteryStatus()) {
            case 3:
                batteryIconView.setImageResource(R.drawable.battery_empty_gray);
                break;
            case 2:
                batteryIconView.setImageResource(R.drawable.battery_low_gray);
                break;
            case 1:
                batteryIconView.setImageResource(R.drawable.battery_med_gray);
                break;
            case 0:
                batteryIconView.setImageResource(R.drawable.battery_full_gray);
                break;
            case 8:
                batteryIconView.setImageResource(R.drawable.battery_high_gray);
                break;
            case 5:
                batteryIconView.setImageResource(R.drawable.battery_charge_green);
                batteryLabelText.setText(R.string.setting_table_name_battery_charging);
                batteryValueText.setVisibility(View.GONE);
                break;
            case 4:
                batteryIconView.setImageResource(R.drawable.battery_exhausted_red);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the whole card from the stuck device, showing either the empty layout or the camera
     * layout, never both.
     */
    public final void refreshCameraInfo() {
        if (cameraService == null) return;
        device = cameraService.getStickDevice();
        if (device == null) {
            findView(R.id.tv_title_emtpy).setVisibility(View.VISIBLE);
            findView(R.id.empty_camera_layout).setVisibility(View.VISIBLE);
            findView(R.id.bar_my_camera).setVisibility(View.GONE);
            findView(R.id.bar_add_camera).setVisibility(View.GONE);
            findView(R.id.exist_camera_layout).setVisibility(View.GONE);
            return;
        }
        findView(R.id.tv_title_emtpy).setVisibility(View.GONE);
        findView(R.id.empty_camera_layout).setVisibility(View.GONE);
        findView(R.id.bar_my_camera).setVisibility(View.VISIBLE);
        findView(R.id.bar_add_camera).setVisibility(View.VISIBLE);
        findView(R.id.exist_camera_layout).setVisibility(View.VISIBLE);
        // Looks up the cloud record by device UUID first. When that misses and the model is not
        // empty, it falls back to the model. The default picture is used when there is no record
        // or the record has no local logo file.
        DeviceCloud dc = cameraService.devCloudDao.getByDeviceCloudUuid(device.devUuid);
        if (dc == null && !StringUtils.isEmpty(device.model)) {
            dc = cameraService.devCloudDao.getByDeviceCloudModel(device.model);
        }
        if (dc != null) {
            File temp = dc.isLocalExist();
            if (temp != null) {
                brandLogoView.setImageURI(Uri.fromFile(temp));
            } else {
                brandLogoView.setImageResource(R.drawable.home_img_camera);
            }
        } else {
            brandLogoView.setImageResource(R.drawable.home_img_camera);
        }
        // Example: the animation moves from -5 to 5 with six cycles over 6000 ms, one bounce per
        // second. After the same 6000 ms the posted runnable calls onClick on the guide view,
        // which stores false and hides it.
        if (PreferenceUtil.getBoolean("need_guide_add_camera_tagboolean", true)) {
            TranslateAnimation anim = new TranslateAnimation(0, 0, -5, 5);
            anim.setInterpolator(new CycleInterpolator(6f));
            anim.setDuration(6 * 1000);
            findView(R.id.ll_add_guide).setAnimation(anim);
            findView(R.id.ll_add_guide).setVisibility(View.VISIBLE);
            activity.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onClick(findView(R.id.ll_add_guide));
                }
            }, 6 * 1000);
        }
        sloganView.setVisibility(DalterexSDK.appMode == AppMode.gocam ? View.VISIBLE : View.GONE);
        // The model is shown only when it has at most 15 characters and
        // DeviceRules.isAlwaysEnabled() is true; otherwise the text is emptied.
        cameraModelText.setText((device.model != null && device.model.length() <= 15 && DeviceRules.isAlwaysEnabled()) ? device.model : "");
        if (StringUtils.isEmpty(device.deviceName)) {
            cameraNameText.setText(R.string.app_name);
        } else {
            cameraNameText.setText(StringUtils.ellipsize(device.deviceName, 22));
        }
        // Runs after the logo lookup on purpose. In these modes, or when the slogan is shown, it
        // replaces any cloud logo with the default picture and hides the model.
        if (DalterexSDK.appMode == AppMode.hpmizhi || DalterexSDK.appMode == AppMode.mufuvideo || sloganView.getVisibility() == View.VISIBLE) {
            cameraModelText.setVisibility(View.GONE);
            brandLogoView.setImageResource(R.drawable.home_img_camera);
        }
        if (DalterexSDK.appMode == AppMode.Viidure && "pasens".equalsIgnoreCase(device.brand)) {
            cameraModelText.setVisibility(View.GONE);
        }
        // Exactly one of the connection row and the recording row is visible, chosen by connection
        // state.
        findView(R.id.ll_conn_info_layout).setVisibility(device.isConnected() ? View.GONE : View.VISIBLE);
        findView(R.id.ll_rec_info_layout).setVisibility(device.isConnected() ? View.VISIBLE : View.GONE);
        if (device.isConnected()) {
            connectButton.setText(R.string.comm_btn_into_camera);
            // The field is assigned only here, so it stays null until a connected camera has been
            // shown.
            sdcardErrorText = (TextView) findView(R.id.tv_sdcard_error);
            sdcardErrorText.setVisibility(device.status.isStorageCanWork() ? View.GONE : View.VISIBLE);
            if (!device.status.isStorageCanWork()) {
                if (device.status.isTFExpNeedFormat()) {
                    sdcardErrorText.setText(getString(R.string.comm_lable_sdcard_exp));
                } else {
                    sdcardErrorText.setText(getString(R.string.comm_lable_sdcard_error));
                }
            }
            // A negative battery status hides the battery row entirely.
            findView(R.id.ll_battery_layout).setVisibility(device.status.getBatteryStatus() < 0 ? View.GONE : View.VISIBLE);
            recordStatusIcon.setImageDrawable(getResources().getDrawable(device.recordInfo.isStarted ? R.drawable.home_ic_rec : R.drawable.home_ic_un_rec));
            if (!AppBootstrap.getInstance().cameraRegistry.getDeviceAdapter(device).isParkingEnabled()) {
                recordStatusText.setText(device.isConnected() ? R.string.comm_exp_camera_connected : R.string.comm_exp_camera_offline);
            } else {
                recordStatusText.setText(device.recordInfo.isStarted ? R.string.comm_msg_rec_on_success : R.string.comm_msg_rec_off_success);
            }
            updateBatteryStatus();
        } else {
            // Offline: the SD card error and battery rows are hidden, whatever the last known
            // state was.
            connectButton.setText(R.string.comm_btn_conn_camera);
            cameraExplainText.setText(R.string.comm_exp_camera_offline);
            cameraExplainText.setTextColor(getResources().getColor(R.color.color_A0A6B0));
            findView(R.id.iv_camera_conn_exp_left).setBackgroundResource(R.drawable.round_camera_offline_gray);
            findView(R.id.tv_sdcard_error).setVisibility(View.GONE);
            findView(R.id.ll_battery_layout).setVisibility(View.GONE);
        }
    }

    @Override
    public void initData() {
        // Registration here pairs with onDestroy. cameraService must be set before
        // refreshCameraInfo does anything.
        EventBus.getDefault().register(this);
        cameraService = DalterexSDK.getModule(CameraService.class);
    }

    @Override
    public void onLazyLoad() {

    }

    @Override
    public void initView() {
        // The views looked up here are used without null checks by refreshCameraInfo,
        // connectCamera and the event handler, so those must run after initView.
        discoverHelper = new UpdateController(activity);
        cameraNameText = (TextView) findView(R.id.tv_camera_name);
        cameraExplainText = (TextView) findView(R.id.tv_camera_explain);
        connectButton = (TextView) findView(R.id.btn_camera_conn);
        brandLogoView = (ImageView) findView(R.id.iv_camera_brand_logo);
        sloganView = (ImageView) findView(R.id.tv_camera_slogan);
        cameraModelText = (TextView) findView(R.id.tv_camera_model);
        batteryLabelText = (TextView) findView(R.id.tv_camera_battery);
        batteryValueText = (TextView) findView(R.id.tv_camera_battery_value);
        batteryIconView = (ImageView) findView(R.id.iv_camera_battery);
        recordStatusIcon = (ImageView) findView(R.id.iv_record_status);
        recordStatusText = (TextView) findView(R.id.tv_record_status);
        findView(R.id.ll_add_guide).setOnClickListener(this);
        findView(R.id.bar_my_camera).setOnClickListener(this);
        findView(R.id.bar_add_camera).setOnClickListener(this);
        findView(R.id.btn_add_camera).setOnClickListener(this);
        findView(R.id.btn_camera_conn).setOnClickListener(this);
        findView(R.id.tv_camera_help).setOnClickListener(this);
        findView(R.id.tv_title_emtpy).setOnClickListener(this);
        findView(R.id.empty_camera_layout).setOnClickListener(this);
    }

    /**
     * What the tab's follow-up actions (DiscoverJumpAction, SdcardFormatTask) work on: the tab and
     * the camera just connected (null when none was found).
     */
    public static class CameraTabOwner {
        public final CameraTabFragment fragment;
        public final Device device;

        public CameraTabOwner(CameraTabFragment fragment, Device device) {
            this.fragment = fragment;
            this.device = device;
        }
    }

    /**
     * These static accessors let code that holds a CameraTabOwner reach the fragment's activity,
     * service and device.
     */
    public static BaseActivity getBatteryActivity(CameraTabFragment instance) {
        return instance.activity;
    }

    public static CameraService getCameraService(CameraTabFragment instance) {
        return instance.cameraService;
    }

    public static TextView getSdcardErrorText(CameraTabFragment instance) {
        // Looks the view up each time instead of using sdcardErrorText, which stays null until a
        // connected camera has been shown.
        return (TextView) instance.findView(R.id.tv_sdcard_error);
    }

    public static Device getDevice(CameraTabFragment instance) {
        return instance.device;
    }
}
