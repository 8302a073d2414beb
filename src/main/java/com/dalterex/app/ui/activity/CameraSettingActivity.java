/*
 * Builds and runs the camera settings screen for the connected device. It shows two kinds of rows:
 * fixed rows from the SettingItem list, keyed by integer ids, and extra rows from the shared
 * setting table, keyed by string ids. initItems fixes the order and grouping of the fixed rows and
 * initViews turns them into views. updateViews then shows, hides, labels and disables each row
 * from the device parameters. Clicks open select dialogs, confirm dialogs or fragments, and each
 * change is sent to the device on a background task, which refreshes the views when it finishes.
 * onCreate must run initViews, loadSettings and bindSeekBars in that order, because each step
 * relies on fields the one before it sets.
 */
package com.dalterex.app.ui.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import lib.common.base.util.toast.ToastUtil;
import lib.base.util.Logger;
import app.base.util.NamedThread;
import app.kit.base.common.util.ThreadUtil;
import app.task.async.BackgroundTask;
import app.bootstrap.AppBootstrap;
import app.camera.config.CameraConfigExt;
import app.camera.device.api2.Api2CmdMap;
import app.util.StringUtils;
import app.common.util.TextHelper;
import app.device.cam.SettingsGroup;
import org.greenrobot.eventbus.EventBus;
import app.ui.common.LabelUtils;
import app.ui.dialog.DefaultDialog;
import app.ui.dialog.WaitingDialog;
import app.util.ScreenUtil;
import app.ui.util.DialogFactory;

import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.GpsSignalFragment;
import com.dalterex.app.ui.activity.fragment.QRCodeFragment;
import com.dalterex.app.ui.activity.fragment.SettingDeviceAccountFragment;
import com.dalterex.app.ui.activity.fragment.SettingEdogRadarFragment;
import com.dalterex.app.ui.activity.fragment.VoltageLevelFragment;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.activity.fragment.abs.BaseFragment;
import com.dalterex.app.ui.activity.fragment.custom.SettingAiKaiyiFragment;
import com.dalterex.app.ui.widget.config.ConfigTableGroup;
import com.dalterex.app.ui.widget.config.ConfigTableView;
import com.dalterex.app.ui.widget.dialogs.BottomSettingSelectDialog;

import org.greenrobot.eventbus.Subscribe;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;

public class CameraSettingActivity extends AbsActionbarActivity {
    /**
     * Intent extras read in handleIntentExtras and handleBack. When either is true, the screen
     * clicks the matching row as soon as it opens, and closing the last fragment returns straight
     * to preview instead of leaving the list on screen.
     */
    public static final String KEY_DEVICE_STORAGE = "key_device_storage";
    public static final String KEY_MODIFY_PASSWORD = "key_modify_password";
    public static final String TAG = CameraSettingActivity.class.getSimpleName();

    //SeekBar 图标
    public SettingItem movieExposureItem;
    /**
     * The fields from here to firmwareVersionItem, like the later named items, are kept outside
     * initItems because updateViews, bindSeekBars or the click handlers change their views one by
     * one after the rows exist.
     */
    public SettingItem languageItem;
    public SettingItem gpsSignalItem;
    public SettingItem qrCodeItem;
    public SettingItem wifiPasswordItem;
    public SettingItem wifiNameItem;
    public SettingItem edogRadarItem;
    public SettingItem firmwareVersionItem;
    public SettingItem sdCardFormatItem;
    public SettingItem restoreFactoryItem;
    /**
     * Device, parameter and service references. paramInfo is not set in onCreate; updateViews sets
     * it from device.params, so any code that reads it must run after the first updateViews call.
     */
    public Device device;
    public DeviceParamInfo paramInfo;
    public CameraService cameraService;
    /**
     * Set only when onCreate finds a device. updateViews reads it for several visibility checks,
     * so it must not be null once the views exist.
     */
    public CameraConfigExt deviceFeatures;
    /**
     * The command sender taken from the camera service. Every background write in applyIntAction,
     * applySwitch, applySetting and formatSdCard goes through it.
     */
    public AbsDevApiSender cmdSender;
    public TextView titleVersionView;
    /**
     * The fragment on screen, or null while the list is showing. handleBack asks it first whether
     * it consumes the back press, and clears it when the last fragment closes.
     */
    public AbsFragment currentFragment;
    /**
     * The fragment container and the scroll view take turns on screen: showFragmentWithTag hides
     * the list and shows the container, and handleBack does the reverse.
     */
    public FrameLayout fragmentContainer;
    public ScrollView scrollView;
    public LinearLayout itemContainer;
    //开关项目
    public SettingItem[] switchItems;
    //选择项目
    public SettingItem[] valueItems;
    public SettingItem recordResolutionItem;
    public SettingItem micSensitivityItem;
    public SettingItem sensorSensitivityItem;
    public SettingItem powerSaveItem;
    public SettingItem speakerVolumeItem;
    public SettingItem wideDynamicItem;
    public SettingItem voltageItem;
    public SettingItem parkingModeItem;
    public SettingItem quickVideoItem;
    public SettingItem horMirrorItem;
    public SettingItem verFlipItem;
    //所有ui序列
    public Map<Integer, SettingItem> itemsById = new LinkedHashMap<>();
    //group分组
    public Map<Integer, List<SettingItem>> itemsByGroup = new HashMap<>();
    /**
     * The connected device's devType, copied in onCreate and passed to LabelUtils.localize. It
     * stays -1 when no device was found, and in that case onCreate finishes the activity.
     */
    public int deviceType = -1;
    // each option of a seek bar spans this many progress units
    public int seekStep = 10;
    /**
     * Starts true so that the first onResume after onCreate does not send intoSettingUi again;
     * LoadSettingsTask already does that. onPause sets it to false, so later resumes of a devType
     * 2 device repeat the call.
     */
    public boolean isResumed = true;
    /**
     * Set by returnToPreview before the activity finishes, so that onPause does not also send
     * intoSettingUi(false) on its own thread while the exit task is already sending it.
     */
    public boolean isExiting = false;
    /**
     * Time loadSettings last started a load. onDeviceMsgReceive ignores the restart-preview
     * message for 80000 ms after it.
     */
    public long lastSyncTime = 0L;
    /**
     * Header id to group layout, filled in initViews. Setting-table rows are added to a group
     * through this map by their groupId, so that groupId must match a header id such as 9000.
     */
    public Map<Integer, ConfigTableGroup> groupViews = new HashMap<>();
    /**
     * Number of setting-table rows added to each group. updateViews keeps a group visible while it
     * holds any such row, even when all of its fixed rows are hidden.
     */
    public Map<Integer, Integer> groupCounts = new HashMap<>();
    /**
     * Every setting-table row view, in the order it was built. refreshLabels goes through this
     * list to relabel the type 0 rows.
     */
    public List<ConfigTableView> configViews = new ArrayList<>();

    /**
     * Handles taps on click-through rows. An Integer tag is a fixed row id and picks its own
     * dialog or fragment; a String tag is a setting-table id and opens a select dialog whose
     * choice goes to applySwitch.
     */
    public final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Integer)
            {
                int itemId = (Integer) tag;
                switch (itemId) {
                    // Most cases pass a current index and its label array to showSelectDialog. The
                    // chosen position returns through applyIntAction with the same id, so the id
                    // in each case must match a case there or go to the default
                    // setNormalItemAction.
                    case 14:
                        showSelectDialog(14, paramInfo.videoEncode, paramInfo.videoEncodeLabels);
                        break;
                    // Opens a fragment rather than a dialog. The fragment gets the service,
                    // device, features and sender so it can read and write settings on its own,
                    // and the title changes to match.
                    case 301: {
                        SettingEdogRadarFragment fragment = new SettingEdogRadarFragment();
                        fragment.init(CameraSettingActivity.this, cameraService, device, deviceFeatures, cmdSender);
                        currentFragment = fragment;
                        showFragment(currentFragment);
                        setTitleText(getString(R.string.setting_table_name_edog_radar));
                        break;
                    }
                    // The SD card format and factory reset rows do not write anything straight
                    // away: confirmAction first shows a chooser or confirm dialog.
                    case 101:
                    case 102:
                        confirmAction(itemId);
                        break;
                    case 201: {
                        String[] labels = paramInfo.videoGraphicQCLabels;
                        // The dialog needs a position in the option list, not the device's own
                        // resolution index. So the loop counts options until it finds the one
                        // whose index matches. Example: options with index 3, 5 and 7 and a
                        // current index of 5 give curIndex 1. With no match, curIndex ends up
                        // equal to the number of options.
                        int curIndex = 0;
                        Iterator<DeviceParamInfo.RecordResolutionInfo> it = paramInfo.videoGraphicQCOptions.iterator();
                        while (it.hasNext() && it.next().index != paramInfo.videoGraphicQC.index)
                            curIndex++;

                        showSelectDialog(201, curIndex, labels);
                        break;
                    }
                    case 202:
                        showSelectDialog(202, paramInfo.gSensor, paramInfo.gSensorLabels);
                        break;
                    case 203:
                        showSelectDialog(203, paramInfo.parkingSensor, paramInfo.parkingSensorLabels);
                        break;
                    case 204:
                        showSelectDialog(204, paramInfo.captureQuality, paramInfo.captureQualityLabels);
                        break;
                    case 205:
                        showSelectDialog(205, paramInfo.recordFileDuration, paramInfo.recordFileDurationLabels);
                        break;
                    case 207:
                        showSelectDialog(207, paramInfo.timelapseRecDuration, paramInfo.timelapseRecDurationLabels);
                        break;
                    case 208:
                        showSelectDialog(208, paramInfo.antiFlicker, paramInfo.antiFlickerLabels);
                        break;
                    case 209:
                        showSelectDialog(209, paramInfo.voiceSpeaker, paramInfo.voiceSpeakerLabels);
                        break;
                    case 210:
                        showSelectDialog(210, paramInfo.movieExposure, paramInfo.movieExposureLabels);
                        break;
                    case 211:
                        showSelectDialog(211, paramInfo.timelapseRecFrameRate, paramInfo.timelapseRecFrameRateLabels);
                        break;
                    case 213:
                        showSelectDialog(213, paramInfo.formateType, paramInfo.formateTypeLabels);
                        break;
                    case 214:
                        showSelectDialog(214, paramInfo.devWorkMode, paramInfo.devWorkModeLabels);
                        break;
                    case 215:
                        showSelectDialog(215, paramInfo.micSensitivity, paramInfo.micSensitivityLabels);
                        break;
                    case 216:
                        showSelectDialog(216, paramInfo.screenLight, paramInfo.screenLightLabels);
                        break;
                    case 217:
                        showSelectDialog(217, paramInfo.autoScreenSaverDuration, paramInfo.autoScreenSaverDurationLabels);
                        break;
                    case 218:
                        showSelectDialog(218, paramInfo.autoPowerOffDuration, paramInfo.autoPowerOffDurationLabels);
                        break;
                    case 219:
                        showSelectDialog(219, paramInfo.displayMode, paramInfo.displayModeLabels);
                        break;
                    case 220:
                        showSelectDialog(220, paramInfo.captureResolution, paramInfo.captureResolutionLabels);
                        break;
                    case 221:
                        // Parking mode cannot be changed while powerSupplyMode is 0; the row only
                        // shows an error toast and logs the value.
                        if (device.params.powerSupplyMode == 0) {
                            showToast(R.string.setting_table_name_qucikvideo_err);
                            Logger.error(TAG, "powerSupplyMode is:" + device.params.powerSupplyMode);
                        }
                        else if (DalterexSDK.appMode != AppMode.peztio && DalterexSDK.appMode != AppMode.navycrest)
                        {
                            // For app modes other than these two, a warning must be confirmed
                            // first. showConfirmDialog then opens the same parking mode select
                            // dialog that the else branch opens directly.
                            confirmAction(221);
                        }
                        else {
                            String[] labels = paramInfo.parkModeLabels;
                            showSelectDialog(221, paramInfo.parkMode, labels);
                        }
                        break;
                    case 222:
                        showSelectDialog(222, paramInfo.videoOsdItem, paramInfo.videoOsdItemLabels);
                        break;
                    case 223:
                        showSelectDialog(223, paramInfo.gestureSensor, paramInfo.gestureSensorLabels);
                        break;
                    case 224:
                        showSelectDialog(224, paramInfo.speedUnit, paramInfo.speedUnitLabels);
                        break;
                    case 225:
                        showSelectDialog(225, paramInfo.formateTimeDuration, paramInfo.formateTimeDurationLabels);
                        break;
                    case 226:
                        showSelectDialog(226, paramInfo.theme, paramInfo.themeLabels);
                        break;
                    case 228:
                        showSelectDialog(228, paramInfo.adasItem, paramInfo.adasItemLabels);
                        break;
                    case 229: {
                        // With a valid voltage (non-zero and with labels), the row opens the
                        // voltage fragment; otherwise it falls back to a plain select dialog over
                        // voltageLabels.
                        if (isVoltageValid(paramInfo)) {
                            //跳转电压选择界面
                            VoltageLevelFragment fragment = new VoltageLevelFragment();
                            fragment.init(CameraSettingActivity.this, cameraService, device);
                            currentFragment = fragment;
                            showFragment(currentFragment);
                            setTitleText(getString(R.string.setting_table_name_voltage));
                        } else {
                            String[] labels = paramInfo.voltageLabels;
                            showSelectDialog(229, paramInfo.voltageIndex, labels);
                        }
                        break;
                    }
                    case 230:
                        showSelectDialog(230, paramInfo.language, paramInfo.languageLabels);
                        break;
                    case 231:
                        showSelectDialog(231, paramInfo.drivingFatigueDuration, paramInfo.drivingFatigueDurationLabels);
                        break;
                    case 232:
                        showSelectDialog(232, paramInfo.captureExposure, paramInfo.captureExposureLabels);
                        break;
                    case 233:
                        showSelectDialog(233, paramInfo.captureSharpness, paramInfo.captureSharpnessLabels);
                        break;
                    case 234:
                        showSelectDialog(234, paramInfo.captureISO, paramInfo.captureISOLabels);
                        break;
                    case 235:
                        showSelectDialog(235, paramInfo.captureOSDItem, paramInfo.captureOSDItemLabels);
                        break;
                    case 236:
                        showSelectDialog(236, paramInfo.captureWhiteBalance, paramInfo.captureWhiteBalanceLabels);
                        break;
                    case 237:
                        showSelectDialog(237, paramInfo.motionDetect, paramInfo.motionDetectLabels);
                        break;
                    case 238:
                        showSelectDialog(238, paramInfo.timeZone, paramInfo.timeZoneLabels);
                        break;
                    case 239:
                        showSelectDialog(239, paramInfo.videoFileFormat, paramInfo.videoFileFormatLabels);
                        break;
                    case 240:
                        showSelectDialog(240, paramInfo.timeFormat, paramInfo.timeFormatLabels);
                        break;
                    case 241:
                        showSelectDialog(itemId, paramInfo.slowMotionPlay, paramInfo.slowMotionPlayLabels);
                        break;
                    case 242:
                        showSelectDialog(itemId, paramInfo.screenSaverMode, paramInfo.screenSaverModeLabels);
                        break;
                    case 243:
                        showSelectDialog(itemId, paramInfo.hourClock, paramInfo.hourClockLabels);
                        break;
                    case 244:
                        showSelectDialog(itemId, paramInfo.bitRate, paramInfo.bitRateLabels);
                        break;
                    case 245:
                        showSelectDialog(itemId, paramInfo.videoColor, paramInfo.videoColorLabels);
                        break;
                    case 246:
                        showSelectDialog(itemId, paramInfo.bsd, paramInfo.bsdLabels);
                        break;
                    case 247:
                        showSelectDialog(itemId, paramInfo.bsdVoiceMode, paramInfo.bsdVoiceModeLabels);
                        break;
                    case 248:
                        showSelectDialog(itemId, paramInfo.hudMode, paramInfo.hudModeLabels);
                        break;
                    case 249:
                        showSelectDialog(itemId, paramInfo.captureDelay, paramInfo.captureDelayLabels);
                        break;
                    case 250:
                        showSelectDialog(250, paramInfo.autoScreenSaverSecDuration, paramInfo.autoScreenSaverSecDurationLabels);
                        break;
                    case 8000: {
                        SettingDeviceAccountFragment fragment = new SettingDeviceAccountFragment();
                        fragment.init(CameraSettingActivity.this, cameraService, device, "setting_username");
                        currentFragment = fragment;
                        showFragment(currentFragment);
                        setTitleText(getString(R.string.device_setting_wifi_name));
                        break;
                    }
                    case 8001: {
                        SettingDeviceAccountFragment fragment = new SettingDeviceAccountFragment();
                        fragment.init(CameraSettingActivity.this, cameraService, device, "setting_password");
                        currentFragment = fragment;
                        showFragment(currentFragment);
                        setTitleText(getString(R.string.device_setting_wifi_password));
                        break;
                    }
                    // Copies the firmware version string to the system clipboard under the
                    // plain-text label "text", then confirms with a toast.
                    case 8002:
                        ((ClipboardManager) getSystemService("clipboard"))
                                .setPrimaryClip(ClipData.newPlainText("text", device.version));
                        showToast(getString(R.string.comm_msg_copy_success));
                        break;
                    // The QR code and GPS signal fragments only need the activity and the device.
                    // updateViews shows these rows only when the ICCID and IMEI are both set, or
                    // when GPS signal data exists.
                    case 8003: { //二维码
                        QRCodeFragment fragment = new QRCodeFragment();
                        fragment.init(CameraSettingActivity.this, device);
                        currentFragment = fragment;
                        showFragment(currentFragment);
                        setTitleText(getString(R.string.setting_table_name_qrcode));
                        break;
                    }
                    case 8004: {
                        GpsSignalFragment fragment = new GpsSignalFragment();
                        fragment.init(CameraSettingActivity.this, device);
                        currentFragment = fragment;
                        showFragment(currentFragment);
                        setTitleText(getString(R.string.setting_table_gps_signal));
                        break;
                    }
                    default:
                        break;
                }
            }
            else if (tag instanceof String)
            {
                // Setting-table rows carry their string itemId as the tag. The current
                // selectedIndex and onOffLabels of that table entry seed the dialog, and the
                // choice goes to applySwitch rather than applyIntAction.
                String dataSource = (String) tag;
                app.device.cam.SettingItem item = DalterexSDK.settingTable.items.get(dataSource);
                showViewSelectDialog(view, dataSource, item.selectedIndex, item.onOffLabels);
            }
        }
    };

    /**
     * Handles setting-table rows of type 5, which take free text. A tag that is missing from the
     * table is ignored; otherwise confirmSetting asks for the text.
     */
    public final View.OnClickListener stringClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String dataSource = (String) view.getTag();
            app.device.cam.SettingItem item = DalterexSDK.settingTable.items.get(dataSource);
            if (item != null) {
                confirmSetting(view, item);
            }
        }
    };

    /**
     * Handles setting-table rows of type 6. Only the "setting.kaiyi.ai" entry opens a fragment,
     * and only when the device's command map, cast to Api2CmdMap, has an aiCmd. Other type 6 rows
     * do nothing on tap.
     */
    public final View.OnClickListener aiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String dataSource = (String) view.getTag();
            app.device.cam.SettingItem item = DalterexSDK.settingTable.items.get(dataSource);
            // The cast assumes device.cmdMap is an Api2CmdMap whenever an entry with this id is
            // present; a different map type would throw here.
            if (item != null && item.itemId.equals("setting.kaiyi.ai") && ((Api2CmdMap) device.cmdMap).aiCmd != null) {
                SettingAiKaiyiFragment fragment = new SettingAiKaiyiFragment();
                fragment.init(CameraSettingActivity.this, device);
                currentFragment = fragment;
                showFragment(currentFragment);
            }
        }
    };

    /**
     * Handles taps on switch rows. Fixed switches send only their id, and applyIntAction reads the
     * checked state from the view. Setting-table switches turn the view's checked state into 1 or
     * 0 straight away.
     */
    public final View.OnClickListener switchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag instanceof Integer)
            {
                // Passes -1 as the value. The switch cases in applyIntAction ignore actionValue
                // and read isChecked from itemsById instead.
                applyValue((Integer) tag);
            }
            else if (tag instanceof String)
            {
                String dataSource = (String) tag;
                applySwitch(view, dataSource, ((ConfigTableView) view).isChecked() ? 1 : 0);
            }
        }
    };

    /**
     * Creates every fixed row and fixes its order on screen. The insertion order of itemsById is
     * the order initViews draws rows in. A type 1 entry starts a new group, and each type 2 entry
     * after it joins that group until the next header.
     */
    public void initItems()
    {
        // Group headers use itemType 1 and the ids 9000 to 9004. They have no style, because
        // initViews only reads style for itemType 2.
        SettingItem videoItem = new SettingItem(9000, 1, getString(R.string.select_file_video_title));
        SettingItem snapshotItem = new SettingItem(9001, 1, getString(R.string.select_file_image_title));
        SettingItem advanceItem = new SettingItem(9002, 1, getString(R.string.setting_table_name_advance_title));
        SettingItem parkingProtectItem = new SettingItem(9003, 1, getString(R.string.setting_table_name_park_protect_title));
        SettingItem miscItem = new SettingItem(9004, 1, getString(R.string.mine_setting_head_universal));
        // Switch rows use style 1; initViews gives them switchClickListener. The ids are the same
        // values that applyIntAction switches on.
        SettingItem budOneItem = new SettingItem(43, 2, 1, getString(R.string.setting_table_name_phone_sync_date), null);
        SettingItem budnTwoItem = new SettingItem(44, 2, 1, getString(R.string.setting_table_name_speed_snapshot), null);
        SettingItem micItem = new SettingItem(4, 2, 1, getString(R.string.setting_table_name_microphone), null);
        SettingItem speakerItem = new SettingItem(33, 2, 1, getString(R.string.setting_table_name_speaker), null);
        SettingItem voiceItem = new SettingItem(34, 2, 1, getString(R.string.setting_table_name_voice_ctrl), null);
        wideDynamicItem = new SettingItem(5, 2, 1, getString(R.string.setting_table_name_wide_dynamic), null);
        SettingItem antiItem = new SettingItem(20, 2, 1, getString(R.string.setting_table_name_anti_protect), null);
        SettingItem autoItem = new SettingItem(7, 2, 1, getString(R.string.setting_table_name_auto_record), null);
        SettingItem gpsItem = new SettingItem(36, 2, 1, getString(R.string.setting_table_name_gps_synctime), null);
        SettingItem waterItem = new SettingItem(10, 2, 1, getString(R.string.setting_table_name_videowater), null);
        SettingItem speedWaterItem = new SettingItem(18, 2, 1, getString(R.string.setting_table_name_speed_videowater), null);
        SettingItem osdGpsItem = new SettingItem(52, 2, 1, getString(R.string.setting_name_osd_gps), null);
        SettingItem mirrorAllItem = new SettingItem(13, 2, 1, getString(R.string.setting_table_name_all_mirror), getString(R.string.setting_table_name_all_mirror_detail));
        horMirrorItem = new SettingItem(11, 2, 1, getString(R.string.setting_table_name_hor_mirror), null);
        verFlipItem = new SettingItem(12, 2, 1, getString(R.string.setting_table_name_ver_flip), null);
        SettingItem emoTipItem = new SettingItem(31, 2, 1, getString(R.string.setting_table_name_emotiontip), null);
        SettingItem edogVotieItem = new SettingItem(32, 2, 1, getString(R.string.setting_table_name_edog_voice), null);
        SettingItem gpsReadyVotieItem = new SettingItem(23, 2, 1, getString(R.string.setting_table_name_gpsready_voice), null);
        SettingItem snapshotGestureVoiceItem = new SettingItem(27, 2, 1, getString(R.string.setting_table_name_gesture_snap_voice), null);
        SettingItem snapshotSensingVoiceItem = new SettingItem(28, 2, 1, getString(R.string.setting_table_name_gsensor_snap_voice), null);
        SettingItem snapshotPhoneVoiceItem = new SettingItem(29, 2, 1, getString(R.string.setting_table_name_phone_snap_voice), null);
        SettingItem snapshotParkMonitorItem = new SettingItem(30, 2, 1, getString(R.string.setting_table_name_monitor_voice), null);
        SettingItem rearMirrorItem = new SettingItem(40, 2, 1, getString(R.string.setting_table_name_rear_mirror), null);
        SettingItem motionCheckItem = new SettingItem(6, 2, 1, getString(R.string.setting_table_name_motion_check), null);
        powerSaveItem = new SettingItem(17, 2, 1, getString(R.string.setting_table_name_savepower), null);
        SettingItem tiltItem = new SettingItem(16, 2, 1, getString(R.string.setting_table_name_tilt_snapshoot), null);
        SettingItem ldwsItem = new SettingItem(25, 2, 1, getString(R.string.setting_table_name_ldws), null);
        SettingItem fcwsItem = new SettingItem(26, 2, 1, getString(R.string.setting_table_name_fcws), null);
        SettingItem adasItem = new SettingItem(35, 2, 1, getString(R.string.setting_table_name_adas), null);
        SettingItem dmsItem = new SettingItem(37, 2, 1, getString(R.string.setting_table_name_dms), null);
        SettingItem headLightItem = new SettingItem(41, 2, 1, getString(R.string.setting_table_name_headlight_alert), null);
        SettingItem ntoneAlertItem = new SettingItem(15, 2, 1, getString(R.string.setting_table_name_tone), null);
        SettingItem startupVoiceItem = new SettingItem(21, 2, 1, getString(R.string.setting_table_name_startup_voice), null);
        SettingItem poweroffVoiceItem = new SettingItem(22, 2, 1, getString(R.string.setting_table_name_poweroff_voice), null);
        SettingItem formatAlertItem = new SettingItem(42, 2, 1, getString(R.string.setting_table_name_30_days_formatting_alert), null);
        SettingItem parkProtect = new SettingItem(19, 2, 1, getLabel(R.string.setting_table_name_park_protect, "setting_table_name_park_protect"), getLabel(R.string.setting_table_name_park_protect_hit, "setting_table_name_park_protect_hit"));
        quickVideoItem = new SettingItem(9, 2, 1, getString(R.string.setting_table_name_qucikvideo), getString(R.string.setting_table_name_qucikvideo_hit));
        SettingItem rearFirstVideoItem = new SettingItem(45, 2, 1, getString(R.string.setting_table_name_rear_preview), getString(R.string.setting_table_name_rear_preview_hit));
        SettingItem externalStorageItem = new SettingItem(46, 2, 1, getString(R.string.setting_table_name_external_storage));
        SettingItem vibrationRecordItem = new SettingItem(47, 2, 1, getString(R.string.setting_table_name_vibration_rec), getString(R.string.setting_table_name_vibration_rec_hit));
        SettingItem ecmLockSwitchItem = new SettingItem(429, 2, 1, getString(R.string.setting_table_name_emerrec_lock));
        SettingItem logoOSDSwitchItem = new SettingItem(430, 2, 1, getString(R.string.setting_table_name_logo_osd));
        SettingItem lightrecordingSwitchItem = new SettingItem(431, 2, 1, getString(R.string.setting_table_name_pre_rec));
        SettingItem delayrecordingSwitchItem = new SettingItem(432, 2, 1, getString(R.string.setting_table_name_delay_rec));
        SettingItem bsdVoiceItem = new SettingItem(48, 2, 1, getString(R.string.setting_table_name_bsdvoice_switch));
        SettingItem backcarItem = new SettingItem(49, 2, 1, getString(R.string.setting_table_name_backcar_signal));
        SettingItem cycleItem = new SettingItem(50, 2, 1, getString(R.string.setting_table_name_cycle_rec));
        SettingItem recLedItem = new SettingItem(51, 2, 1, getString(R.string.setting_table_name_status_led));
        SettingItem ecsSwitchItem = new SettingItem(38, 2, 1, getString(R.string.setting_table_name_capture_sequence), null);
        SettingItem ecasSwitchItem = new SettingItem(39, 2, 1, getString(R.string.setting_table_name_capture_antishaking), null);

        // Value rows use style 0 and open select dialogs through itemClickListener. The speaker
        // volume and movie exposure rows also carry drawable ids for the two ends of the seek bar
        // that bindSeekBars may turn them into.
        micSensitivityItem = new SettingItem(215, 2, 0, getString(R.string.setting_table_name_mic_sensitivity), null);
        speakerVolumeItem = new SettingItem(209, 2, 0, getString(R.string.setting_table_name_speaker_volume), R.drawable.volume_min, R.drawable.volume_max);
        SettingItem captureResolutionItem = new SettingItem(220, 2, 0, getString(R.string.setting_table_name_capture_res), null);
        SettingItem sizeItem = new SettingItem(204, 2, 0, getString(R.string.setting_table_name_capture_size), null);
        recordResolutionItem = new SettingItem(201, 2, 0, getString(R.string.setting_table_name_record_resolution), null);
        SettingItem fileDurationItem = new SettingItem(205, 2, 0, getString(R.string.setting_table_name_rec_file_duration), getString(R.string.setting_table_name_rec_file_duration_hit));
        SettingItem antiItem1 = new SettingItem(208, 2, 0, getString(R.string.setting_table_name_anti_flicker), null);
        SettingItem videoEncodeItem = new SettingItem(14, 2, 0, getString(R.string.setting_table_name_record_encode), null);
        SettingItem videoFileTypeItem = new SettingItem(239, 2, 0, getString(R.string.setting_table_name_video_file_format), null);
        movieExposureItem = new SettingItem(210, 2, 0, getString(R.string.setting_table_name_video_exposure), R.drawable.light_min, R.drawable.light_max);
        SettingItem videoOsdItem1 = new SettingItem(222, 2, 0, getString(R.string.setting_table_name_video_osd_item), null);
        SettingItem tvModeItem = new SettingItem(219, 2, 0, getString(R.string.setting_table_name_tv_mode), null);
        SettingItem autoPowerItem = new SettingItem(218, 2, 0, getString(R.string.setting_table_name_auto_power_off), null);
        SettingItem ExposureItem = new SettingItem(232, 2, 0, getString(R.string.setting_table_name_capture_exposure), null);
        SettingItem isoItem = new SettingItem(234, 2, 0, getString(R.string.setting_table_name_capture_iso), null);
        SettingItem sharpnessItem = new SettingItem(233, 2, 0, getString(R.string.setting_table_name_capture_sharpness), null);
        SettingItem osdItemItem = new SettingItem(235, 2, 0, getString(R.string.setting_table_name_capture_osditem), null);
        SettingItem temperatureItem = new SettingItem(236, 2, 0, getString(R.string.setting_table_name_capture_whitebalance), null);
        SettingItem snapItem = new SettingItem(249, 2, 0, getString(R.string.setting_name_delay_shapshot), null);
        SettingItem motionItem = new SettingItem(237, 2, 0, getString(R.string.setting_table_name_motion_check), null);
        SettingItem modeItem = new SettingItem(214, 2, 0, getString(R.string.setting_table_name_workmode), null);
        SettingItem adasItem1 = new SettingItem(228, 2, 0, getString(R.string.setting_table_name_adas), null);
        sensorSensitivityItem = new SettingItem(202, 2, 0, getString(R.string.setting_table_name_sensor_sensitivity), getString(R.string.setting_table_name_sensor_sensitivity_hit));
        SettingItem gSensitivityItem = new SettingItem(223, 2, 0, getString(R.string.setting_table_name_gesture_sensitivity), null);
        SettingItem unitSpeedItem = new SettingItem(224, 2, 0, getString(R.string.setting_table_name_unit_speed), null);
        SettingItem drivingItem = new SettingItem(231, 2, 0, getString(R.string.setting_table_name_driving_fatigue), null);
        SettingItem screenLightItem = new SettingItem(216, 2, 0, getString(R.string.setting_table_name_screen_light));
        SettingItem intoScreenSaverItem = new SettingItem(217, 2, 0, getLabel(R.string.setting_table_name_into_screen_saver, "setting_table_name_into_screen_saver"), getLabel(R.string.setting_table_name_screen_light_hint, "setting_table_name_screen_light_hint"));
        SettingItem ipadItem = new SettingItem(250, 2, 0, getLabel(R.string.setting_table_name_into_screen_saver_sec, "setting_table_name_into_screen_saver_sec"), getLabel(R.string.setting_table_name_screen_light_hint, "setting_table_name_screen_light_hint"));
        SettingItem timezoneItem = new SettingItem(238, 2, 0, getString(R.string.setting_table_name_timezone), null);
        SettingItem timeformatItem = new SettingItem(240, 2, 0, getString(R.string.setting_table_name_timeformat), null);
        SettingItem themeItem = new SettingItem(226, 2, 0, getString(R.string.setting_table_name_dev_theme), null);
        parkingModeItem = new SettingItem(221, 2, 0, getLabel(R.string.setting_table_name_parking_mode, "setting_table_name_parking_mode"), getLabel(R.string.setting_table_name_parking_mode_hit, "setting_table_name_parking_mode_hit"));
        SettingItem parkingItem = new SettingItem(203, 2, 0, getLabel(R.string.setting_table_name_parking_security, "setting_table_name_parking_security"), getLabel(R.string.setting_table_name_parking_security_hit, "setting_table_name_parking_security_hit"));
        SettingItem timerItem = new SettingItem(207, 2, 0, getLabel(R.string.setting_table_name_qucikvideo_duration, "setting_table_name_qucikvideo_duration"), getLabel(R.string.setting_table_name_qucikvideo_duration_hit, "setting_table_name_qucikvideo_duration_hit"));
        SettingItem frameItem = new SettingItem(211, 2, 0, getString(R.string.setting_table_name_qucikvideo_framerate), getLabel(R.string.setting_table_name_qucikvideo_framerate_hit, "setting_table_name_qucikvideo_framerate_hit"));
        voltageItem = new SettingItem(229, 2, 0, getString(R.string.setting_table_name_voltage), getString(R.string.modify_device_voltage_warnning));
        languageItem = new SettingItem(230, 2, 0, getString(R.string.setting_table_name_language));
        edogRadarItem = new SettingItem(301, 2, 0, getString(R.string.setting_table_name_edog_radar));
        SettingItem formatItem = new SettingItem(213, 2, 0, getString(R.string.setting_table_name_format_type));
        SettingItem formattimerItem = new SettingItem(225, 2, 0, getString(R.string.setting_table_name_format_time_duration));
        SettingItem slowmotionItem = new SettingItem(241, 2, 0, getString(R.string.setting_table_name_slowmotion_play));
        SettingItem screensaverItem = new SettingItem(242, 2, 0, getString(R.string.setting_table_name_screensaver));
        SettingItem hourItem = new SettingItem(243, 2, 0, getString(R.string.setting_table_name_hourclock));
        SettingItem bitItem = new SettingItem(244, 2, 0, getString(R.string.setting_table_name_bitrate));
        SettingItem colorItem = new SettingItem(245, 2, 0, getString(R.string.setting_table_name_video_color));
        SettingItem bsdItem = new SettingItem(246, 2, 0, getString(R.string.setting_table_name_bsdItem));
        SettingItem bsdVoiceModeItem = new SettingItem(247, 2, 0, getString(R.string.setting_table_name_bsdvoice_mode));
        SettingItem hudModeItem = new SettingItem(248, 2, 0, getString(R.string.setting_table_name_hud_mode));
        //设置项
        gpsSignalItem = new SettingItem(8004, 2, 0, getString(R.string.setting_table_gps_signal));
        // Rows from 8000 upward, plus 101 and 102, are actions or information, not device values.
        // updateViews controls them one by one instead of through switchItems or valueItems.
        qrCodeItem = new SettingItem(8003, 2, 0, getString(R.string.setting_table_name_qrcode));
        wifiNameItem = new SettingItem(8000, 2, 0, getString(R.string.setting_table_name_wifi_name));
        wifiPasswordItem = new SettingItem(8001, 2, 0, getString(R.string.setting_table_name_wifi_password), getString(R.string.setting_table_name_modify_wifipwd_detail));
        firmwareVersionItem = new SettingItem(8002, 2, 0, getString(R.string.setting_table_name_firmware_version));
        sdCardFormatItem = new SettingItem(101, 2, 0, getString(R.string.setting_table_name_sdcard_format));
        restoreFactoryItem = new SettingItem(102, 2, 0, getString(R.string.setting_table_name_restore_factory));

        // The first entry must be a group header: initViews reads curGroup.id for each later item
        // and would fail on a null header.
        itemsById.put(9000, videoItem);
        itemsById.put(43, budOneItem);
        itemsById.put(44, budnTwoItem);
        itemsById.put(4, micItem);
        itemsById.put(215, micSensitivityItem);
        itemsById.put(209, speakerVolumeItem);
        itemsById.put(33, speakerItem);
        itemsById.put(34, voiceItem);
        itemsById.put(220, captureResolutionItem);
        itemsById.put(204, sizeItem);
        itemsById.put(201, recordResolutionItem);
        itemsById.put(205, fileDurationItem);
        itemsById.put(208, antiItem1);
        itemsById.put(210, movieExposureItem);
        itemsById.put(14, videoEncodeItem);
        itemsById.put(239, videoFileTypeItem);
        itemsById.put(5, wideDynamicItem);
        itemsById.put(20, antiItem);
        itemsById.put(7, autoItem);
        itemsById.put(36, gpsItem);
        itemsById.put(10, waterItem);
        itemsById.put(430, logoOSDSwitchItem);
        itemsById.put(222, videoOsdItem1);
        itemsById.put(18, speedWaterItem);
        itemsById.put(52, osdGpsItem);
        itemsById.put(13, mirrorAllItem);
        itemsById.put(11, horMirrorItem);
        itemsById.put(40, rearMirrorItem);
        itemsById.put(12, verFlipItem);
        itemsById.put(31, emoTipItem);
        itemsById.put(23, gpsReadyVotieItem);
        itemsById.put(27, snapshotGestureVoiceItem);
        itemsById.put(28, snapshotSensingVoiceItem);
        itemsById.put(29, snapshotPhoneVoiceItem);
        itemsById.put(30, snapshotParkMonitorItem);
        itemsById.put(218, autoPowerItem);
        itemsById.put(45, rearFirstVideoItem);
        itemsById.put(241, slowmotionItem);
        itemsById.put(46, externalStorageItem);
        itemsById.put(50, cycleItem);
        itemsById.put(51, recLedItem);
        itemsById.put(9001, snapshotItem);
        itemsById.put(232, ExposureItem);
        itemsById.put(38, ecsSwitchItem);
        itemsById.put(39, ecasSwitchItem);
        itemsById.put(233, sharpnessItem);
        itemsById.put(234, isoItem);
        itemsById.put(235, osdItemItem);
        itemsById.put(236, temperatureItem);
        itemsById.put(249, snapItem);
        itemsById.put(9002, advanceItem);
        itemsById.put(429, ecmLockSwitchItem);
        itemsById.put(431, lightrecordingSwitchItem);
        itemsById.put(432, delayrecordingSwitchItem);
        itemsById.put(244, bitItem);
        itemsById.put(245, colorItem);
        itemsById.put(219, tvModeItem);
        // The motion check switch goes in one of two places depending on uiStyle. A non-zero style
        // puts it here in the advanced group, and style 0 puts it later in the parking protection
        // group; only one of the two puts runs.
        if (DalterexSDK.appMode.uiStyle != 0) {
            itemsById.put(6, motionCheckItem);
        }
        itemsById.put(214, modeItem);
        itemsById.put(17, powerSaveItem);
        itemsById.put(16, tiltItem);
        itemsById.put(25, ldwsItem);
        itemsById.put(26, fcwsItem);
        itemsById.put(35, adasItem);
        itemsById.put(37, dmsItem);
        itemsById.put(228, adasItem1);
        itemsById.put(202, sensorSensitivityItem);
        itemsById.put(223, gSensitivityItem);
        itemsById.put(224, unitSpeedItem);
        itemsById.put(231, drivingItem);
        itemsById.put(41, headLightItem);
        itemsById.put(216, screenLightItem);
        itemsById.put(217, intoScreenSaverItem);
        itemsById.put(250, ipadItem);
        itemsById.put(15, ntoneAlertItem);
        itemsById.put(21, startupVoiceItem);
        itemsById.put(22, poweroffVoiceItem);
        itemsById.put(42, formatAlertItem);
        itemsById.put(238, timezoneItem);
        itemsById.put(242, screensaverItem);
        itemsById.put(32, edogVotieItem);
        itemsById.put(8003, qrCodeItem);
        itemsById.put(8004, gpsSignalItem);
        itemsById.put(243, hourItem);
        itemsById.put(240, timeformatItem);
        itemsById.put(226, themeItem);
        itemsById.put(48, bsdVoiceItem);
        itemsById.put(49, backcarItem);
        itemsById.put(246, bsdItem);
        itemsById.put(247, bsdVoiceModeItem);
        itemsById.put(248, hudModeItem);
        itemsById.put(230, languageItem);
        itemsById.put(9003, parkingProtectItem);
        // peztio lists the park protect switch before the parking mode row. The other modes use
        // the opposite order. Both keys are new at this point, so the order of the puts decides
        // which row comes first.
        if (DalterexSDK.appMode == AppMode.peztio) {
            itemsById.put(19, parkProtect);
            itemsById.put(221, parkingModeItem);
        }
        else
        {
            itemsById.put(221, parkingModeItem);
            itemsById.put(19, parkProtect);
        }
        itemsById.put(47, vibrationRecordItem);
        itemsById.put(203, parkingItem);
        itemsById.put(9, quickVideoItem);
        itemsById.put(207, timerItem);
        itemsById.put(211, frameItem);
        if (DalterexSDK.appMode.uiStyle == 0) {
            itemsById.put(6, motionCheckItem);
        }
        itemsById.put(237, motionItem);
        itemsById.put(229, voltageItem);
        String model = device.getModel();
        // Removing only the header leaves the rows after it in the map. initViews then has no
        // group break there, so the vibration, parking, quick video and voltage rows join the
        // advanced group's layout instead.
        if (DalterexSDK.appMode == AppMode.peztio && (device.devType == 4 || "A1".equalsIgnoreCase(model)))
        {
            itemsById.remove(9003);
        }

        // The general group comes last, and initViews adds a bottom spacer to the group it opened
        // last.
        itemsById.put(9004, miscItem);
        itemsById.put(8000, wifiNameItem);
        itemsById.put(8001, wifiPasswordItem);
        itemsById.put(301, edogRadarItem);
        itemsById.put(213, formatItem);
        itemsById.put(225, formattimerItem);
        itemsById.put(8002, firmwareVersionItem);
        itemsById.put(101, sdCardFormatItem);
        itemsById.put(102, restoreFactoryItem);

        // Matched by position with the values array built in updateViews; each entry there drives
        // the switch at the same index. Adding, removing or reordering a switch means changing
        // both arrays the same way.
        switchItems = new SettingItem[]{emoTipItem, dmsItem, gpsItem, voiceItem, speakerItem,
                edogVotieItem, tiltItem, antiItem, parkProtect,
                speedWaterItem, powerSaveItem, adasItem, fcwsItem, ldwsItem, snapshotParkMonitorItem, snapshotPhoneVoiceItem,
                snapshotSensingVoiceItem, snapshotGestureVoiceItem, gpsReadyVotieItem, poweroffVoiceItem, startupVoiceItem, ntoneAlertItem, micItem, quickVideoItem,
                waterItem, horMirrorItem, mirrorAllItem, verFlipItem, wideDynamicItem, motionCheckItem, autoItem,
                ecsSwitchItem, ecasSwitchItem, rearMirrorItem, headLightItem,
                formatAlertItem, budOneItem, budnTwoItem, rearFirstVideoItem, externalStorageItem, vibrationRecordItem,
                ecmLockSwitchItem, logoOSDSwitchItem, lightrecordingSwitchItem, delayrecordingSwitchItem, bsdVoiceItem, backcarItem, cycleItem, recLedItem, osdGpsItem};

        // Matched by position with both the values1 and labels1 arrays in updateViews. Indexes
        // must line up, or a row will show another setting's label or visibility.
        valueItems = new SettingItem[]{timerItem, micSensitivityItem, frameItem, sizeItem, captureResolutionItem,
                fileDurationItem, speakerVolumeItem, movieExposureItem, videoEncodeItem, sensorSensitivityItem, parkingItem, antiItem1,
                screenLightItem, intoScreenSaverItem, autoPowerItem, tvModeItem, parkingModeItem, videoOsdItem1,
                gSensitivityItem, unitSpeedItem, themeItem, adasItem1, voltageItem, modeItem, formatItem, formattimerItem,
                ExposureItem, sharpnessItem, isoItem, osdItemItem, temperatureItem, languageItem, timezoneItem, drivingItem, motionItem, videoFileTypeItem, timeformatItem
                , slowmotionItem, screensaverItem, hourItem, bitItem, colorItem, bsdItem, bsdVoiceModeItem, hudModeItem, snapItem, ipadItem };
    }

    /**
     * Builds the whole list on screen. It creates the fixed items, inflates a group layout per
     * header and a ConfigTableView per item, then adds the configurable setting-table rows to
     * their groups. It fills itemsByGroup, groupViews, groupCounts and configViews, which
     * updateViews and refreshLabels rely on later.
     */
    public final void initViews()
    {
        // Must run first: the loop below walks itemsById, which stays empty until initItems fills
        // it.
        initItems();
        titleVersionView = (TextView) findViewById(R.id.tv_title_ver);
        fragmentContainer = (FrameLayout) findViewById(R.id.setting_fragment_container);
        scrollView = (ScrollView) findViewById(R.id.setting_scroll_view);
        itemContainer = (LinearLayout) findViewById(R.id.setting_item_container);
        LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams tableParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int textHeight = ScreenUtil.dpToPx(this, 40.0F);
        int textPaddingLeft = ScreenUtil.dpToPx(this, 12.0F);
        int textPadding_Bottom = ScreenUtil.dpToPx(this, 5.0F);
        Drawable drawForward = getDrawable(R.drawable.common_btn_next);
        SettingItem curGroup = null;
        LinearLayout groupLayout = null;
        // curGroup and groupLayout always hold the last header seen, so each item row goes under
        // the header that came before it in itemsById.
        for (SettingItem item : itemsById.values()) {
            int itemType = item.itemType;
            // A header row gets a fresh ConfigTableGroup holding a bottom-aligned title TextView
            // of at least 40dp. Its group layout is kept on the item so updateViews can hide the
            // whole group.
            if (itemType == 1) {
                groupLayout = new ConfigTableGroup(this);
                itemContainer.addView(groupLayout, tv_params);
                groupViews.put(item.id, (ConfigTableGroup) groupLayout);
                TextView textView = new TextView(this);
                textView.setText(item.title);
                textView.setTextColor(getColor(R.color.color_font_normal_hit));
                textView.setBackgroundColor(getColor(R.color.color_table_head_bg));
                textView.setPadding(textPaddingLeft, 0, 0, textPadding_Bottom);
                textView.setGravity(Gravity.BOTTOM);
                textView.setMinimumHeight(textHeight);
                groupLayout.addView(textView, tableParams);
                item.groupView = groupLayout;
                curGroup = item;
                continue;
            }
            // Each item row is also listed under its header id in itemsByGroup. updateViews reads
            // that list to decide whether a group has any visible row left.
            if (itemType == 2) {
                List<SettingItem> items = itemsByGroup.get(curGroup.id);
                if (items == null) {
                    items = new ArrayList<>();
                    itemsByGroup.put(curGroup.id, items);
                }
                items.add(item);
                ConfigTableView itemView = new ConfigTableView(this);
                itemView.setName(item.title);
                itemView.setHint(item.hint);
                itemView.setBackgroundResource(R.drawable.row_selector_bg_radius0);
                // The style sets the row's look, and the branches below give each style its own
                // click wiring. Style 4 rows get a fixed 56dp height and seek bar icons but no
                // listener here; rows of other styles get no listener at all.
                itemView.setType(item.style);
                LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                if (item.style == 0) {
                    itemView.setOnClickListener(itemClickListener);
                    itemView.setNextIcon(drawForward);
                } else if (item.style == 1) {
                    itemView.setOnClickListener(switchClickListener);
                }
                else if (item.style == 4)
                {
                    dParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(this, 56.0F));
                    itemView.setSeekBarLeftIcon(item.seekBarLeftIcon);
                    itemView.setSeekBarRightIcon(item.seekBarRightIcon);
                }
                item.tableView = itemView;
                // The Integer tag tells the shared listeners that this is a fixed row;
                // setting-table rows get a String tag instead.
                itemView.setTag(Integer.valueOf(item.id));
                groupLayout.addView(itemView, dParams);
            }
        }
        // Adds rows for the shared setting table. Entries that are not configurable are skipped.
        // Names and hints come from string resources when a resource id other than -1 is given,
        // otherwise from the raw text.
        SettingsGroup settingTable = DalterexSDK.settingTable;
        if (settingTable != null) {
            Map<String, app.device.cam.SettingItem> settingItems = settingTable.items;
            if (settingItems != null) {
                for (Map.Entry<String, app.device.cam.SettingItem> stringSettingItemEntry : settingItems.entrySet()) {
                    app.device.cam.SettingItem settingItem = stringSettingItemEntry.getValue();
                    if (!settingItem.isConfigurable()) continue;
                    ConfigTableView configTableView = new ConfigTableView(this);
                    configTableView.setName(settingItem.nameResId != -1 ? getString(settingItem.nameResId) : settingItem.name);
                    configTableView.setHint(settingItem.descriptionResId != -1 ? getString(settingItem.descriptionResId) : settingItem.description);
                    configTableView.setBackgroundResource(R.drawable.row_selector_bg_radius0);
                    // resolveType picks the row kind: 0 select, 5 text input, 6 AI page, 1 switch,
                    // 4 seek bar. Each branch wires the matching listener.
                    int type = settingItem.resolveType();
                    configTableView.setType(type);
                    LinearLayout.LayoutParams dParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (type == 0) {
                        configTableView.setOnClickListener(itemClickListener);
                        configTableView.setNextIcon(drawForward);
                        // Shows the current choice as the label at selectedIndex, localized for
                        // the device type.
                        configTableView.setText(LabelUtils.localize(settingItem.onOffLabels[settingItem.selectedIndex], deviceType));
                    } else if (type == 5) {
                        configTableView.setOnClickListener(stringClickListener);
                        configTableView.setNextIcon(drawForward);
                        configTableView.setText(settingItem.hint);
                    } else if (type == 6) {
                        configTableView.setOnClickListener(aiClickListener);
                        configTableView.setNextIcon(drawForward);
                    } else if (type == 1) {
                        configTableView.setChecked(settingItem.selectedIndex == 1);
                        configTableView.setOnClickListener(switchClickListener);
                    } else if (type == 4) {
                        // Setting-table seek bars are 84dp high. Each option is seekStep progress
                        // units wide, so the label index is progress divided by seekStep.
                        dParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(this, 84.0F));
                        configTableView.setSeekBarLeftIcon(settingItem.maxValue);
                        configTableView.setSeekBarRightIcon(settingItem.minValue);
                        configTableView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                                // Example with seekStep 10: progress 37 shows label 3. Progress
                                // never exceeds the max set below, so the index stays within
                                // valueOptions.
                                configTableView.setText(settingItem.onOffLabels[progress / seekStep]);
                            }

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {
                                // Sends the index under the finger when the drag ends, then snaps
                                // the bar to that option. Example: progress 37 sends 3 and resets
                                // the bar to 30.
                                applySwitch(configTableView, settingItem.itemId, seekBar.getProgress() / seekStep);
                                seekBar.setProgress(seekBar.getProgress() / seekStep * seekStep);
                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {
                            }
                        });
                        // Example: 5 options give a max of 40, and selectedIndex 2 starts the bar
                        // at 20.
                        int max = (settingItem.valueOptions.length - 1) * seekStep;
                        configTableView.seekBar.setMax(max);
                        configTableView.seekBar.setProgress(settingItem.selectedIndex * seekStep);
                    }
                    configTableView.setTag(settingItem.itemId);
                    configViews.add(configTableView);
                    // groupViews.get returns null when groupId names no header; the row could not
                    // be added then.
                    groupViews.get(settingItem.groupId).addView(configTableView, dParams);
                    // Keeps a running count per group. Example: a third table row in group 9002
                    // raises its count from 2 to 3.
                    int curCount = groupCounts.get(Integer.valueOf(settingItem.groupId)) == null ? 0 : groupCounts.get(Integer.valueOf(settingItem.groupId)).intValue();
                    groupCounts.put(settingItem.groupId, curCount + 1);
                }
            }
        }
        // Appends a 20dp spacer to the last group layout created, which is the general group with
        // the ids used here.
        groupLayout.addView(new View(this), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(this, 20.0F)));
    }

    /**
     * Gives the parking mode index for updateViews, where -1 hides the row. For papago or gocam
     * devices with devApiType 3 and powerSupplyMode 0, it reports 0 so the row shows the first
     * label whatever the stored mode.
     */
    public final int getParkMode(){
        if (paramInfo.parkMode == -1) {
            return -1;
        }
        if ((DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam)
                && device.devApiType == 3 && paramInfo.powerSupplyMode == 0){
            return 0;
        }
        return paramInfo.parkMode;
    }

    /**
     * Decides whether the parking sensor row shows. -1 hides it. For papago or gocam, devApiType 2
     * hides it while park protect is off. devApiType 3 with a known model shows it only when
     * powerSupplyMode and parkMode are both 1. Every other case passes the stored value through.
     */
    public final int getParkingSensorValue(){
        if (paramInfo.parkingSensor == -1) {
            return -1;
        }
        if (DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam){
            if (device.devApiType == 2){
                if (paramInfo.parkProtect == 0){
                    return -1;
                }
            } else if (device.devApiType == 3 && !StringUtils.isEmpty(device.getModel())) {
                if (paramInfo.powerSupplyMode == 1 && paramInfo.parkMode == 1) {
                    return paramInfo.parkingSensor;
                }
                return -1;
            }
        }
        return paramInfo.parkingSensor;
    }

    /**
     * The rear mirror switch only applies with more than one camera; with one camera or none it
     * returns -1, which hides the row.
     */
    public final int getRearMirrorValue(){
        if (paramInfo.rearMirror == -1) {
            return -1;
        }
        if (device.params.getCamCount(device) > 1) {
            return paramInfo.rearMirror;
        }
        return -1;
    }

    /**
     * Value for the timelapse duration row. For papago or gocam with a known model, it may also
     * rename the parking mode row first. It hides the duration when there is no power supply mode,
     * when parkMode is 0, or when parkMode is 1 and there are at least four park mode options.
     */
    public final int getTimelapseDurationValue(){
        if ((DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam) && !StringUtils.isEmpty(device.getModel())){
            String model = device.getModel();
            // && binds tighter than ||, so the firmware version check only limits F666; the other
            // four models rename the row on any version. Renaming needs parkingModeItem.tableView,
            // so this must run after initViews.
            if (model.equalsIgnoreCase("P100PRO") || model.equalsIgnoreCase("S100pro") || model.equalsIgnoreCase("S60") ||
                    model.equalsIgnoreCase("P200pro") || model.equalsIgnoreCase("F666") && TextHelper.compareVersion(device.version, "F666_V1.00.18") >= 0){
                parkingModeItem.tableView.setName(getString(R.string.setting_table_name_parking_rec_mode));
            }
            if (paramInfo.powerSupplyMode == 0){
                return -1;
            } else if (paramInfo.parkMode == 0){
                return -1;
            } else if (paramInfo.parkModeOptions != null && paramInfo.parkModeOptions.length >= 4
                    && paramInfo.parkMode == 1){
                return -1;
            }
        }
        return paramInfo.timelapseRecDuration;
    }

    /**
     * devType 6 always hides the video OSD switch; other devices use the stored value.
     */
    public final int getVideoOsdValue(){
        if (device.devType == 6) {
            return -1;
        }
        return paramInfo.videoOsd;
    }

    /**
     * Relabels the select-type setting-table rows after a change elsewhere may have moved their
     * selectedIndex. Switch, seek bar and text rows keep their current state. The string tag set
     * in initViews is the key into the table.
     */
    public final void refreshLabels() {
        if (DalterexSDK.settingTable != null && !configViews.isEmpty()) {
            Map<String, app.device.cam.SettingItem> settingItems = DalterexSDK.settingTable.items;
            if (settingItems != null) {
                for (ConfigTableView view : configViews) {
                    if (view.type == 0) {
                        app.device.cam.SettingItem item = settingItems.get(view.getTag());
                        view.setText(LabelUtils.localize(item.onOffLabels[item.selectedIndex], deviceType));
                    }
                }
            }
        }
    }

    /**
     * Pushes the current device parameters into every row: visibility, checked state, label and
     * disabled state. It runs after each load, write, format and fragment close, so it must cope
     * with any mix of missing values (-1), disabled values (255) and null label arrays.
     */
    public final void updateViews() {
        // Picks up the device's current parameter object. Every other method that reads paramInfo
        // depends on this line having run at least once.
        paramInfo = device.params;
        Logger.debug(TAG, "updateViews mInfo");
        // 录像质量
        ConfigTableView tableView = recordResolutionItem.tableView;
        if (tableView != null && paramInfo.videoGraphicQC != null) {
            if (paramInfo.videoGraphicQCOptions == null || paramInfo.videoGraphicQCOptions.isEmpty()) {
                tableView.setVisibility(View.GONE);
            } else {
                String[] labels = paramInfo.videoGraphicQCLabels;
                // A negative stored index is treated as 0 before the search. The loop then turns
                // the device index into a position in the option list, the same way the 201 click
                // case does.
                int curIndex = paramInfo.videoGraphicQC.index < 0 ? 0 : paramInfo.videoGraphicQC.index;
                int i = 0;
                for (DeviceParamInfo.RecordResolutionInfo iterator : paramInfo.videoGraphicQCOptions) {
                    if (iterator.index == curIndex) {
                        curIndex = i;
                        break;
                    }
                    i++;
                }
                // When no option matches, curIndex stays the raw device index and may exceed the
                // labels. Example: 3 labels with curIndex 7 shows labels[2], the last one.
                tableView.setText(curIndex >= labels.length ? labels[labels.length - 1] : labels[curIndex]);
                tableView.setVisibility(View.VISIBLE);
            }
        } else if (tableView != null) {
            tableView.setVisibility(View.GONE);
        }
        Integer[] values = new Integer[]{paramInfo.emotionTip, paramInfo.dmsSwitch, paramInfo.gpsSyncTime,
                paramInfo.voiceCtrlSwitch, paramInfo.voiceSpeakerSwitch, paramInfo.edogSwitch,
                paramInfo.tiltSnapshootSwitch, paramInfo.antiProtect, paramInfo.parkProtect, paramInfo.osdSpeed,
                paramInfo.powerSaveSwitch, paramInfo.adasSwitch, paramInfo.fcwsSwitch,
                paramInfo.ldwsSwitch, paramInfo.snapshotVoiceMonitorSwitch, paramInfo.snapshotVoicePhoneSwitch,
                paramInfo.snapshotVoiceGsensorSwitch, paramInfo.snapshotVoiceGestureSwitch,
                paramInfo.gpsReadyVoiceSwitch, paramInfo.powerOffVoiceSwitch, paramInfo.startupVoiceSwitch,
                paramInfo.toneSwitch, paramInfo.voiceMicrophone, paramInfo.timelapseRecMode, getVideoOsdValue(),
                paramInfo.horizontalMirrorMode, paramInfo.allMirrorMode, paramInfo.verticalMirrorMode,
                paramInfo.wdrSwitch, paramInfo.motionCheck, paramInfo.autoRecord,
                paramInfo.captureSequenceSwitch, paramInfo.captureAntiShakingSwitch, getRearMirrorValue(),
                paramInfo.headLightAlert, paramInfo.formatAlert, paramInfo.phoneSyncDateSwitch,
                paramInfo.speedSnapshotSwitch, paramInfo.rearFirstPreviewSwitch,
                paramInfo.externalRecSwitch, paramInfo.vibrationRecSwitch, paramInfo.emrRecLockSwitch, paramInfo.logoOSDSwitch,
                paramInfo.preRecSwitch, paramInfo.delayRecSwitch, paramInfo.bsdVoiceSwitch, paramInfo.backCarSignalSwitch,
                paramInfo.cycleRecSwitch, paramInfo.statusLedSwitch, paramInfo.osdGps};
        // -1 hides an item, 255 shows it disabled
        for (int i = 0; i < switchItems.length; i++) {
            if (switchItems[i].tableView != null) {
                // A value of 1 checks the switch, and any other value leaves it unchecked. A null
                // entry would fail when unboxed in this comparison.
                switchItems[i].tableView.setChecked(values[i] == 1);
                switchItems[i].tableView.setVisibility(values[i] == -1 ? View.GONE : View.VISIBLE);
                if (values[i] == 255) {
                    switchItems[i].tableView.setTableViewDisable(true, switchItems[i].tableView.type);
                } else {
                    switchItems[i].tableView.setTableViewDisable(false, switchItems[i].tableView.type);
                }
            }
        }
        // Overrides the visibility set in the loop above: without WDR support the wide dynamic row
        // is hidden whatever its value.
        wideDynamicItem.tableView.setVisibility(deviceFeatures.isWdrSupported() ? View.VISIBLE : View.GONE);

        Integer[] values1 = new Integer[]{
                getTimelapseDurationValue(), paramInfo.micSensitivity, paramInfo.timelapseRecFrameRate, paramInfo.captureQuality, paramInfo.captureResolution, paramInfo.recordFileDuration,
                paramInfo.voiceSpeaker, paramInfo.movieExposure,
                paramInfo.videoEncode, paramInfo.gSensor, getParkingSensorValue(),
                paramInfo.antiFlicker, paramInfo.screenLight, paramInfo.autoScreenSaverDuration,
                paramInfo.autoPowerOffDuration, paramInfo.displayMode, getParkMode(),
                paramInfo.videoOsdItem, paramInfo.gestureSensor, paramInfo.speedUnit, paramInfo.theme,
                paramInfo.adasItem, paramInfo.voltageIndex, paramInfo.devWorkMode, paramInfo.formateType, paramInfo.formateTimeDuration,
                paramInfo.captureExposure, paramInfo.captureSharpness, paramInfo.captureISO, paramInfo.captureOSDItem,
                paramInfo.captureWhiteBalance, paramInfo.language,
                paramInfo.timeZone, paramInfo.drivingFatigueDuration,
                paramInfo.motionDetect, paramInfo.videoFileFormat, paramInfo.timeFormat, paramInfo.slowMotionPlay,
                paramInfo.screenSaverMode, paramInfo.hourClock, paramInfo.bitRate, paramInfo.videoColor, paramInfo.bsd,
                paramInfo.bsdVoiceMode, paramInfo.hudMode, paramInfo.captureDelay, paramInfo.autoScreenSaverSecDuration
        };
        String[][] labels1 = new String[][]{paramInfo.timelapseRecDurationLabels, paramInfo.micSensitivityLabels, paramInfo.timelapseRecFrameRateLabels, paramInfo.captureQualityLabels, paramInfo.captureResolutionLabels,
                paramInfo.recordFileDurationLabels,
                paramInfo.voiceSpeakerLabels, paramInfo.movieExposureLabels,
                paramInfo.videoEncodeLabels, paramInfo.gSensorLabels,
                paramInfo.parkingSensorLabels, paramInfo.antiFlickerLabels,
                paramInfo.screenLightLabels, paramInfo.autoScreenSaverDurationLabels,
                paramInfo.autoPowerOffDurationLabels, paramInfo.displayModeLabels,
                paramInfo.parkModeLabels, paramInfo.videoOsdItemLabels,
                paramInfo.gestureSensorLabels, paramInfo.speedUnitLabels,
                paramInfo.themeLabels, paramInfo.adasItemLabels, paramInfo.voltageLabels, paramInfo.devWorkModeLabels, paramInfo.formateTypeLabels, paramInfo.formateTimeDurationLabels,
                paramInfo.captureExposureLabels, paramInfo.captureSharpnessLabels, paramInfo.captureISOLabels, paramInfo.captureOSDItemLabels,
                paramInfo.captureWhiteBalanceLabels,
                paramInfo.languageLabels, paramInfo.timeZoneLabels, paramInfo.drivingFatigueDurationLabels, paramInfo.motionDetectLabels,
                paramInfo.videoFileFormatLabels, paramInfo.timeFormatLabels, paramInfo.slowMotionPlayLabels,
                paramInfo.screenSaverModeLabels, paramInfo.hourClockLabels, paramInfo.bitRateLabels, paramInfo.videoColorLabels, paramInfo.bsdLabels,
                paramInfo.bsdVoiceModeLabels, paramInfo.hudModeLabels, paramInfo.captureDelayLabels, paramInfo.autoScreenSaverSecDurationLabels
        };
        for (int i = 0; i < labels1.length; i++) {
            if (valueItems[i].tableView != null) {
                // A row is hidden when its value is -1 or it has no labels. A value of 255
                // disables the row and leaves its old text.
                if (values1[i] == -1 || labels1[i] == null || labels1[i].length == 0) {
                    valueItems[i].tableView.setVisibility(View.GONE);
                } else {
                    valueItems[i].tableView.setVisibility(View.VISIBLE);
                    String[] labels = labels1[i];
                    int value = values1[i];
                    if (value == 255) {
                        valueItems[i].tableView.setTableViewDisable(true, valueItems[i].tableView.type);
                    } else {
                        valueItems[i].tableView.setTableViewDisable(false, valueItems[i].tableView.type);
                        // Clamps the value into the label range before the lookup. Example: value
                        // 9 with 4 labels shows labels[3], and a value of -5 shows labels[0].
                        value = value >= labels.length ? labels.length - 1 : value;
                        value = value < 0 ? 0 : value;
                        valueItems[i].tableView.setText(LabelUtils.localize(labels[value], deviceType));
                    }
                }
            }
        }

        if (micSensitivityItem.tableView != null) {
            // The mic sensitivity row is greyed out while the microphone switch is off, as well as
            // when its own value is 255. The two rows below follow the same rule with work mode
            // conditions.
            micSensitivityItem.tableView.setTableViewDisable(paramInfo.voiceMicrophone == 0 || paramInfo.micSensitivity == 255, micSensitivityItem.tableView.type);
        }
        if (sensorSensitivityItem.tableView != null) {
            sensorSensitivityItem.tableView.setTableViewDisable((paramInfo.tiltSnapshootSwitch == 0 && paramInfo.devWorkMode == DeviceParamInfo.MOTO_WORK_MODE)
                    || paramInfo.gSensor == 255, sensorSensitivityItem.tableView.type);
        }
        if (powerSaveItem.tableView != null) {
            powerSaveItem.tableView.setTableViewDisable(paramInfo.devWorkMode == DeviceParamInfo.CAR_WORK_MODE
                    || paramInfo.powerSaveSwitch == 255, powerSaveItem.tableView.type);
        }

        // The stored language value is used directly as an index into languageLabels when it lies
        // within that array.
        if (languageItem.tableView != null && languageItem.tableView.getVisibility() == View.VISIBLE
                && paramInfo.language >= 0 && paramInfo.language < paramInfo.languageLabels.length) {
            languageItem.tableView.setText(paramInfo.languageLabels[paramInfo.language]);
        }

        // Shows the reading with a "V" suffix, for example 12.6 becomes "12.6V". A zero reading
        // would give an empty text, but isVoltageValid already requires a non-zero voltage.
        if (voltageItem.tableView != null && isVoltageValid(paramInfo)) {
            voltageItem.tableView.setText((paramInfo.voltage == 0f ? "" : paramInfo.voltage + "V"));
            voltageItem.tableView.setVisibility(View.VISIBLE);
        }
        // papago and gocam never show the quick video switch, and hide both mirror switches when
        // the device reports fewer than two cameras. This runs after the switch loop and overrides
        // it.
        if (DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam) {
            if (quickVideoItem.tableView != null) {
                quickVideoItem.tableView.setVisibility(View.GONE);
            }
            if (device.params.getCamCount(device) < 2) {
                horMirrorItem.tableView.setVisibility(View.GONE);
                verFlipItem.tableView.setVisibility(View.GONE);
            }
        }

        // hide groups that have no visible item and no setting-table item
        for (int itemId : itemsByGroup.keySet()) {
            // groupCounts uses the same header ids as keys. A null count means no setting-table
            // row was added to this group.
            Integer groupItemVisibleCount = groupCounts.get(itemId);
            boolean isEmpty = true;
            for (SettingItem item : itemsByGroup.get(itemId)) {
                // Every item in itemsByGroup got a tableView in initViews, so this call does not
                // see null. A group that is hidden here is not shown again by a later call.
                if (item.tableView.getVisibility() == View.VISIBLE) {
                    isEmpty = false;
                    break;
                }
            }
            if (isEmpty && groupItemVisibleCount == null) {
                SettingItem groupItem = itemsById.get(itemId);
                groupItem.groupView.setVisibility(View.GONE);
            }
        }
        if (wifiNameItem.tableView != null) {
            // Shows at most 25 characters of the SSID. For the four app modes below the row is set
            // display-only.
            wifiNameItem.tableView.setText(TextHelper.truncate(device.ssid, 25));
            wifiNameItem.tableView.setVisibility(deviceFeatures.isWdrEnabled() ? View.VISIBLE : View.GONE);
            if (DalterexSDK.appMode == AppMode.honourrobot || DalterexSDK.appMode == AppMode.pasens ||
                    DalterexSDK.appMode == AppMode.carpotato || DalterexSDK.appMode == AppMode.luzhitong){
                wifiNameItem.tableView.setTableViewOnlyShow(true);
            }
        }
        if (wifiPasswordItem.tableView != null) {
            wifiPasswordItem.tableView.setVisibility(deviceFeatures.isGpsEnabled() ? View.VISIBLE : View.GONE);
        }
        if (edogRadarItem.tableView != null) {
            edogRadarItem.tableView.setVisibility(deviceFeatures.isTimelapseEnabled() ? View.VISIBLE : View.GONE);
        }
        // The QR code row needs both ICCID and IMEI, and the GPS signal row needs signal data;
        // onDeviceMsgReceive can show the GPS row later when data arrives.
        boolean isVisible1 = !StringUtils.isEmpty(device.params.iccid) && !StringUtils.isEmpty(device.params.imei);
        qrCodeItem.tableView.setVisibility(isVisible1 ? View.VISIBLE : View.GONE);
        boolean isVisible2 = device.status.gpsSignalArray != null;
        gpsSignalItem.tableView.setVisibility(isVisible2 ? View.VISIBLE : View.GONE);

        if (sdCardFormatItem.tableView != null) {
            sdCardFormatItem.tableView.setVisibility(deviceFeatures.isAudioEnabled() ? View.VISIBLE : View.GONE);
            // Keeps at most two decimal places for the capacity figures below, for example 59.6046
            // becomes 59.6 in an English locale.
            NumberFormat format = NumberFormat.getInstance();
            format.setMaximumFractionDigits(2);
            // With more than one storage, each card gets its own line as name:free/total. Example:
            // 32212254720 free bytes and 64424509440 total bytes give 30GB/60GB. Cards whose
            // status is not 0 show the exception label.
            if (paramInfo.hasMultiStorage()) {
                List<DeviceSdCard> sdCards = device.params.storageList;
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < sdCards.size(); i++) {
                    DeviceSdCard sdCard = sdCards.get(i);
                    if (i > 0)
                        builder.append("\n");
                    builder.append(sdCard.name);
                    builder.append(":");
                    String str = "";
                    if (sdCard.getStatus(device) == 0) {
                        // Bytes divided by 1024 three times gives GB.
                        double tc = sdCard.sdCapacity * 1.0 / 1024.0 / 1024.0 / 1024.0;
                        double useC = sdCard.sdFree * 1.0 / 1024.0 / 1024.0 / 1024.0;
                        if (tc > 0 && useC > 0) {
                            str = format.format(useC) + "GB/" + format.format(tc) + "GB";
                        } else if (tc <= 0) {
                            str = useC + "GB/--";
                        } else if (useC <= 0) {
                            str = "--/" + tc + "GB";
                        }
                    } else if (sdCard.getStatus(device) == 12) {
                        str = getString(R.string.comm_lable_sdcard_exp_simple);
                    } else {
                        str = getString(R.string.comm_lable_sdcard_exp_simple);
                    }
                    builder.append(str);
                }
                sdCardFormatItem.tableView.setText(builder.toString());
            } else if (!device.status.isStorageCanWork()) {
                if (device.status.isTFExpNeedFormat()) {
                    sdCardFormatItem.tableView.setText(getString(R.string.comm_lable_sdcard_exp_simple));
                } else {
                    sdCardFormatItem.tableView.setText(getString(R.string.comm_lable_sdcard_exp_simple));
                }
            } else {
                // Single storage uses the device's capacity and the parameters' free space. Both
                // zero leave the text empty; if only one is known, the other is shown as --.
                double tc = device.sdCapacity * 1.0 / 1024.0 / 1024.0 / 1024.0;
                double useC = paramInfo.sdFree * 1.0 / 1024.0 / 1024.0 / 1024.0;
                if (tc == 0 && useC == 0) {
                    sdCardFormatItem.tableView.setText("");
                } else {
                    String content = String.format(getString(R.string.comm_lable_sdcard_space_all), "--", "--");
                    if (tc > 0 && useC > 0) {
                        content = String.format(getString(R.string.comm_lable_sdcard_space_all), format.format(useC) + "GB", format.format(tc) + "GB");
                    } else if (tc <= 0) {
                        content = String.format(getString(R.string.comm_lable_sdcard_space_all), format.format(useC) + "GB", "--");
                    } else if (useC <= 0) {
                        content = String.format(getString(R.string.comm_lable_sdcard_space_all), "--", format.format(tc) + "GB");
                    }
                    sdCardFormatItem.tableView.setText(content);
                }
            }
        }

        if (firmwareVersionItem.tableView != null) {
            firmwareVersionItem.tableView.setVisibility((deviceFeatures.isPhotoEnabled() && !StringUtils.isEmpty(device.version)) ? View.VISIBLE : View.GONE);
            firmwareVersionItem.tableView.setTableViewOnlyShow(true);
            if (!StringUtils.isEmpty(device.version)){
                // Versions of up to 25 characters go in the value text; longer ones go in the hint
                // line.
                if (device.version.length() <= 25) {
                    firmwareVersionItem.tableView.setText(device.version);
                } else {
                    firmwareVersionItem.tableView.setHint(device.version);
                }
            }
        }

        if (restoreFactoryItem.tableView != null) {
            restoreFactoryItem.tableView.setVisibility(deviceFeatures.isMotionEnabled() ? View.VISIBLE : View.GONE);
        }

        // The default max of 100 applies when the device has no speaker options. The exposure bar
        // below also falls back to this value, which is the speaker's computed max when speaker
        // options exist.
        int max = 100;
        if (speakerVolumeItem.tableView != null) {
            if (paramInfo.voiceSpeakerOptions != null) {
                // Same scale as the seek bars built in bindSeekBars. Example: 6 volume options
                // give a max of 50, and volume 3 sets progress 30.
                max = (paramInfo.voiceSpeakerOptions.length - 1) * seekStep;
            }
            speakerVolumeItem.tableView.seekBar.setMax(max);
            speakerVolumeItem.tableView.seekBar.setProgress(paramInfo.voiceSpeaker * seekStep);
        }

        if (movieExposureItem.tableView != null) {
            int exposureMax = paramInfo.movieExposureOptions != null ? (paramInfo.movieExposureOptions.length - 1) * seekStep : max;
            movieExposureItem.tableView.seekBar.setMax(exposureMax);
            movieExposureItem.tableView.seekBar.setProgress(paramInfo.movieExposure * seekStep);
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same path as the toolbar back button so an open fragment can consume the press
        // first.
        goBack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        // The second argument is true when the status_bar_black string resource is not empty.
        initStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));

        cameraService = DalterexSDK.getModule(CameraService.class);
        device = cameraService.curConnectedDevice;
        if (device != null) {
            deviceType = device.devType;
            // deviceFeatures comes from the camera registry's adapter for this device. updateViews
            // uses it to decide several row visibilities.
            deviceFeatures = AppBootstrap.getInstance().cameraRegistry.getDeviceAdapter(device);
        }
        cmdSender = cameraService.cmdSender;
        if (device != null && device.isConnected()) {
            initViews();
            loadSettings();
            bindSeekBars();
            handleIntentExtras();
            EventBus.getDefault().register(this);
            return;
        }
        Logger.debug(TAG, "device is null or device is disconnected");
        finish();
    }

    @Override
    public void onDestroy() {
        // Leaves the event bus before teardown so no more device messages arrive at a destroyed
        // screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        switch (msg.msgId) {
            case CameraEBusMsg.DEVICE_DISCONNECTED:
                finish();
                break;
            case CameraEBusMsg.DEVICE_NEED_RESTART_PREVIEW_BY_REC_CHANGED: {
                if (deviceType != 1 || System.currentTimeMillis() - lastSyncTime <= 80000L
                        || isActivityDestroyed()) {
                    break;
                }
                device.recordInfo.uiHistoryStatus = 1;
                returnToPreview();
                break;
            }
            case CameraEBusMsg.GPS_SIGNAL_DATA_CHANGE: {
                // Only reveals the GPS row if it is hidden now. Once visible, this handler leaves
                // it as it is even if the signal data later disappears.
                if (isActive && gpsSignalItem.tableView.getVisibility() != View.VISIBLE) {
                    gpsSignalItem.tableView.setVisibility(device.status.gpsSignalArray == null
                            ? View.GONE : View.VISIBLE);
                }
                break;
            }
        }
    }

    @Override
    public void onPause() {
        // For devType 2 devices, leaving the screen by any path other than returnToPreview sends
        // intoSettingUi(false) on a named thread, because it must not block the main thread.
        super.onPause();
        isResumed = false;
        if (!isExiting && device.devType == 2) {
            new NamedThread("out_setting_ui") {
                @Override
                public void vrun() {
                    //退出设置页
                    cameraService.deviceRouter.intoSettingUi(device, false);
                }
            }.start();
        }
    }

    @Override
    public void onResume() {
        // For devType 2 devices, coming back after a pause sends intoSettingUi(true) again,
        // undoing the call made in onPause.
        super.onResume();
        // onCreate registered already; the bus refuses a second registration
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        if (!isResumed && device.devType == 2) {
            new NamedThread("into_setting_ui") {
                @Override
                public void vrun() {
                    //进入设置页
                    cameraService.deviceRouter.intoSettingUi(device, true);
                }
            }.start();
        }
    }

    public void goBack() {
        handleBack(false);
    }

    /**
     * Leaves the settings screen. It sets isExiting, shows a wait dialog, sends
     * intoSettingUi(false) and backToPreviewUI off the main thread, then finishes. The error code
     * is returned but not used; the screen closes either way.
     */
    public final void returnToPreview() {
        isExiting = true;
        (waitingDialog = WaitingDialog.showWaiting(this, getString(R.string.comm_wait_simple), Boolean.valueOf(true))).showWithTimeout(this, 5);
        new BackgroundTask<Object, Integer>() {
            @Override
            public Integer doInBackground(Object o) {
                //退出设置页
                int errCode = cameraService.deviceRouter.intoSettingUi(device, false).code;
                cameraService.backToPreviewUI();
                return errCode;
            }

            @Override
            public void onPostExecute(Integer errCode) {
                // The dialog is dismissed before the destroyed check so it is not left on screen
                // if the activity has already gone.
                waitingDialog.dismiss();
                if (isActivityDestroyed())
                    return;
                finish();
            }
        }.execute();
    }

    /**
     * Asks the device to restore factory settings. On success it waits 5000 ms off the main
     * thread, then either reloads the settings or disconnects, depending on devApiType and
     * needRebootWifi. Code 4120 also disconnects, and any other failure only shows a toast.
     */
    public final void restoreFactory() {
        WaitingDialog dialog = WaitingDialog.showWaiting(this, getString(R.string.comm_loading_simple), Boolean.valueOf(true));
        dialog.initSize(this);
        new BackgroundTask<Object, Integer>() {
            @Override
            public Integer doInBackground(Object o) {
                int errCode = cameraService.deviceRouter.restoreFactorySettings(device).code;
                if (errCode == 0)
                    ThreadUtil.sleep(5000L);
                return errCode;
            }

            @Override
            public void onPostExecute(Integer errCode) {
                dialog.dismiss();
                if (isActivityDestroyed())
                    return;
                showToast(errCode != 0 ? R.string.reset_system_cfg_failed : R.string.reset_system_cfg_success);
                if (isActivityDestroyed())
                    return;
                showToast(errCode != 0 ? R.string.reset_system_cfg_failed : R.string.reset_system_cfg_success);
                if (errCode == 0) {
                    showToast(R.string.reset_system_cfg_success);
                    // Devices with devApiType 4, 2, 9 or 10, or those that need a Wi-Fi reboot,
                    // are disconnected instead of reloaded.
                    if (device.devApiType != 4 && device.devApiType != 2 && device.devApiType != 9
                            && device.devApiType != 10 && !device.params.needRebootWifi) {
                        new LoadSettingsTask(CameraSettingActivity.this).execute();
                    } else {
                        cameraService.deviceDisconnect(device);
                    }
                } else if (errCode == 4120) {
                    cameraService.deviceDisconnect(device);
                } else {
                    showToast(R.string.reset_system_cfg_failed);
                }
            }
        }.execute();
    }

    /**
     * Each extra simulates a tap on its row, so the same listener runs as for a user tap. It must
     * run after bindSeekBars so the listeners are already final.
     */
    public final void handleIntentExtras() {
        if (getIntent().getBooleanExtra(KEY_MODIFY_PASSWORD, false)) {
            wifiPasswordItem.tableView.performClick();
        }
        if (getIntent().getBooleanExtra(KEY_DEVICE_STORAGE, false)) {
            sdCardFormatItem.tableView.performClick();
        }
    }

    /**
     * Records the load time, refreshes labels from the setting router and draws the rows at once
     * from cached parameters. LoadSettingsTask then fetches fresh values and draws again when it
     * finishes.
     */
    public final void loadSettings() {
        lastSyncTime = System.currentTimeMillis();
        cameraService.deviceRouter.settingRouter.updateLabels(device);
        updateViews();
        new LoadSettingsTask(this).execute();
    }

    /**
     * Turns the speaker volume and movie exposure rows into 84dp seek bars when the device gives
     * suitable options; otherwise the rows stay as select rows. It reads paramInfo, so it must run
     * after updateViews has set it.
     */
    public final void bindSeekBars() {
        int seekBarHeight = ScreenUtil.dpToPx(this, 84.0F);
        if (speakerVolumeItem.tableView != null) {
            // A seek bar needs more than two volume options whose first entry is numeric. Example:
            // options of "0" to "5" qualify; "off", "low", "high" do not.
            if (device == null || paramInfo.voiceSpeakerOptions == null || paramInfo.voiceSpeakerOptions.length <= 2
                    || !StringUtils.isNumeric(paramInfo.voiceSpeakerOptions[0])) {
                speakerVolumeItem.tableView.setOnClickListener(itemClickListener);
            } else {
                // The click-through listener is removed so a tap on the row does not also open a
                // dialog while the bar is in use.
                speakerVolumeItem.tableView.setOnClickListener(null);
                ViewGroup.LayoutParams params = speakerVolumeItem.tableView.getLayoutParams();
                params.height = seekBarHeight;
                speakerVolumeItem.tableView.setLayoutParams(params);
                speakerVolumeItem.tableView.setType(4);
                speakerVolumeItem.tableView.setSeekBarLeftIcon(speakerVolumeItem.seekBarLeftIcon);
                speakerVolumeItem.tableView.setSeekBarRightIcon(speakerVolumeItem.seekBarRightIcon);

                speakerVolumeItem.tableView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Shows the localized label for the option under the finger; progress 25
                        // with seekStep 10 shows voiceSpeakerLabels[2].
                        speakerVolumeItem.tableView.setText(LabelUtils.localize(paramInfo.voiceSpeakerLabels[progress / seekStep], deviceType));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Sends the option index on release and snaps the bar to it; progress 25
                        // sends 2 and resets the bar to 20.
                        applyIntAction(209, seekBar.getProgress() / seekStep);
                        seekBar.setProgress(seekBar.getProgress() / seekStep * seekStep);
                    }
                });
            }
        }

        if (movieExposureItem.tableView != null) {
            // Exposure needs only a non-empty option list, unlike volume, and its labels are shown
            // without localizing.
            if (device == null || paramInfo.movieExposureOptions == null || paramInfo.movieExposureOptions.length <= 0) {
                movieExposureItem.tableView.setOnClickListener(itemClickListener);
            } else {
                movieExposureItem.tableView.setOnClickListener(null);
                ViewGroup.LayoutParams params = movieExposureItem.tableView.getLayoutParams();
                params.height = seekBarHeight;
                movieExposureItem.tableView.setLayoutParams(params);
                movieExposureItem.tableView.setType(4);
                movieExposureItem.tableView.setSeekBarLeftIcon(movieExposureItem.seekBarLeftIcon);
                movieExposureItem.tableView.setSeekBarRightIcon(movieExposureItem.seekBarRightIcon);

                movieExposureItem.tableView.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        movieExposureItem.tableView.setText(paramInfo.movieExposureLabels[progress / seekStep]);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        applyIntAction(210, seekBar.getProgress() / seekStep);
                        seekBar.setProgress(seekBar.getProgress() / seekStep * seekStep);
                    }
                });
            }
        }
    }

    /**
     * Handles back from both the toolbar and the key. With a fragment open, the fragment may
     * consume the press unless isKeyPress is true. Otherwise the list refreshes, and either one
     * fragment is popped or the last one closes with animation and the title resets. With no
     * fragment, the screen returns to preview.
     */
    public final void handleBack(boolean isKeyPress) {
        try {
            if (fragmentContainer.getVisibility() == View.VISIBLE) {
                FragmentManager fm = getSupportFragmentManager();
                // The back stack count decides between popping and closing: each showFragment call
                // adds one entry, so more than one entry means an earlier fragment is below.
                int currentIndex = fm.getBackStackEntryCount();
                if (currentFragment != null && !isKeyPress && currentFragment.handleBackPressed())
                    return;
                updateViews();
                if (currentIndex > 1) {
                    fm.popBackStack();
                } else {
                    currentFragment = null;
                    scrollView.setAnimation(AnimationUtils.loadAnimation(this, getCloseEnterAnim()));
                    scrollView.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(this, getCloseExitAnim());
                    anim.setAnimationListener(new AbsFragment.FragmentCloseListener(fm, fragmentContainer));
                    fragmentContainer.setAnimation(anim);
                    setTitleText(getString(R.string.setting_table_title_camera));
                    // A screen opened straight into the password or storage row leaves entirely
                    // once its last fragment closes, instead of showing the list.
                    if (getIntent().getBooleanExtra(KEY_MODIFY_PASSWORD, false)
                            || getIntent().getBooleanExtra(KEY_DEVICE_STORAGE, false)) {
                        returnToPreview();
                    }
                }
            } else {
                returnToPreview();
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
            returnToPreview();
        }
    }

    @Override
    public void onBackClick() {
        returnToPreview();
    }

    /**
     * Formats the card at index after confirmation. The wait dialog cannot be cancelled and uses a
     * longer timeout for slower device types: 70 for devType 10, 60 for devType 8, 20 otherwise.
     * On success the rows refresh so the new free space shows.
     */
    public final void formatSdCard(int index) {
        WaitingDialog dialog = WaitingDialog.showWaiting(this, getString(R.string.storage_con_dev_sdcard_formating), Boolean.valueOf(true));
        dialog.setCancelable(false);
        int devType = device.devType;
        if (devType == 10) {
            dialog.showWithTimeout(this, 70);
        } else {
            dialog.showWithTimeout(this, devType == 8 ? 60 : 20);
        }
        new BackgroundTask<Object, Integer>() {

            @Override
            public Integer doInBackground(Object o) {
                return cmdSender.setDeviceSdcardFormat(device, index).code;
            }

            @Override
            public void onPostExecute(Integer errCode) {
                dialog.dismiss();
                if (isActivityDestroyed())
                    return;

                if (errCode == 0) {
                    updateViews();
                }
                showToast(errCode != 0 ? R.string.storage_msg_dev_sdcard_format_fail
                        : R.string.storage_msg_dev_sdcard_format_success);
            }
        }.execute();
    }

    /**
     * Used by the fixed switch rows. The -1 value passes the guard in applyIntAction, and the
     * switch cases there read the checked state instead.
     */
    public final void applyValue(int id) {
        applyIntAction(id, -1);
    }

    @SuppressLint("StringFormatInvalid")
    public final void confirmAction(int itemId) {
        if (itemId == 101) {
            if (device.params.hasMultiStorage()) {
                int count = 0;
                int curIndex = 0;
                // curIndex ends up as the index of the last counted card, which is the only one
                // when count is 1.
                for (int i = 0; i < device.params.storageList.size(); i++) {
                    if (device.params.storageList.get(i).getStatus(device) != 2) {
                        count++;
                        curIndex = Integer.valueOf(device.params.storageList.get(i).index).intValue();
                    }
                }
                if (count > 1) {
                    String[] labels = new String[device.params.sdcardLabels.length];
                    for (int i = 0; i < device.params.sdcardLabels.length; i++) {
                        labels[i] = LabelUtils.localize(device.params.sdcardLabels[i], deviceType);
                    }
                    // The chosen position comes back as id 227 in applyIntAction and is used as a
                    // position in storageList, so sdcardLabels and storageList must list the cards
                    // in the same order.
                    showSelectDialog(227, -1, labels);
                    return;
                }
                //只有单卡时直接弹出格式化对话框
                showConfirmDialog(101, String.format(getString(R.string.storage_con_dev_sdcard_format_confirm), ""), curIndex);
            } else {
                showConfirmDialog(101, String.format(getString(R.string.storage_con_dev_sdcard_format_confirm), ""), 1);
            }
        } else if (itemId == 102) {
            showConfirmDialog(itemId, getString(R.string.reset_system_cfg_confirm), -1);
        } else if (itemId == 221) {
            showConfirmDialog(itemId, getString(R.string.setting_table_name_parking_mode_warn), -1);
        }
    }

    /**
     * Shows a bottom list of labels with curValue marked and sends the chosen position to
     * applyIntAction under actionId. Language labels (230) are shown as given, and all others are
     * localized with the static CameraService.devType.
     */
    public final void showSelectDialog(int actionId, int curValue, String... labels) {
        List<String> list = new ArrayList<>(labels.length);
        if (actionId != 230) {
            for (int i = 0; i < labels.length; i++) {
                list.add(LabelUtils.localize(labels[i], CameraService.devType));
            }
        } else {
            // Arrays.asList gives a fixed-size view of the label array; the dialog only reads it.
            list = Arrays.asList(labels);
        }
        new BottomSettingSelectDialog(this, (dialog, items, value) -> {
            dialog.dismiss();
            applyIntAction(actionId, value);
        }, curValue, list).show(this);
    }

    /**
     * The setting-table version of showSelectDialog. Labels are always localized, and the choice
     * goes to applySwitch with the row view so the row can relabel itself.
     */
    public final void showViewSelectDialog(View view, String item, int curValue, String... labels) {
        List<String> list = new ArrayList<>(labels.length);
        for (int i = 0; i < labels.length; i++) {
            list.add(LabelUtils.localize(labels[i], CameraService.devType));
        }
        new BottomSettingSelectDialog(this, (dialog, items, value) -> {
            dialog.dismiss();
            applySwitch(view, item, value);
        }, curValue, list).show(this);
    }

    public void setTitleText(String text){
        titleVersionView.setText(text);
    }

    /**
     * Asks for text for a type 5 setting-table row. The dialog title comes from the item's name
     * resource, so nameResId must be a real string id here. Confirming sends the typed text
     * through applySetting.
     */
    public final void confirmSetting(View view, app.device.cam.SettingItem item){
        DefaultDialog dialog = DialogFactory.createDialog(this, getString(item.nameResId), "showConfirmDialog");
        dialog.setFirstButtonText(getString(R.string.comm_btn_cancel));
        dialog.setSecondButtonText(getString(R.string.comm_btn_confirm));
        dialog.setSecondButtonListener(v -> {
            String value = dialog.getInputText();
            dialog.dismiss();
            applySetting(view, item, value);
        });
        dialog.showInActivity(this);
    }

    /**
     * Sends free text to the device off the main thread. On success the row shows the item's hint,
     * read after the write; on failure a save-failed toast shows.
     */
    public final void applySetting(View view, app.device.cam.SettingItem item, String value)
    {
        new BackgroundTask<Integer, Integer>() {
            @Override
            public Integer doInBackground(Integer itemId) {
                return cmdSender.setInputSimpleItemAction(item, device, value).code;
            }

            @Override
            public void onPostExecute(Integer errCode) {
                if (errCode == 0) {
                    ((ConfigTableView) view).setText(item.hint);
                } else {
                    showToast(R.string.comm_msg_save_failed);
                }
            }
        }.execute();
    }

    //提示对话框
    public final void showConfirmDialog(int itemId, String message, int curIndex) {
        // A single unplugged card cannot be formatted, so a toast replaces the dialog. With
        // several storages each card is checked elsewhere, so this check is skipped.
        if (itemId == 101 && device.status.isTFUnPlugin() && !paramInfo.hasMultiStorage()) {
            showToast(R.string.storage_con_dev_sdcard_format_unplugin);
            return;
        }
        DefaultDialog d = DialogFactory.createSimpleDialog(this, message, "showConfirmDialog");
        d.setFirstButtonText(getString(R.string.comm_btn_cancel));
        d.setSecondButtonText(getString(R.string.comm_btn_confirm));
        // Confirm runs the action tied to the id. For 221 the parking mode select dialog opens
        // only after the warning has been accepted.
        d.setSecondButtonListener(v -> {
            d.dismiss();
            if (itemId == 101) {
                formatSdCard(curIndex);
            } else if (itemId == 102) {
                restoreFactory();
            } else if (itemId == 221) {
                String[] labels = paramInfo.parkModeLabels;
                showSelectDialog(221, paramInfo.parkMode, labels);
            }
        });
        d.showInActivity(this);
    }

    /**
     * Sends one fixed setting to the device off the main thread and returns its result code.
     * Switch ids read the row's checked state, value ids send actionValue, and other ids fall
     * through to setNormalItemAction. When done it shows a toast on failure, continues the
     * card-format flow for 227, and redraws all rows.
     */
    public final void applyIntAction(int actionId, int actionValue) {
        // Values below -1 are ignored. -1 itself is allowed because switch rows pass it.
        if (actionValue < -1) return;
        new BackgroundTask<Integer, Integer>(Integer.valueOf(actionId)) {
            // Remembers which id was sent so onPostExecute can choose the matching toast; the
            // value is set on the background thread before it is read in onPostExecute.
            public int curSetId = -1;

            @Override
            public Integer doInBackground(Integer itemId) {
                curSetId = itemId;
                switch (itemId) {
                    case 4:
                        return cmdSender.setVoiceMicrophoneSetting(device, itemsById.get(4).tableView.isChecked()).code;
                    case 5:
                        return cmdSender.setVideoWideDynamic(device, itemsById.get(5).tableView.isChecked()).code;
                    case 6:
                        return cmdSender.setVideoMotionCheck(device, itemsById.get(6).tableView.isChecked()).code;
                    case 7:
                        return cmdSender.setVideoAutoRecord(device, itemsById.get(7).tableView.isChecked()).code;
                    case 9:
                        // The -2 result stays local. onPostExecute turns it into the quick video
                        // error toast instead of a general save failure.
                        if (device.params.powerSupplyMode == 0) {
                            return -2;
                        }
                        return cmdSender.setTimelapseRecMode(device, itemsById.get(9).tableView.isChecked()).code;
                    case 10:
                        return cmdSender.setVideoWatermark(device, itemsById.get(10).tableView.isChecked()).code;
                    case 11:
                        return cmdSender.setVideoHorMirror(device, itemsById.get(11).tableView.isChecked()).code;
                    case 12:
                        return cmdSender.setVideoVerFlip(device, itemsById.get(12).tableView.isChecked()).code;
                    case 13:
                        return cmdSender.setVideoAllMirror(device, itemsById.get(13).tableView.isChecked()).code;
                    case 14:
                        return cmdSender.setVideoEncode(device, actionValue).code;
                    case 15:
                        return cmdSender.setVTone(device, itemsById.get(15).tableView.isChecked()).code;
                    case 16:
                        return cmdSender.setTiltSnapshoot(device, itemsById.get(16).tableView.isChecked()).code;
                    case 17:
                        return cmdSender.setPowerSave(device, itemsById.get(17).tableView.isChecked()).code;
                    case 18:
                        return cmdSender.setRecOsdSpeed(device, itemsById.get(18).tableView.isChecked()).code;
                    case 19:
                        return cmdSender.setParkProtect(device, itemsById.get(19).tableView.isChecked()).code;
                    case 20:
                        return cmdSender.setAntiProtect(device, itemsById.get(20).tableView.isChecked()).code;
                    case 21:
                        return cmdSender.setStartUpVoice(device, itemsById.get(21).tableView.isChecked()).code;
                    case 22:
                        return cmdSender.setPowerOffVoice(device, itemsById.get(22).tableView.isChecked()).code;
                    case 23:
                    case 27:
                    case 28:
                    case 29:
                    case 30:
                    case 36:
                    case 38:
                    case 39:
                    case 43:
                    case 44:
                    case 45:
                    case 46:
                    case 47:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                    case 52:
                    case 429:
                    case 430:
                    case 431:
                    case 432:
                        // These switches share one generic command keyed by their own id; the
                        // sender maps the id to the device setting.
                        return cmdSender.setNormalSwitchAction(itemId, device, itemsById.get(itemId).tableView.isChecked()).code;
                    case 24:
                        return cmdSender.setSnapshotAssociateVideo(device, itemsById.get(24).tableView.isChecked()).code;
                    case 25:
                        return cmdSender.setLDWS(device, itemsById.get(25).tableView.isChecked()).code;
                    case 26:
                        return cmdSender.setFCWS(device, itemsById.get(26).tableView.isChecked()).code;
                    case 31:
                        return cmdSender.setEmotionTip(device, itemsById.get(31).tableView.isChecked()).code;
                    case 32:
                        return cmdSender.setEDogVoice(device, itemsById.get(32).tableView.isChecked()).code;
                    case 33:
                        return cmdSender.setVoiceSpeakerSwitch(device, itemsById.get(33).tableView.isChecked()).code;
                    case 34:
                        return cmdSender.setVoiceCtrlSwitch(device, itemsById.get(34).tableView.isChecked()).code;
                    case 35:
                        return cmdSender.setAdas(device, itemsById.get(35).tableView.isChecked()).code;
                    case 40:
                        return cmdSender.setRearMirror(device, itemsById.get(40).tableView.isChecked()).code;
                    case 41:
                        return cmdSender.setHeadLightAlert(device, itemsById.get(41).tableView.isChecked()).code;
                    case 42:
                        return cmdSender.setFormattingAlert(device, itemsById.get(42).tableView.isChecked()).code;
                    case 201:
                        return cmdSender.setVideoQuality(device, actionValue).code;
                    case 202:
                        return cmdSender.setSnapshotSensor(device, actionValue).code;
                    case 203:
                        return cmdSender.setParkingSensorLevel(device, actionValue).code;
                    case 204:
                        return cmdSender.setSnapshotImageQuality(device, actionValue).code;
                    case 205:
                        return cmdSender.setVideoRecordFileDuration(device, actionValue).code;
                    case 207:
                        return cmdSender.setTimelapseRecDuration(device, actionValue).code;
                    case 208:
                        return cmdSender.setAntiFlicker(device, actionValue).code;
                    case 209:
                        return cmdSender.setVoiceSpeakerLevel(device, actionValue).code;
                    case 210:
                        return cmdSender.setMovieExposure(device, actionValue).code;
                    case 211:
                        return cmdSender.setTimelapseRecFrameRate(device, actionValue).code;
                    case 213:
                        return cmdSender.setFormatType(device, actionValue).code;
                    case 214:
                        return cmdSender.setDevWorkMode(device, actionValue).code;
                    case 215:
                        return cmdSender.setMicRecordSentivity(device, actionValue).code;
                    case 216:
                        return cmdSender.setScreenLight(device, actionValue).code;
                    case 217:
                        return cmdSender.setIntoScreenSaverDuration(device, actionValue).code;
                    case 218:
                        return cmdSender.setAutoPowerOffDuration(device, actionValue).code;
                    case 219:
                        return cmdSender.setTvMode(device, actionValue).code;
                    case 220:
                        return cmdSender.setSnapshotImageRes(device, actionValue).code;
                    case 221:
                        return cmdSender.setParkingModel(device, actionValue).code;
                    case 222:
                        return cmdSender.setVideoWaterOsdItem(device, actionValue).code;
                    case 223:
                        return cmdSender.setSnapshotGesture(device, actionValue).code;
                    case 224:
                        return cmdSender.setUnitSpeed(device, actionValue).code;
                    case 225:
                        return cmdSender.setFormatTimeDuration(device, actionValue).code;
                    case 226:
                        return cmdSender.setDevTheme(device, actionValue).code;
                    case 227:
                        // selecting the card to format is only sent to this model and brand
                        if ("M9".equalsIgnoreCase(device.model) && "FISANG".equalsIgnoreCase(device.brand)) {
                            return cmdSender.setSelectSdCard(device, actionValue).code;
                        }
                        // For other devices, 0 reports success without sending anything, so the
                        // format confirmation below still runs with the chosen card.
                        return 0;
                    case 228:
                        return cmdSender.setAdasItem(device, actionValue).code;
                    case 229:
                        return cmdSender.setParkingVoltageLevelSaving(device, actionValue).code;
                    case 230:
                        return cmdSender.setDevLanguage(device, actionValue).code;
                    case 231:
                        return cmdSender.setDrivingFatigueDuration(device, actionValue).code;
                    case 238:
                        return cmdSender.setDevTimeZone(device, actionValue).code;
                    case 239:
                        return cmdSender.setVideoFileFormat(device, actionValue).code;
                    case 240:
                        return cmdSender.setDevTimeFormat(device, actionValue).code;
                    default:
                        return cmdSender.setNormalItemAction(itemId, device, actionValue).code;
                }
            }

            @Override
            public void onPostExecute(Integer errCode) {
                if (isActivityDestroyed())
                    return;
                if (errCode != 0) {
                    // A resolution change that fails shows an unsupported toast instead of a save
                    // failure.
                    if (curSetId == 201) {
                        showToast(R.string.comm_dev_unsupport);
                    } else if (curSetId == 9 && errCode == -2) {
                        showToast(R.string.setting_table_name_qucikvideo_err);
                    } else {
                        showToast(R.string.comm_msg_save_failed);
                    }
                } else if (curSetId == 227) {
                    // Chosen position to card: position 1 formats storageList[1] and names that
                    // card in the confirmation text.
                    DeviceSdCard sdCard = device.params.storageList.get(actionValue);
                    showConfirmDialog(101, String.format(getString(R.string.storage_con_dev_sdcard_format_confirm), sdCard.name), Integer.valueOf(sdCard.index).intValue());
                }
                // Rows are not redrawn for a finishing activity.
                if (isFinishing())
                    return;
                updateViews();
            }
        }.execute();
    }

    /**
     * Writes one setting-table value by string id off the main thread. On success a select row
     * relabels itself from the table's selectedIndex as it stands after the write. Every row of
     * that kind is then relabelled through refreshLabels, since one change may affect others.
     */
    public final void applySwitch(View view, String item, int newValue) {
        if (newValue < -1) return;
        new BackgroundTask<String, Integer>(item) {

            @Override
            public Integer doInBackground(String dataSource) {
                return cmdSender.setSimpleItemAction(dataSource, device, newValue).code;
            }

            @Override
            public void onPostExecute(Integer errCode) {
                if (errCode != 0) {
                    showToast(R.string.comm_msg_save_failed);
                } else {
                    ConfigTableView configTableView = (ConfigTableView) view;
                    if (configTableView.type == 0) {
                        app.device.cam.SettingItem curItem = DalterexSDK.settingTable.items.get(item);
                        configTableView.setText(LabelUtils.localize(curItem.onOffLabels[curItem.selectedIndex], deviceType));
                    }
                }
                if (isFinishing())
                    return;

                refreshLabels();
            }
        }.execute();
    }

    /**
     * Shows a fragment with no tag; see showFragmentWithTag.
     */
    public final void showFragment(AbsFragment fragment) {
        showFragmentWithTag(fragment, null);
    }

    /**
     * Replaces the container's content and adds a back stack entry, which handleBack counts to
     * decide between popping and closing. commitAllowingStateLoss still commits after the activity
     * state is saved. The list is animated out only when the container is not already showing.
     */
    public final void showFragmentWithTag(AbsFragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(fragmentContainer.getId(), fragment, tag);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
        if (fragmentContainer.getVisibility() != View.VISIBLE) {
            fragmentContainer.setAnimation(AnimationUtils.loadAnimation(this, getOpenEnterAnim()));
            fragmentContainer.setVisibility(View.VISIBLE);
            scrollView.setAnimation(AnimationUtils.loadAnimation(this, getOpenExitAnim()));
            scrollView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onFragmentClose(BaseFragment fragment) {
        onBackPressed();
    }

    /**
     * A voltage setting counts as valid only with a non-zero reading and at least one label. Both
     * the 229 click case and updateViews use it to choose between the fragment and the select
     * dialog.
     */
    public final boolean isVoltageValid(DeviceParamInfo paramInfo){
        boolean isVoltageValid = paramInfo.voltage != 0f && paramInfo.voltageLabels != null && paramInfo.voltageLabels.length > 0;
        return isVoltageValid;
    }

    /**
     * Prefers text that LabelUtils holds under the given key, and uses the string resource when
     * that text is empty.
     */
    public final String getLabel(int id, String originText) {
        String batch = LabelUtils.getTextByKey(originText);
        return StringUtils.isEmpty(batch) ? getString(id) : batch;
    }

    /**
     * One fixed row of the settings list. itemType is 1 for a group header and 2 for an item.
     * style is the ConfigTableView type: 0 click-through, 1 switch, 4 seek bar. tableView and
     * groupView are filled in initViews and stay null until then.
     */
    public class SettingItem {

        public static final int SETTING_GROUP = 1;
        public static final int SETTING_ITEM = 2;
        public ConfigTableView tableView;
        public View groupView;
        public int seekBarLeftIcon;
        public int seekBarRightIcon;
        public int id;
        public int itemType;
        public int style;
        public String title;
        public String hint;

        /**
         * The constructors without a style leave it 0, so such an item is a click-through row; the
         * headers use them because style is unused for them.
         */
        public SettingItem(int id, int itemType, String title) {
            this(id, itemType, title, null);
        }

        public SettingItem(int id, int itemType, String title, String hint) {
            this.id = id;
            this.itemType = itemType;
            this.title = title;
            this.hint = hint;
        }

        public SettingItem(int id, int itemType, int style, String title, String hint) {
            this.id = id;
            this.itemType = itemType;
            this.style = style;
            this.title = title;
            this.hint = hint;
        }

        public SettingItem(int id, int itemType, int style, String title) {
            this(id, itemType, style, title, null);
        }

        /**
         * For rows that may become seek bars: left and right are drawable ids that initViews or
         * bindSeekBars put at the ends of the bar.
         */
        public SettingItem(int id, int itemType, int style, String title, int left, int right) {
            this(id, itemType, style, title, null);
            this.seekBarLeftIcon = left;
            this.seekBarRightIcon = right;
        }
    }

    /**
     * Reloads every setting from the device off the main thread, then redraws the rows on the main
     * thread. The activity passed in is the target that doInBackground works on.
     */
    public final class LoadSettingsTask extends BackgroundTask<CameraSettingActivity, Boolean> {

        /**
         * Set in the background when entering the setting UI stopped a recording that was running,
         * so the user can be told once the load ends.
         */
        public boolean recordStopped = false;

        public LoadSettingsTask(CameraSettingActivity context) {
            super(context);
        }

        @Override
        public Boolean doInBackground(CameraSettingActivity target) {
            // The recording state is read before intoSettingUi so a recording stopped by that call
            // can be detected by comparing before and after.
            boolean autoRecording = target.device.recordInfo.isStarted;
            //进入设置页
            target.cameraService.deviceRouter.intoSettingUi(target.device, true);
            if (autoRecording && !target.device.recordInfo.isStarted)
                recordStopped = true;
            // The SD card state is queried before the setting items load, so the refresh in
            // onPostExecute sees both.
            target.cameraService.cmdSender.sdcardPresentQuery(target.device);
            target.cameraService.deviceRouter.settingRouter.loadingSettingItems(target.device);
            return true;
        }

        @Override
        public void onPostExecute(Boolean success) {
            // A result arriving after the screen is gone is dropped.
            if (CameraSettingActivity.this.isActivityDestroyed())
                return;
            if (success) {
                if (recordStopped)
                    ToastUtil.showToast(R.string.comm_msg_rec_off_success);
                // Redraws the fixed rows from the fresh parameters, then relabels the
                // setting-table rows.
                params.updateViews();
                params.refreshLabels();
            } else {
                Logger.debug(TAG, "query device param failed");
                params.finish();
            }
        }
    }
}
