/*
 * Applies a device command name and its parameter map to the Device model. applyCmd drops topics
 * listed in Capability.hideMenuTopic, then maps the topic string to an internal code, and a second
 * switch on that code writes device params, status or capacity fields and posts EventBus messages
 * for some of them. GPS handling keeps the last usable point between calls in lastGpsInfo and
 * passes it to the next parse. Codes 41 to 44 break out of the switch and reach the final
 * PLAYBACK_STAUTS_JIELI post; every other branch returns before it.
 */
package app.jieli.cmd.handler;

import androidx.collection.ArrayMap;

import lib.base.util.Logger;
import app.base.util.NamedThread;
import app.util.StringUtils;
import app.camera.router.CmdSender;
import app.camera.router.JieliUtils;
import app.camera.router.RecordingSession;
import app.camera.router.capability.Capability;
import app.device.cam.DeviceFeatures;
import app.geo.convert.GpsStatusUtil;
import app.map.bounds.GpsPoint;

import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.camera.service.HeartbeatMgr;

import org.greenrobot.eventbus.EventBus;

/**
 * 杰理命令帮助类
 * 根据命令变化相关设备当前状态信息
 **/
public class CmdStateUpdater {
    /**
     * Log tag used by the Logger calls below.
     */
    public static final String TAG = "JieliCmdHandlerHelper";
    /**
     * Last point that passed GpsStatusUtil.isUsable. It is handed to the next GpsPoint parse
     * and is never replaced by an invalid point.
     */
    public GpsPoint lastGpsInfo = null;

    /**
     * 根据命令更新设备状态
     *
     * @param device        远程设备
     * @param cmdName       命令
     * @param cmdNameValues 命令参数
     */
    public void applyCmd(Device device, String cmdName, ArrayMap<String, String> cmdNameValues) {
        // A hidden topic leaves the device unchanged and posts no event.
        if (Capability.hideMenuTopic.contains(cmdName)) return;
        final int switchValue;
        // The codes are not in topic order; for example PHOTO_RESO is 25 and VI_GPS_RTDATA is 0. A
        // code with no branch in the second switch, such as 1 for UUID, and -1 for an unknown
        // topic both reach its default branch and change nothing.
        switch (cmdName) {
            case "PHOTO_RESO":
                switchValue = 25;
                break;
            case "MULTI_COVER_FIGURE":
                switchValue = 16;
                break;
            case "VI_GPS_RTDATA":
                switchValue = 0;
                break;
            case "UUID":
                switchValue = 1;
                break;
            case "VIDEO_EXP":
                switchValue = 2;
                break;
            case "KEEP_ALIVE_INTERVAL":
                switchValue = 3;
                break;
            case "SD_STATUS":
                switchValue = 4;
                break;
            case "BAT_STATUS":
                switchValue = 5;
                break;
            case "TF_CAP":
                switchValue = 6;
                break;
            case "KEY_VOICE":
                switchValue = 7;
                break;
            case "VIDEO_MIC":
                switchValue = 8;
                break;
            case "VIDEO_DATE":
                switchValue = 9;
                break;
            case "PHOTO_DATE":
                switchValue = 10;
                break;
            case "LIGHT_FRE":
                switchValue = 11;
                break;
            case "OPEN_RT_STREAM":
                switchValue = 12;
                break;
            case "OPEN_PULL_RT_STREAM":
                switchValue = 13;
                break;
            case "PULL_VIDEO_STATUS":
                switchValue = 14;
                break;
            case "THIRD_VIDEO_STATUS":
                switchValue = 15;
                break;
            case "VIDEO_LOOP":
                switchValue = 17;
                break;
            case "DOUBLE_VIDEO":
                switchValue = 18;
                break;
            case "VIDEO_WDR":
                switchValue = 19;
                break;
            case "MOVE_CHECK":
                switchValue = 20;
                break;
            case "GRA_SEN":
                switchValue = 21;
                break;
            case "VIDEO_PAR_CAR":
                switchValue = 22;
                break;
            case "VIDEO_INV":
                switchValue = 23;
                break;
            case "LAPSE_REC":
                switchValue = 24;
                break;
            case "PHOTO_QUALITY":
                switchValue = 26;
                break;
            case "ANTI_TREMOR":
                switchValue = 27;
                break;
            case "TV_MODE":
                switchValue = 28;
                break;
            case "BOARD_VOICE":
                switchValue = 29;
                break;
            case "AUTO_SHUTDOWN":
                switchValue = 30;
                break;
            case "SCREEN_PRO":
                switchValue = 31;
                break;
            case "VIDEO_PAR_VSIX":
                switchValue = 32;
                break;
            case "MONITOR_TIME":
                switchValue = 33;
                break;
            case "VOLTAGE_PRO":
                switchValue = 34;
                break;
            case "EDOG_VOICE":
                switchValue = 35;
                break;
            case "VIDEO_EDOG":
                switchValue = 36;
                break;
            case "VIDEO_RDER":
                switchValue = 37;
                break;
            case "VIDEO_SYNC":
                switchValue = 38;
                break;
            case "VIDEO_CTRL":
                switchValue = 39;
                break;
            case "VIDEO_PARAM":
                switchValue = 40;
                break;
            case "PULL_VIDEO_PARAM":
                switchValue = 41;
                break;
            case "THIRD_VIDEO_PARAM":
                switchValue = 42;
                break;
            case "TIME_AXIS_PLAY":
                switchValue = 43;
                break;
            case "TIME_AXIS_FAST_PLAY":
                switchValue = 44;
                break;
            case "CAMERA_CAPABILITY":
                switchValue = 45;
                break;
            default:
                switchValue = -1;
                break;
        }
        // Each branch reads its own parameter key from the map.
        switch (switchValue) {
            case 0://GPS数据
                // An empty or missing "info" value skips GPS handling entirely.
                String gpsStr = JieliUtils.getStringParam(cmdNameValues, "info");
                if (!StringUtils.isEmpty(gpsStr)) {
                    Logger.d(TAG, "[GPS]:" + gpsStr);
                    // The previous usable point is handed to the parser, and only a parsed point
                    // goes on.
                    GpsPoint gpsPoint = new GpsPoint(gpsStr, lastGpsInfo);
                    if (gpsPoint.isParsed()) {
                        // -99 表示GPS状态尚未初始化
                        if (device.status.gpsStatus == -99) {
                            // On the first parsed point the initial status is stored and reported
                            // as a plugin status event. For example, with status -99 and a point
                            // whose status is 1, the field becomes 1 and the check below then
                            // finds them equal, so no signal-change event is posted for this first
                            // point.
                            device.status.gpsStatus = gpsPoint.gpsStatus;
                            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_GPS_PLUGIN_STATUS_CHANGED, device.status.gpsStatus));
                        }
                        // A later status change replaces the stored status and posts the whole
                        // point as a signal change.
                        if (device.status.gpsStatus != gpsPoint.gpsStatus) {
                            device.status.gpsStatus = gpsPoint.gpsStatus;
                            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.GPS_SIGNAL_CHANGE, gpsPoint));
                        }
                        // Only a point that passes isUsable replaces lastGpsInfo and is published
                        // as a position change, so an unusable point never overwrites the last
                        // good one.
                        if (GpsStatusUtil.isUsable(gpsPoint)) {
                            lastGpsInfo = gpsPoint;
                            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_GPS_CHANGED, gpsPoint));
                        }
                    }
                }
                return;
            case 2://动态曝光
                device.params.movieExposure = JieliUtils.getIntParam(cmdNameValues, "exp");
                return;
            case 3://发心跳包属性
                // Sets a static period, so it applies to every device, using integer division: a
                // timeout of 5 gives 2.
                HeartbeatMgr.MAIL_CHECK_PERIOD = JieliUtils.getIntParam(cmdNameValues, "timeout") / 2;
                return;
            case 4://SD卡在线状态
                // "1" maps to state 0 and any other value maps to 2. A missing "online" key yields
                // null from the map, and calling equals on it throws NullPointerException.
                device.status.sdcardState = cmdNameValues.get("online").equals("1") ? 0 : 2;
                // The event carries TRUE only when the state just stored is 0.
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.SD_CARD_STATUS_CHANGED, 0 == device.status.sdcardState ? Boolean.TRUE : Boolean.FALSE));
                return;
            case 5://电池电量
                int level = JieliUtils.getIntParam(cmdNameValues, "level");
                // Levels 0 to 4 map to battery statuses 3, 2, 1, 8 and 5. Any other level leaves
                // the battery status unchanged.
                switch (level) {
                    case 0:
                        device.status.setBatteryStatus(3);
                        break;
                    case 1:
                        device.status.setBatteryStatus(2);
                        break;
                    case 2:
                        device.status.setBatteryStatus(1);
                        break;
                    case 3:
                        device.status.setBatteryStatus(8);
                        break;
                    case 4:
                        device.status.setBatteryStatus(5);
                        break;
                }
                return;
            case 6://SD卡容量
                // Both values are scaled by 1048576 in long arithmetic, so a total of 2 becomes
                // 2097152. A missing key passes null to Long.parseLong, which throws
                // NumberFormatException.
                device.sdCapacity = Long.parseLong(cmdNameValues.get("total")) * 1024 * 1024;
                device.params.sdFree = Long.parseLong(cmdNameValues.get("left")) * 1024 * 1024;
                return;
            case 7://按键提示音
                // The raw map value is parsed with Integer.parseInt, so a missing or non-numeric
                // value throws NumberFormatException.
                device.params.toneSwitch = Integer.parseInt(cmdNameValues.get("kvo"));
                return;
            case 8://录像录音
                device.params.voiceMicrophone = Integer.parseInt(cmdNameValues.get("mic"));
                return;
            case 9://录像日期
                device.params.videoOsd = Integer.parseInt(cmdNameValues.get("dat"));
                return;
            case 10://拍照日期
                device.params.photoOsd = Integer.parseInt(cmdNameValues.get("dat"));
                return;
            case 11://防频闪
                // Stores the position of the reported frequency within antiFlickerOptions, not the
                // frequency itself.
                device.params.antiFlicker = DeviceParamInfo.indexOf(device.params.antiFlickerOptions, Integer
                    .parseInt(cmdNameValues.get("fre")));
                return;
            case 12://OPEN_RT_STREAM
                // Front stream parameters; the camera index is set back to 0.
                device.capacity.mediaFormat = JieliUtils.getIntParam(cmdNameValues, "format");
                device.capacity.videoHeight = JieliUtils.getIntParam(cmdNameValues, "h");
                device.capacity.videoWidth = JieliUtils.getIntParam(cmdNameValues, "w");
                device.capacity.videoFps = JieliUtils.getIntParam(cmdNameValues, "fps");
                device.params.camNumIndex = 0;
                return;
            case 13://OPEN_PULL_RT_STREAM
                // Rear stream parameters go into the separate rear fields, and the camera index
                // becomes 1.
                device.capacity.mediaRearFormat = JieliUtils.getIntParam(cmdNameValues, "format");
                device.capacity.videoRearHeight = JieliUtils.getIntParam(cmdNameValues, "h");
                device.capacity.videoRearWidth = JieliUtils.getIntParam(cmdNameValues, "w");
                device.capacity.videoRearFps = JieliUtils.getIntParam(cmdNameValues, "fps");
                device.params.camNumIndex = 1;
                return;
            case 14://PULL_VIDEO_STATUS
                // Only the exact string "1" means online; a missing or other status means offline.
                boolean backCanOnline = "1".equals(cmdNameValues.get("status"));
                device.params.camOnlineOptions[1] = backCanOnline;
                // When the rear camera is the one in use and goes offline, selection falls back to
                // camera 0 and is flagged as switched by plugin.
                if (!backCanOnline && device.params.camNumIndex == 1) {
                    device.params.camNumIndex = 0;
                    device.params.camNeedSwitchByPlugin = true;
                }
                // The two-entry option list is created only if none exists, so a longer list set
                // earlier is kept.
                if (device.params.camNumOptions == null) {
                    device.params.camNumOptions = new String[]{"0", "1"};
                }
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEV_CAM_NUM_STATUS_CHANGED, null));
                return;
            case 15://THIRD_VIDEO_STATUS
                boolean thirdCanOnline = "1".equals(cmdNameValues.get("status"));
                device.params.camOnlineOptions[2] = thirdCanOnline;
                if (!thirdCanOnline && device.params.camNumIndex == 2) {
                    device.params.camNumIndex = 0;
                    device.params.camNeedSwitchByPlugin = true;
                }
                // A missing list or one with at most two entries, such as the {"0","1"} from the
                // rear-camera branch, is replaced by three entries.
                if (device.params.camNumOptions == null || device.params.camNumOptions.length <= 2) {
                    device.params.camNumOptions = new String[]{"0", "1", "2"};
                }
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEV_CAM_NUM_STATUS_CHANGED, null));
                return;
            case 16:{//多视频封面
                // Status "0" marks the start of cover generation: the cover task is scheduled and
                // nothing is cleared. Any other status ends it: any existing thumbnail is cleared
                // and the loading flag is reset.
                final CmdSender sender = (CmdSender) DalterexSDK.getModule(CameraService.class).cmdSender;
                VideoThumbnail old = RecordingSession.getInstance().getThumbnail();
                if ("0".equals(JieliUtils.getStringParam(cmdNameValues, "status"))) {
                    Logger.d(TAG, "-MULTI_VIDEO_COVER- START");
                    JieliUtils.schedule(RecordingSession.getInstance().coverTask);
                    return;
                }
                if (old != null) {
                    RecordingSession.getInstance().clearThumbnail();
                }
                RecordingSession.getInstance().coverLoading = false;
                Logger.d(TAG, "-MULTI_VIDEO_COVER- END");
                if (RecordingSession.getInstance().cycleThumb) {
                    // cycleThumbnail runs on its own named thread, so it does not run on the
                    // thread that called applyCmd.
                    NamedThread t = new NamedThread("cycle_thumb") {
                        @Override
                        public void vrun() {
                            sender.cycleThumbnail();
                        }
                    };
                    t.start();
                }
                return;
            }
            case 17://循环录影
                // Stores the index of the reported string within recordFileDurationOptions.
                device.params.recordFileDuration = DeviceParamInfo.indexOf(device.params.recordFileDurationOptions, JieliUtils.getStringParam(cmdNameValues, "cyc"));
                return;
            case 18://双镜录像
                device.params.doubleCamRec = JieliUtils.getIntParam(cmdNameValues, "two");
                return;
            case 19://宽动态
                device.params.wdrSwitch = JieliUtils.getIntParam(cmdNameValues, "wdr");
                return;
            case 20://移动侦测
                device.params.motionCheck = JieliUtils.getIntParam(cmdNameValues, "mot");
                return;
            case 21://重力传感
                device.params.gSensor = JieliUtils.getIntParam(cmdNameValues, "gra");
                return;
            case 22://停车监控侦测
                device.params.parkProtect = JieliUtils.getIntParam(cmdNameValues, "par");
                return;
            // Code 23 (VIDEO_INV) shares the time-lapse branch and reads the same "gap" key.
            case 23:
            case 24://延时摄影
                device.params.timelapseRecFrameRate = DeviceParamInfo.indexOf(device.params.timelapseRecFrameRateOptions, JieliUtils.getIntParam(cmdNameValues, "gap"));
                return;
            case 25://拍照分辨率
                device.params.captureResolution = JieliUtils.getIntParam(cmdNameValues, "res");
                return;
            case 26://拍照质量
                device.params.captureQuality = JieliUtils.getIntParam(cmdNameValues, "qua");
                return;
            case 27://防抖保护
                device.params.antiProtect = JieliUtils.getIntParam(cmdNameValues, "sok");
                return;
            case 28://显示模式
                device.params.displayMode = JieliUtils.getIntParam(cmdNameValues, "tvm");
                return;
            case 29://开机提示音
                device.params.startupVoiceSwitch = JieliUtils.getIntParam(cmdNameValues, "bvo");
                return;
            case 30://自动关机
                device.params.autoPowerOffDuration = JieliUtils.getIntParam(cmdNameValues, "aff");
                return;
            case 31://自动待机屏保
                // Stored as an index into the screen-saver options, not as the raw value.
                device.params.autoScreenSaverDuration = DeviceParamInfo.indexOf(device.params.autoScreenSaverDurationOptions, JieliUtils.getIntParam(cmdNameValues, "pro"));
                return;
            case 32://泊车监控
                device.params.parkingSensor = JieliUtils.getIntParam(cmdNameValues, "par");
                return;
            case 33://延时录影时长
                // Stored as an index into timelapseRecDurationOption.
                device.params.timelapseRecDuration = DeviceParamInfo.indexOf(device.params.timelapseRecDurationOption, JieliUtils.getIntParam(cmdNameValues, "gaplen"));
                return;
            case 34://电压保护
                // Stored as an index into voltageOptions.
                device.params.voltageIndex = DeviceParamInfo.indexOf(device.params.voltageOptions, JieliUtils.getIntParam(cmdNameValues, "vpr"));
                return;
            case 35://电子狗提示音开关
            case 36://电子狗开关
                // Codes 35 and 36 both write edogSwitch. "evo" is tried first, then "edog", and -1
                // is left when neither key is present. For example, a map with only edog=1 gives
                // 1.
                device.params.edogSwitch = JieliUtils.getIntParamOrDefault(cmdNameValues, "evo", -1);
                if (device.params.edogSwitch == -1)
                    device.params.edogSwitch = JieliUtils.getIntParamOrDefault(cmdNameValues, "edog", -1);
                return;
            case 37://DMS开关
                device.params.dmsSwitch = JieliUtils.getIntParam(cmdNameValues, "rder");
                return;
            case 38://gps同步时间
                device.params.gpsSyncTime = JieliUtils.getIntParam(cmdNameValues, "statesync");
                return;
            case 39://录像状态
                // Only status 1 counts as started; every other value counts as stopped.
                boolean isStart = JieliUtils.getIntParam(cmdNameValues, "status") == 1;
                // While a local record operation is in progress, the reported state is ignored.
                if (!device.recordInfo.isOperating) {
                    if (isStart) {
                        device.recordInfo.started();
                    } else {
                        device.recordInfo.stoped();
                    }
                }
                return;
            case 40://视频图传参数
            {
                String format = JieliUtils.getStringParam(cmdNameValues, "format");
                String fps = JieliUtils.getStringParam(cmdNameValues, "fps");
                // For devices whose sp is "zh" or "zhizheng" and that already have a selection,
                // only format and fps are updated and no width or height matching is done.
                if ("zh".equalsIgnoreCase(device.sp) || "zhizheng".equalsIgnoreCase(device.sp)){
                    DeviceParamInfo.RecordResolutionInfo  resolutionInfo = device.params.videoGraphicQC;
                    if(resolutionInfo != null) {
                        resolutionInfo.format = format;
                        resolutionInfo.fps = fps;
                        return;
                    }
                }
                // Without options there is nothing to match against, and the current selection is
                // left as it is.
                if (device.params.videoGraphicQCOptions == null || device.params.videoGraphicQCOptions.isEmpty()){
                    return;
                }
                int w = JieliUtils.getIntParam(cmdNameValues, "w");
                int h = JieliUtils.getIntParam(cmdNameValues, "h");
                // The first option with the same width and height becomes the selection, and that
                // option object itself then receives the format and fps.
                for (DeviceParamInfo.RecordResolutionInfo resInfo : device.params.videoGraphicQCOptions) {
                    if (resInfo.width == w && h == resInfo.height) {
                        device.params.videoGraphicQC = resInfo;
                        break;
                    }
                }
                // The fallback to the first option applies only when nothing was selected before.
                // For example, with options 1280x720 and 1920x1080 and a report of 640x480, a null
                // selection becomes 1280x720, while an earlier selection stays in place.
                if (device.params.videoGraphicQC == null) {
                    device.params.videoGraphicQC = device.params.videoGraphicQCOptions.get(0);
                }
                device.params.videoGraphicQC.format = format;
                device.params.videoGraphicQC.fps = fps;
                return;
            }
            case 41://视频图传参数后置
            case 42://视频图传参数第三路
            {
                int w1 = JieliUtils.getIntParam(cmdNameValues, "w");
                int h1 = JieliUtils.getIntParam(cmdNameValues, "h");
                String format1 = JieliUtils.getStringParam(cmdNameValues, "format");
                String fps1 = JieliUtils.getStringParam(cmdNameValues, "fps");
                String rate = JieliUtils.getStringParam(cmdNameValues, "rate");
                // A new object is built on each notification. The fps value goes into frameRate,
                // not fps, and rate goes into audioSample.
                DeviceParamInfo.RecordResolutionInfo resInfo = new DeviceParamInfo.RecordResolutionInfo();
                resInfo.width = w1;
                resInfo.height = h1;
                resInfo.format = format1;
                resInfo.frameRate = fps1;
                resInfo.audioSample = rate;
                if (switchValue == 41) {
                    device.params.videoRearGraphicQC = resInfo;
                } else {
                    device.params.videoThirdGraphicQC = resInfo;
                }
                // Leaves the switch instead of returning, so the playback event below is posted.
                break;
            }
            case 43://时间轴播放
            case 44://时间轴快速播放
                // Time-axis topics change no state and only reach the playback event below.
                break;
            case 45://相机能力
                // The raw "value" string is passed to parseCapacityCode together with the device.
                DeviceFeatures.parseCapacityCode(device ,JieliUtils.getStringParam(cmdNameValues, "value"));
                return;
            default:
                return;
        }
        // Reached only from codes 41 to 44, and carries the topic name.
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.PLAYBACK_STAUTS_JIELI, cmdName));
    }
}
