/*
 * Keeps the list of known camera devices and manages which one is connected, how it is reached and
 * what mode it is in. Discovery matches the phone's Wi-Fi SSID and detection results against
 * stored devices, then creates or updates a record, saves it and makes it the single weight-1
 * device. Connecting builds an API sender and a router for the device type; on success it sets the
 * current device, starts heartbeats and posts DEVICE_CONNECTED over EventBus, and disconnecting
 * undoes this and resets shared state. Work-mode and live-mode switches go through the router and
 * are tracked in curWorkMode, curLiveMode and curLiveModeIndex. init must run before initDelay,
 * which reads devDao, and initRtspDemuxer must run before openRtspDemuxer.
 */
package com.dalterex.app.core.modules.camera.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import app.camera.device.api.ICatchManager;
import app.camera.router.RecordingSession;
import app.device.capability.DeviceRules;
import app.device.cam.CgiClient;
import app.device.cam.DeviceFeatures;
import app.device.cam.SocDetectInfo;
import app.device.mode.GoPlusUtils;
import app.device.mode.MenuSettingsStore;
import app.device.mode.RecordingState;
import app.geo.convert.GpsStatusUtil;
import app.preview.PreviewController;
import app.preview.ar.ArCameraBinder;
import app.bootstrap.util.NetUtils;
import app.util.StringUtils;

import lib.base.util.Logger;
import app.kit.base.common.util.ThreadUtil;
import player.base.PlayerState;
import base.player.rtsp.RtspDemuxerImpl;
import lib.net.api.ApiResult;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.AbsService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.ICameraSevice;
import com.dalterex.app.core.modules.camera.db.DeviceCloudDaoPlus;
import com.dalterex.app.core.modules.camera.db.DeviceDaoPlus;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.RecordInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraService extends AbsService implements ICameraSevice {
    /**
     * Null until initDelay loads it from the DAO; discovery inserts new devices at index 0.
     */
    public List<Device> deviceList;
    public DeviceDaoPlus devDao;
    public DeviceCloudDaoPlus devCloudDao;
    public CgiClient socCameraDetector;
    /**
     * Set only after connectDev reports uCode 0 and cleared on disconnect; switchCamera, takePhoto
     * and the mode switches call it without a null check, so they need a connected device.
     */
    public AbsDeviceRouter deviceRouter = null;
    public Device curConnectedDevice;
    /**
     * Replaced on every connect attempt that reaches router creation, even when the router turns
     * out null, and not cleared on disconnect.
     */
    public AbsDevApiSender cmdSender;
    /**
     * Reset to movie mode on disconnect; swithchWorkMode returns early when the requested mode
     * equals this value.
     */
    public int curWorkMode = CAMERA_MOVIE_MODE;
    public boolean isSwitchingMode = false;
    /**
     * swithchWorkMode polls this flag before switching and forces it false after its wait times
     * out.
     */
    public boolean isPreviewRunning = false;
    /**
     * -1 means no live mode has been set on the device yet.
     */
    public int curLiveMode = -1;
    public int curLiveModeIndex = 0;
    public boolean isArValid = true;
    public Bitmap cachePriviewBitmap;
    public ArCameraBinder arCameraBinder = new ArCameraBinder();
    public PreviewController playCtrlUtils;
    public PlayerState rtspDemuxer;
    public PhoneService phoneService;
    public HeartbeatMgr heartbeatMgr;
    /**
     * Static, so shared by every instance; deviceDisconnect clears the command set, while devType
     * is written on a successful connect and left as is on disconnect.
     */
    public static Set<String> supportCmdSet = new HashSet<>();
    public static int devType = -1;

    /**
     * Work-mode values passed straight to deviceRouter.setMediaWorkMode.
     */
    public static final int CAMERA_PHOTO_MODE = 0;
    public static final int CAMERA_MOVIE_MODE = 1;
    public static final int CAMERA_PLAYBACK_MODE = 2;
    public static final int CAMERA_SETTING_MODE = 3;

    /**
     * Source-retention marker for int work-mode parameters; it lists no allowed values, so it
     * checks nothing.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface WorkMode {
    }

    public CameraService(Context context) {
        super(context);
    }

    @Override
    public void init() {
        // Creates the DAOs, detector and heartbeat manager before registering, so an event
        // arriving right away finds them in place.
        devDao = new DeviceDaoPlus();
        devCloudDao = new DeviceCloudDaoPlus();
        socCameraDetector = new CgiClient();
        heartbeatMgr = new HeartbeatMgr(this);
        // Registration lets onDeviceMsgReceive get disconnect messages; onDestroy unregisters.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initDelay() {
        // deviceConnect reads phoneService.netMgr on API 23 and later, so this must have run
        // before the first connect.
        phoneService = DalterexSDK.getModule(PhoneService.class);
        deviceList = devDao.getDevicesOrderByAccessDate();
        // Stored devices start with their API type equal to their device type, as deviceConnect
        // also sets it.
        for (Device dev : deviceList) {
            dev.devApiType = dev.devType;
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        heartbeatMgr.destroy();
        if (cachePriviewBitmap != null) {
            // The preview bitmap is recycled only once and the reference dropped so it is not used
            // after destruction.
            if (!cachePriviewBitmap.isRecycled()) cachePriviewBitmap.recycle();
            cachePriviewBitmap = null;
        }
    }

    //---------------------------------------设备连接管理-----------------------------------------

    /**
     * 设备是否连接，并且设备类型匹配。
     */
    public boolean isDevTypeConnected(int devType) {
        // True only when a device is current, reports itself connected and has exactly the given
        // type.
        if (isCurDevConnected() && curConnectedDevice.devType == devType)
            return true;
        return false;
    }

    public boolean isCurDevConnected() {
        return (curConnectedDevice != null && curConnectedDevice.isConnected());
    }

    public String getCamerasInfo() {
        StringBuilder sb = new StringBuilder();
        List<Device> devs = getDeviceList();
        // Each device's toString is followed by a blank line.
        for (Device d : devs) {
            sb.append(d.toString()).append("\n\n");
        }
        return sb.toString();
    }

    @Override
    public List<Device> getDeviceList() {
        return deviceList;
    }

    @Override
    public Device getLastConnectedDev() {
        // Asks the DAO rather than the in-memory list.
        return devDao.getLastAccessedDevice();
    }

    public Device getStickDevice() {
        if (deviceList == null || deviceList.isEmpty())
            return null;
        Device stickDev = deviceList.get(0);
        // Returns the highest-weight device, and ties keep the earlier one: weights [0, 1, 1] give
        // the device at index 1.
        for (Device dev : deviceList) {
            if (dev.weight > stickDev.weight)
                stickDev = dev;
        }
        return stickDev;
    }

    private Device getExistDeviceBySsid(String ssid) {
        if (deviceList != null && deviceList.size() > 0) {
            for (Device dev : deviceList) {
                // Devices with an empty SSID are skipped so an empty query never matches them.
                if (!StringUtils.isEmpty(dev.ssid) && dev.ssid.equals(ssid))
                    return dev;
            }
        }
        return null;
    }

    /**
     * 根据当前手机已链上的WiFi， 返回已存在设备列表中对应相同框的 设备。
     */
    public Device getDeviceOfCurWiFi() {
        if (deviceList == null || deviceList.isEmpty()) return null;
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); //获取wifi服务
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        String curConnectedSsid = null;
        if (wifiInfo != null && !StringUtils.isEmpty(wifiInfo.getSSID())) {
            // Android reports the SSID wrapped in double quotes, which are stripped before
            // comparing with stored SSIDs.
            curConnectedSsid = StringUtils.stripQuotes(wifiInfo.getSSID());
            if (!StringUtils.isEmpty(curConnectedSsid)) {
                for (Device dev : deviceList) {
                    if (curConnectedSsid.equals(dev.ssid)) {
                        Logger.d(TAG, "find cur device:" + dev.deviceName + ", for phone connected wifi:" + curConnectedSsid);
                        return dev;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 当前手机上已连接的wifi是否是 相机 ssid。
     */
    @Override
    public boolean isDeviceNetworkConnected(String ssid) {
        if (StringUtils.isEmpty(ssid)) return false;
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE); //获取wifi服务
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        if (wifiInfo != null && !StringUtils.isEmpty(wifiInfo.getSSID())
                && StringUtils.stripQuotes(wifiInfo.getSSID()).equals(ssid)) {
            return true;
        }
        return false;
    }

    /**
     * 发现相机后，初始化相机连接信息。
     */
    @Override
    public Device deviceDiscover(Device dummyDevice) {
        // The phone-side SSID is preferred over what the camera reports in several checks below.
        String connectedSsid = ((PhoneService) DalterexSDK.getModule("module_phone")).netMgr.getValidConnectedSsid();
        Logger.d(TAG, "SSID from phone sdk:" + connectedSsid);
        SocDetectInfo detectInfo = null;

        if (dummyDevice == null) {
            // With no candidate device, the type is detected from the current Wi-Fi SSID alone.
            int phoneLinkDevType = socCameraDetector.detectTypeBySsid(NetUtils.getWifiSsid(context));
            detectInfo = socCameraDetector.detectInfoByType(phoneLinkDevType);
        } else {
            // 检查手机link的WiFi是否 与 设备获得的一致, 并优先使用手机connect的结果
            if (!StringUtils.isEmpty(connectedSsid) && !connectedSsid.equals(dummyDevice.ssid)) {
                // When the phone is on a different, already-known camera network, that stored
                // device is returned as is, without probing dummyDevice, saving or changing
                // weights.
                Device existDev = getExistDeviceBySsid(connectedSsid);
                if (existDev != null) {
                    return existDev;
                }
            }
            detectInfo = socCameraDetector.detectDevice(dummyDevice);
        }

        // 检测 没有摄像头。
        if (detectInfo.devType == -1) {
            // 清除已连接的摄像头。
            for (Device dev : deviceList) {
                if (dev.isConnected()) deviceDisconnect(dev);
            }
            return null;
        }

        // 以 手机连接WiFi上报的SSID 为准。
        if (!StringUtils.isEmpty(connectedSsid)) {
            // The phone's SSID replaces the detected one when that one is empty or either contains
            // the other, for example detected "CAM01" and phone "CAM01-X" gives "CAM01-X";
            // unrelated names keep the detected SSID.
            if (StringUtils.isEmpty(detectInfo.ssid) || connectedSsid.contains(detectInfo.ssid)
                    || detectInfo.ssid.contains(connectedSsid)) {
                detectInfo.ssid = connectedSsid;
            }
        }

        String formerSsid = dummyDevice == null ? null : dummyDevice.getSsid();
        // If the candidate's old SSID differs from the resolved one and another stored device owns
        // the new SSID, that device is returned without updating it.
        if (!StringUtils.isEmpty(formerSsid) && !formerSsid.equals(detectInfo.ssid)) {
            Device existDev = getExistDeviceBySsid(detectInfo.ssid);
            if (existDev != null) {
                return existDev;
            }
        }

        Device dev = null;
        for (Device device : deviceList) {
            // A stored device matches on equal type and SSID; for type 8, any two SSIDs starting
            // with "IC_" also match.
            if (detectInfo.devType == device.devType && (device.ssid.equals(detectInfo.ssid)
                    || (detectInfo.devType == 8
                    && device.ssid.startsWith("IC_") && detectInfo.ssid.startsWith("IC_")))) {
                dev = device;
                break;
            }
        }

        if (dev == null) {
            // A new record gets only identity fields here; network fields are filled below for
            // every path.
            dev = new Device();
            dev.devUuid = detectInfo.uuid;
            dev.model = detectInfo.model;
            dev.brand = detectInfo.brand;
            dev.sp = detectInfo.sp;
            deviceList.add(0, dev);
        } else if (dev.devApiType == 4
                && "f2dd3cd7-b026-40aa-aaf4-f6ea07376490".equalsIgnoreCase(dev.devUuid)) {
            // For an API type 4 device holding this fixed uuid, uuid and bssid are cleared so the
            // steps below rebuild them from resolveDeviceMac.
            dev.devUuid = "";
            dev.bssid = "";
            dev.model = detectInfo.model;
            dev.brand = detectInfo.brand;
            dev.sp = detectInfo.sp;
        } else {
            // An existing device keeps its model, brand and sp unless detection reported non-empty
            // values.
            if (!StringUtils.isEmpty(detectInfo.model)) {
                dev.model = detectInfo.model;
                dev.brand = detectInfo.brand;
            }
            if (!StringUtils.isEmpty(detectInfo.sp)) {
                dev.sp = detectInfo.sp;
            }
        }
        if (!StringUtils.isEmpty(detectInfo.fwVersion)) {
            // The firmware version is written both through setVersion and directly to the field.
            dev.setVersion(detectInfo.fwVersion);
            dev.version = detectInfo.fwVersion;
        }
        // Port and IP are looked up by device type alone, not per device.
        int socketPort = socCameraDetector.getSocketPort(detectInfo.devType);
        String deviceIp = socCameraDetector.getDeviceIp(detectInfo.devType);
        if (StringUtils.isEmpty(dev.devUuid)) {
            dev.devUuid = DeviceFeatures.resolveDeviceMac(deviceList, detectInfo.ssid, deviceIp);
        }
        // An empty SSID falls back to the uuid so the name and SSID set below have a value when
        // the uuid does.
        if (StringUtils.isEmpty(detectInfo.ssid)) {
            detectInfo.ssid = dev.devUuid;
        }

        // Runs before the bssid copy, so an empty bssid takes the uuid as this call leaves it.
        DeviceFeatures.prefixUuidWithModel(dev, false);
        // 统一化bssid和uuid保持一致
        if (StringUtils.isEmpty(dev.bssid)) {
            dev.bssid = dev.devUuid;
        }

        if (StringUtils.isNotEmpty(detectInfo.serialNumber)) {
            dev.soc = detectInfo.serialNumber;
        }
        // The display name is the SSID cut by ellipsize to 22 characters.
        dev.deviceName = StringUtils.ellipsize(detectInfo.ssid, 22);
        dev.ssid = detectInfo.ssid;
        dev.wifiPwd = detectInfo.password;
        dev.devType = detectInfo.devType;
        dev.devApiType = detectInfo.devType;
        dev.mailSocketPort = socketPort;
        dev.ipAddrStr = deviceIp;
        dev.appIp = NetUtils.getLocalIp(context);
        dev.lastAccessDate = System.currentTimeMillis();
        // Saved before setDeviceStick, which saves the whole list again after changing weights.
        devDao.save(dev);
        setDeviceStick(dev);
        return dev;
    }

    @Override
    public void deviceConnect(Device dev) {
        // The API type is reset from the device type before the sender and router are chosen for
        // it.
        dev.devApiType = dev.devType;
        // The previous current device is dropped first; deviceDisconnect ignores null and
        // already-disconnected devices.
        if (dev != curConnectedDevice) deviceDisconnect(curConnectedDevice); // 先清空已存在的。
        Logger.d(TAG, "-deviceConnect-" + dev.ssid);

        if (Build.VERSION.SDK_INT >= 23) {
            dev.network = phoneService.netMgr.netConnMgr.getActiveNetwork();
            // On API 23 and later, a device that already reports connected with an active network
            // is treated as connected without rebuilding the router; uCode 0 marks success.
            if (dev.isConnected() && dev.network != null) {
                dev.uCode = 0;
                return;
            }
        } else if (dev.isConnected()) {
            dev.uCode = 0;
            return;
        }

        cmdSender = socCameraDetector.createApiSender(dev);
        AbsDeviceRouter tmpDeviceRouter = socCameraDetector.createRouter(context, dev);
        if (tmpDeviceRouter != null) {
            Logger.d(TAG, "-deviceConnect router-" + tmpDeviceRouter.getClass().getName());

            // Per-type singletons are bound to the device before connectDev so they are ready when
            // the connection starts.
            if (dev.devApiType == 4) {
                RecordingSession.getInstance().bindDevice(dev);
            } else if (dev.devApiType == 7) {
                MenuSettingsStore.getInstance().setDevice(dev);
            } else if (dev.devApiType == 8) {
                ICatchManager.getInstance().updateDevice(dev);
            }

            tmpDeviceRouter.connectDev(dev, 0, true);
            // connectDev reports its outcome in dev.uCode, where 0 means success.
            if (dev.uCode == 0) {
                deviceRouter = tmpDeviceRouter;

                //重置跨模块的缓存变量。
                for (Device tmpDev : deviceList) {
                    // Cached networks on all devices are cleared, then only this device gets the
                    // active network again.
                    tmpDev.network = null;
                }

                if (Build.VERSION.SDK_INT >= 23) {
                    dev.network = phoneService.netMgr.netConnMgr.getActiveNetwork();
                }
                // Heartbeats start and infos are loaded before the recognition check, so a
                // rejected device stays current but is marked not connected.
                setCurConnectDev(dev);
                tmpDeviceRouter.getDevInfosWhenConnected(dev);

                if (!DeviceFeatures.isRecognizedDvr(dev)) {
                    Logger.e(TAG, "not allow to use this app:" + DalterexSDK.appMode.name());
                    dev.status.isConnected = false;
                    return;
                }
                devType = dev.devType;
                if (arCameraBinder != null) {
                    arCameraBinder.onDeviceConnected(dev);
                }
                // Posted only after all checks pass, so listeners see a recognised, current
                // device.
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED, dev));
            } else {
                Logger.e(TAG, "device.uCode：" + dev.uCode);
                dev.status.isConnected = false;
            }
        } else {
            // Without a router nothing else changes; uCode keeps whatever value it had.
            dev.network = null;
        }
    }

    @Override
    public synchronized void deviceDisconnect(Device dev) {
        // Synchronized so concurrent disconnect messages do not tear down the router twice at
        // once; null or not-connected devices are ignored.
        if (dev == null || !dev.status.isConnected) return;
        if (deviceRouter != null && deviceRouter.udpSocketHandler != null)
            deviceRouter.udpSocketHandler.close();

        heartbeatMgr.stop(dev);
        if (arCameraBinder != null) {
            arCameraBinder.onDeviceDisconnected(dev);
        }
        dev.clearStatus();
        deviceRouter = null;

        // Listeners receive the device after its status has been cleared.
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_DISCONNECTED, dev));
        Logger.d(TAG, "device is disconnected:" + dev.ssid);

        // Shared state resets whichever connected device is passed, and curConnectedDevice is
        // cleared even when dev was not the current one.
        supportCmdSet.clear();
        GpsStatusUtil.liveCheckGpsPointList.clear();
        curConnectedDevice = null;
        curWorkMode = CAMERA_MOVIE_MODE;
        if (cachePriviewBitmap != null && !cachePriviewBitmap.isRecycled())
            cachePriviewBitmap.recycle();
        cachePriviewBitmap = null;
    }

    @Override
    public void deviceDelete(Device dev) {
        if (dev.isConnected()) {
            // Disconnects first so heartbeats and the router are stopped before the record
            // disappears.
            deviceDisconnect(dev);
        }
        deviceList.remove(dev);
        devDao.delete(dev.id);
        // Cloud records are removed by uuid, the local record by id.
        devCloudDao.deleteDeviceCloudByUuid(dev.devUuid);

        // If the deleted device was the sticky one, the new first device becomes weight 1:
        // deleting the sticky device from [A, B] makes B sticky and saves it.
        if (dev.weight > 0 && !deviceList.isEmpty()) {
            deviceList.get(0).weight = 1;
            devDao.save(deviceList.get(0));
        }
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_LIST_DATA_CHANGE, dev));
    }

    public void deviceDeleteAll() {
        if (!deviceList.isEmpty()) {
            for (Device dev : deviceList) {
                if (dev.isConnected()) deviceDisconnect(dev);
                devDao.delete(dev.id);
                devCloudDao.deleteDeviceCloudByUuid(dev.devUuid);
            }
            deviceList.clear();
            // One change event with a null parameter covers the whole list; an empty list posts
            // nothing.
            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_LIST_DATA_CHANGE, null));
        }
    }

    public synchronized void setDeviceStick(Device dev) {
        // Already sticky means no save and no event.
        if (dev.weight == 1) return;
        for (Device d : deviceList) {
            d.weight = 0;
        }
        dev.weight = 1;
        // The whole list is saved because every weight may have changed.
        devDao.save(deviceList);
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_LIST_DATA_CHANGE, dev));
    }

    /**
     * 设置心跳开关状态。
     */
    @Override
    public void setHearbeatEnable(boolean isEnable) {
        // Does nothing when no device is current; the overload below takes the device explicitly.
        if (curConnectedDevice == null) return;
        if (isEnable) {
            heartbeatMgr.start(curConnectedDevice);
        } else {
            heartbeatMgr.stop(curConnectedDevice);
        }
    }

    @Override
    public void setHearbeatEnable(Device dev, boolean isEnable) {
        if (isEnable) {
            heartbeatMgr.start(dev);
        } else {
            heartbeatMgr.stop(dev);
        }
    }

    // -----------------------------端连接管理---------------------------------------------------------------

    /**
     * 连接后的操作。
     */
    private void setCurConnectDev(Device dev) {
        Logger.d(TAG, "setCurConnectDev dev = " + (dev != null ? dev.deviceName : "null"));
        curConnectedDevice = dev;
        // Heartbeats start as soon as the device becomes current.
        heartbeatMgr.start(curConnectedDevice);
    }

    /**
     * 回到预览界面：恢复预览模式及录像状态。
     */
    public void backToPreviewUI() {
        // Assumes a current device is set; backToPreviewUI does not check for null.
        Device dev = curConnectedDevice;
        // The preview puts a live-mode camera into movie mode for the settings, so its live mode is
        // sent again whatever the work mode is now.
        if (dev.devApiType == 7) {
            // API type 7 devices restore the mode mapped from the last capture or record state.
            swithchWorkMode(dev, GoPlusUtils.mapModeValue(RecordingState.curCaptureOrRecordMode, false));
        } else if (DeviceRules.supportsLiveMode(dev)) {
            switchLiveModeFromValue(dev, curLiveMode);
        } else {
            swithchWorkMode(dev, CAMERA_MOVIE_MODE);
            // For this brand and model, a two-second pause follows the mode switch before the
            // record status is queried.
            if (!StringUtils.isEmpty(dev.brand) && dev.brand.equals("WJC")
                    && !StringUtils.isEmpty(dev.model) && dev.model.equals("3970")) {
                ThreadUtil.sleep(2000L);
            }
        }
        // Refreshes recordInfo so isStarted is current before comparing it with the saved UI
        // state.
        cmdSender.getMediaRecordStatus(dev);
        RecordInfo recordInfo = dev.recordInfo;
        // uiHistoryStatus of -1 means nothing to restore, 1 recording and 0 stopped; status 1 with
        // isStarted false sends a start request, retried once after 300 ms.
        if (recordInfo.uiHistoryStatus != -1 && recordInfo.uiHistoryStatus != (recordInfo.isStarted ? 1 : 0)) {
            Logger.e(TAG, "player resume rec status 1");
            ApiResult apiResult = cmdSender.setMediaRecordStatus(dev, dev.recordInfo.uiHistoryStatus == 1);
            if (!apiResult.isSuccess()) {
                ThreadUtil.sleep(300L);
                apiResult = cmdSender.setMediaRecordStatus(dev, dev.recordInfo.uiHistoryStatus == 1);
            }
            if (apiResult.isSuccess()) {
                // Posts isStarted as the record info holds it after the request.
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE, Boolean.valueOf(dev.recordInfo.isStarted)));
            }
        }
        // Cleared whether or not the restore succeeded, so it is attempted only once per return to
        // preview.
        dev.recordInfo.uiHistoryStatus = -1;
        Logger.e(TAG, "player resume rec status 2");
    }

    /**
     * 进行预览。
     */
    public boolean openRtspDemuxer() {
        // Needs initRtspDemuxer to have run; returns true both when already started and after
        // starting.
        if (rtspDemuxer.isStarted()) return true;
        rtspDemuxer.setCallback(arCameraBinder);
        playCtrlUtils = new PreviewController(rtspDemuxer, this);
        playCtrlUtils.startPreviewSync(curConnectedDevice);
        return true;
    }

    public void initRtspDemuxer(Context context) {
        rtspDemuxer = new RtspDemuxerImpl(null, context);
        // Starts in stream mode 0 and disabled; enabling is left to later calls.
        rtspDemuxer.streamMode = 0; // 设置默认。
        rtspDemuxer.setEnabled(false);
    }

    /**
     * 网络视频停止。
     */
    public boolean closeRtspDemuxer() {
        // A second call does nothing because the controller is nulled here.
        if (playCtrlUtils != null) {
            playCtrlUtils.stopPreview();
            playCtrlUtils = null;
            arCameraBinder.onPreviewStopped();
        }
        return true;
    }

    // -----------------------------端连接管理---------------------------------------------------------------

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onDeviceMsgReceive(CameraEBusMsg msg) {
        switch (msg.msgId) {
            // Power-off, session timeout and Wi-Fi loss all disconnect the device carried in
            // msg.param, on a background thread.
            case CameraEBusMsg.DEVICE_POWEROFF_MSG:
            case CameraEBusMsg.DEVICE_SESSION_TIMEOUT:
            case CameraEBusMsg.DEVICE_WIFI_DISCONNECTED:
                deviceDisconnect((Device) msg.param);
                break;

            default:
                break;
        }
    }

    // ---------------------------------设备功能API---------------------------------------------------------

    public int switchCamera(Device dev) {
        return deviceRouter.switchCamera(dev);
    }

    /**
     * 切换模式：拍照、录像、回放、设置
     */
    public synchronized boolean swithchWorkMode(Device device, @WorkMode int workMode) {
        // The same mode returns true without contacting the device.
        if (workMode == curWorkMode) return true;
        // API type 1 devices refuse the switch when their storage cannot work.
        if (device.devApiType == 1 && !device.status.isStorageCanWork()) {
            Logger.d(TAG, "sd card can't work.");
            return false;
        }

        isSwitchingMode = true;
        int count = 0;
        // Polls in 300 ms steps while preview runs and the isNotType7 check passes; after 34
        // sleeps count reaches 10200 and the wait gives up.
        while (count < 10000 && isPreviewRunning && DeviceFeatures.isNotType7(device)) {
            ThreadUtil.sleep(300L);
            count += 300;
            Logger.d(TAG, "wait player task pool: " + count);
        }
        if (count >= 10000) {
            isPreviewRunning = false;
            Logger.w(TAG, "wait player task pool timeout !");
        }
        // Movie mode pauses remote downloads and waits for them to stop before the device changes
        // mode.
        if (workMode == CAMERA_MOVIE_MODE) {
            ((AlbumService) DalterexSDK.getModule("module_album")).remoteResService.downloadKeeper.pauseAndWait();
            ((AlbumService) DalterexSDK.getModule("module_album")).cameraDownloadMgr.stopDownloadAndWait();
        }
        Logger.d(TAG, "[start] to switch mode to " + workMode + ",current mode is:" + curWorkMode);
        boolean flag = _swithchWorkMode(device, workMode);
        Logger.d(TAG, "[end] to switch mode to " + workMode + ", is success:" + flag);
        // Cleared after the attempt whether it succeeded or not.
        isSwitchingMode = false;

        return flag;
    }

    private boolean _swithchWorkMode(Device device, int workMode) {
        boolean bRet = false;
        // Code 0 from the router means the device accepted the mode.
        int iRet = deviceRouter.setMediaWorkMode(device, workMode).code;
        if (iRet == 0) {
            bRet = true;
            curWorkMode = workMode;
            // 拍照/录像模式切换后重新加载设置，并重置直播模式序号
            if (DeviceRules.supportsLiveMode(device)
                    && (curWorkMode == CAMERA_PHOTO_MODE || curWorkMode == CAMERA_MOVIE_MODE)) {
                deviceRouter.settingRouter.asynLoadingSetting(device);
                curLiveModeIndex = 0;
            }
            // Listeners learn the new mode only on success.
            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_WORKMODE_CHANGED, curWorkMode));
        }
        return bRet;
    }

    public boolean switchLiveMode(Device device, int liveModeIndex) {
        int liveMode = -1;
        // The index selects a string option from the list for the current mode and is parsed as
        // the device value; other modes return false.
        if (curWorkMode == CAMERA_PHOTO_MODE) {
            liveMode = Integer.parseInt(device.params.liveModeSnapshotOptions[liveModeIndex]);
        } else if (curWorkMode == CAMERA_MOVIE_MODE) {
            liveMode = Integer.parseInt(device.params.liveModeRecOptions[liveModeIndex]);
        } else {
            return false;
        }

        // A value equal to curLiveMode returns true without a device call.
        if (liveMode != curLiveMode) {
            boolean bRet = false;
            ApiResult apiResult = deviceRouter.setMediaWorkMode(device, liveMode);
            // Waits 500 ms and reloads settings whatever the result, then updates state only on
            // code 0.
            ThreadUtil.sleep(500L);
            deviceRouter.settingRouter.asynLoadingSetting(device);
            bRet = (apiResult.code == 0) ? true : false;
            if (bRet) {
                curLiveMode = liveMode;
                curLiveModeIndex = liveModeIndex;
            } else {
                return false;
            }
        }

        return true;
    }

    public boolean switchLiveModeFromValue(Device device, int liveMode) {
        boolean bRet = false;
        // Sends the raw value, then works out the work mode from which option list contains it.
        ApiResult apiResult = deviceRouter.setMediaWorkMode(device, liveMode);
        ThreadUtil.sleep(500L);
        deviceRouter.settingRouter.asynLoadingSetting(device);
        bRet = (apiResult.code == 0) ? true : false;
        if (bRet) {
            // prepare current index value and workmode value
            int photoIndex = DeviceParamInfo.indexOf(device.params.liveModeSnapshotOptions, liveMode);
            if (photoIndex >= 0) {
                curWorkMode = CAMERA_PHOTO_MODE;
                curLiveMode = liveMode;
                curLiveModeIndex = photoIndex;
            } else {
                int recIndex = DeviceParamInfo.indexOf(device.params.liveModeRecOptions, liveMode);
                if (recIndex >= 0) {
                    curWorkMode = CAMERA_MOVIE_MODE;
                    curLiveMode = liveMode;
                    curLiveModeIndex = recIndex;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public synchronized void updatePreviewCachedBitmap(Bitmap bitmap) {
        // A null bitmap is ignored and the old one kept; otherwise the old one is recycled before
        // being replaced.
        if (null != bitmap) {
            if (null != cachePriviewBitmap && !cachePriviewBitmap.isRecycled()) {
                cachePriviewBitmap.recycle();
            }
            cachePriviewBitmap = bitmap;
        }
    }

    public ApiResult takePhoto(Device device) {
        ApiResult apiResult = deviceRouter.takePhoto(device, curWorkMode);
        // Waits 500 ms for type 4 devices and 1500 ms for others before returning the result.
        ThreadUtil.sleep(device.devType == 4 ? 500L : 1500L);
        return apiResult;
    }

    public ApiResult syncTimeFormat(int format) {
        // Uses the current device; cmdSender comes from the last connect attempt.
        return cmdSender.setDevTimeFormat(curConnectedDevice, format);
    }
}
