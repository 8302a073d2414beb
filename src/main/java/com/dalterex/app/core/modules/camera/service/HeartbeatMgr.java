/*
 * Keeps a connected camera alive and polled. start picks a link handler by the device's
 * devApiType; the handler runs its own socket check and reports back through socketStopped. For
 * most types, start also launches a timer that sends a mailbox or keep-alive command every 4
 * seconds, and for GPS-capable devices a timer that queries GPS every second. Both timer tasks
 * read the shared isRunning flag and the static pause flags, so pausing skips ticks without
 * cancelling the timers. Calls go start, then stop or destroy; socketStopped with -1 tears down
 * the timers and reports a disconnect to CameraService.
 */
package com.dalterex.app.core.modules.camera.service;

import androidx.collection.ArrayMap;

import app.bootstrap.data.prefs.PreferenceUtil;
import app.camera.remote.RemoteCommander;
import app.device.cam.DetectCallback;
import app.camera.allwin.link.AllwinTcpSocketHandler;
import app.detect.CommandUtil;
import lib.sdk.app.core.device.protocol.link.http.HttpHeartbeatClient;
import app.camera.router.JieliUtils;
import app.camera.router.RecordingSession;
import app.cmd.json.JlCmdInfo;
import app.camera.link.MailSocketClient;
import app.nello.NelloMgr;
import app.nello.cmd.NelloCmd;
import app.device.mode.RecordingState;
import lib.base.util.Logger;
import app.kit.base.common.util.ThreadUtil;
import lib.net.api.ApiResult;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Timer;
import java.util.TimerTask;

public class HeartbeatMgr implements DetectCallback.SocketStopListener {

    public static final String MAIL_SOCKET_SUPPORT_CHECK_TIME_KEY = "MAIL_SOCKET_SUPPORT_CHECK_TIME";
    /**
     * Number of starts that probe the mail socket for a devApiType 1 device before the probe is
     * dropped; the running count is stored in preferences per device UUID.
     */
    public static final int MAIL_SOCKET_SUPPORT_CHECK_TIME = 3;//邮箱socket检查次数
    public static int GPS_CHECK_PERIOD = 1000;//1秒
    public static int MAIL_CHECK_PERIOD = 4 * 1000;//4秒

    /**
     * Returned as is for devApiType 8, so a heartbeat tick for that type sends no request at all.
     */
    public ApiResult successRspMsg = new ApiResult();
    public int gpsErrCount = 0;//gps错误次数
    /**
     * Incremented on every mailbox tick; its remainders choose the extra queries in checkCmdMail.
     */
    public int hbCount = 0;//心跳计数
    /**
     * Consecutive tire-pressure query failures; once it reaches 2 the tire queries stop until
     * initParam resets it on the next start.
     */
    public int tireQueryTireErrCount = 0;//心跳查询胎压错误次数

    public static final String TAG = "HeartbeatMgr";
    public DetectCallback socketShakeHandler;
    public CameraService cameraService;
    public Device curDevice;
    public Timer httpMailTimer;
    public Timer gpsPosTimer;
    public boolean isRunning;
    /**
     * Only isGpsPaused starts as true; isPaused defaults to false, so mailbox ticks run at once
     * while GPS ticks are skipped until isGpsPaused is cleared. Both are static, so they apply to
     * every instance.
     */
    public static boolean isPaused, isGpsPaused = true;

    public HeartbeatMgr(CameraService cameraService) {
        this.cameraService = cameraService;
    }

    /**
     * Type 6 only opens its TCP handler and starts no timers, so it gets no mailbox or GPS
     * polling. Types 3 and 10 open their socket client and the timers. Types without a branch get
     * the timers alone.
     */
    private void _startHeartbeat(Device dev) {
        curDevice = dev;
        this.initParam();

        // For type 1, a device with supportMailSocket 1 always gets the socket; otherwise the
        // socket is probed on each start until the stored count reaches 3. Example: counts 0, 1
        // and 2 probe and store 1, 2 and 3; the next start reads 3 and skips the probe, unless
        // supportMailSocket is -1, which keeps probing.
        if (dev.devApiType == 1) {
            int socketCheckTime = PreferenceUtil.get(MAIL_SOCKET_SUPPORT_CHECK_TIME_KEY + dev.devUuid + "_tagint", 0);
            if (dev.supportMailSocket == 1) {
                socketShakeHandler = new MailSocketClient();
                socketShakeHandler.checkSocket(curDevice, this);
                this.startHttpTimer();
            } else if (socketCheckTime >= MAIL_SOCKET_SUPPORT_CHECK_TIME && dev.supportMailSocket != -1) {
                this.startHttpTimer();//不再检测socket
            } else {
                PreferenceUtil.put(MAIL_SOCKET_SUPPORT_CHECK_TIME_KEY + dev.devUuid + "_tagint", socketCheckTime + 1);
                this.startHttpTimer();
                socketShakeHandler = new MailSocketClient();
                socketShakeHandler.checkSocket(curDevice, this);
            }
        } else if (dev.devApiType == 3) {
            socketShakeHandler = new HttpHeartbeatClient();
            socketShakeHandler.checkSocket(curDevice, this);
            this.startHttpTimer();
        } else if (dev.devApiType == 6) {
            socketShakeHandler = new AllwinTcpSocketHandler();
            socketShakeHandler.checkSocket(curDevice, this);
        } else if (dev.devApiType == 10) {
            socketShakeHandler = new app.camera.router2.MailSocketClient();
            socketShakeHandler.checkSocket(curDevice, this);
            this.startHttpTimer();
        } else {
            this.startHttpTimer();
        }
    }

    /**
     * Sends one heartbeat request chosen by devApiType and reports whether the deciding response
     * has code 0; the other requests in the same tick only matter for their side effects.
     */
    private boolean checkCmdMail(Device dev) {
        ApiResult rsp;
        this.hbCount++;
        long startTime = System.currentTimeMillis();
        if (curDevice.devApiType == 4) {
            ArrayMap<String, String> settings = new ArrayMap<>();
            JlCmdInfo setting = JlCmdInfo.createSetting("CTP_KEEP_ALIVE", settings);
            rsp = RecordingSession.getInstance().send(setting);
        } else if (curDevice.devApiType == 7) {
            rsp = RecordingState.getState(true);
        } else if (curDevice.devApiType == 8) {
            rsp = successRspMsg;
        } else if (curDevice.devApiType == 5) {
            rsp = NelloMgr.getInstance().sendCmd(NelloCmd.create(286331153));
        } else if (curDevice.devApiType == 10) {
            rsp = RemoteCommander.send(dev, AbsApi.Basic_Msg_MailBox, null);
        } else {
            // Default path: every tick sends the basic mailbox query, even ticks add Mailbox_2,
            // and ticks divisible by 3 add Mailbox_3, whose result replaces rsp. Example: at
            // hbCount 6 all three are sent with 1-second pauses, and success is judged on
            // Mailbox_3.
            rsp = RemoteCommander.send(dev, AbsApi.Basic_Msg_MailBox, null);
            if(hbCount % 2 == 0){
                ThreadUtil.sleep(1000);
                RemoteCommander.send(dev, AbsApi.Basic_Msg_MailBox_2, null);
            }
            if(hbCount % 3 == 0){
            	ThreadUtil.sleep(1000);
            	rsp = RemoteCommander.send(dev, AbsApi.Basic_Msg_MailBox_3, null);
            }
            // Type 2 also queries the SD card and then the microphone, so the microphone result
            // decides the tick's success.
            if (curDevice.devApiType == 2) {
                ThreadUtil.sleep(1000);
                RemoteCommander.send(dev, AbsApi.DEV_SDCARD_STATUS_QUERY, null);
                rsp = RemoteCommander.send(dev, AbsApi.Config_QUERY_Voice_Microphone, null);//查询麦克风
                //app是xbhk版本，并且连续两次查询都失败,以后就不再查询
                if (DalterexSDK.appMode == AppMode.xbhk && tireQueryTireErrCount < 2) {
                    ApiResult tireFront = RemoteCommander.send(dev, AbsApi.Tire_info_front, null);//查询胎压
                    ApiResult tireRear = RemoteCommander.send(dev, AbsApi.Tire_info_rear, null);//查询胎压
                    ApiResult hasTireVolt = RemoteCommander.send(dev, AbsApi.Config_Volgate_level, null);//查询是否有电压
                    // A success on either the front tire or the voltage query resets the failure
                    // count to 0.
                    if (tireFront.isSuccess() || hasTireVolt.isSuccess()) {
                        tireQueryTireErrCount = 0;
                    } else {
                        tireQueryTireErrCount++;
                    }
                }
            }
        }

        if (rsp.code == 0) {
            return true;
        }
        return false;
    }

    /**
     * Mail timer task: skips the tick while stopped or paused; otherwise it runs checkCmdMail on
     * the current device and ignores the returned flag.
     */
    public class CmdMailTimerTask extends TimerTask {

        private CmdMailTimerTask() {
        }

        @Override
        public void run() {
            if (!isRunning || isPaused) {
                return;
            }
            checkCmdMail(curDevice);
        }
    }

    /**
     * GPS timer task: cancels its own timer after more than 10 consecutive failures. Traced:
     * failures 1 to 11 raise gpsErrCount to 11, and the 12th failure cancels, about 12 seconds at
     * the 1-second period. Any success resets the count to 0.
     */
    public class GpsPosTimerTask extends TimerTask {

        private GpsPosTimerTask() {
        }

        @Override
        public void run() {
            if (!isRunning || isGpsPaused) {
                return;
            }
            ApiResult rsp = cameraService.cmdSender.queryRtsGpsInfo(curDevice);
            if (!rsp.isSuccess()) {
                if (gpsErrCount > 10) {
                    if (gpsPosTimer != null) {
                        gpsPosTimer.cancel();
                        gpsPosTimer = null;
                    }
                    Logger.warn(TAG, "this device is not support preview gps ,timer canceled.");
                } else {
                    gpsErrCount++;
                }
            } else {
                gpsErrCount = 0;
            }
        }
    }

    /**
     * Resets run state for a new start; hbCount is not reset and keeps counting across starts.
     */
    private void initParam() {
        isRunning = true;
        tireQueryTireErrCount = 0;
        gpsErrCount = 0;
    }

    /**
     * The null checks mean repeated calls create each timer at most once. The mail task first runs
     * after 4 seconds and then every 4; the GPS task runs at once and then every second. The GPS
     * timer starts only for devices that CommandUtil reports as GPS-capable or that pass
     * JieliUtils.isType4Device.
     */
    private void startHttpTimer() {
        if (httpMailTimer == null) {
            httpMailTimer = new Timer("HeartbeatMgr");
            httpMailTimer.schedule(new CmdMailTimerTask(), MAIL_CHECK_PERIOD, MAIL_CHECK_PERIOD);
        }

        if (gpsPosTimer == null) {
            if (CommandUtil.isGpsSupported(curDevice) || JieliUtils.isType4Device(curDevice)) {
                gpsPosTimer = new Timer("HttpGpsPosition");
                gpsPosTimer.schedule(new GpsPosTimerTask(), 0, GPS_CHECK_PERIOD);
            }
        }
    }

    /**
     * Cancels and clears both timers so the next startHttpTimer builds fresh ones, since a
     * cancelled java.util.Timer cannot take new tasks.
     */
    private void stopHttpTimer() {
        if (httpMailTimer != null) {
            httpMailTimer.cancel();
            httpMailTimer = null;
        }

        if (gpsPosTimer != null) {
            gpsPosTimer.cancel();
            gpsPosTimer = null;
        }
    }


    /**
     * Does nothing before the first start; otherwise stops the current device.
     */
    public synchronized void destroy() {
        if (curDevice == null) {
            return;
        }
        this.stop(curDevice);
    }

    @Override
    public void socketStopped(int resultCode) {
        if (resultCode == -1) {
            stopHttpTimer();
            cameraService.deviceDisconnect(curDevice);
        }
    }


    /**
     * Stops the current device first, so start finds isRunning false and reopens dev even when it
     * is the same device.
     */
    public void restart(Device dev) {
        this.stop(curDevice);
        start(dev);
    }

    /**
     * Returns without change when dev equals the running device; a different or stopped device
     * causes the old one to be stopped and the heartbeat to be rebuilt for dev.
     */
    public synchronized void start(Device dev) {
        if (curDevice != null) {
            if (curDevice.equals(dev) && isRunning) {
                return;
            } else {
                stop(curDevice);//连接到另一台设备，之前的连接应该先关闭
            }
        }
        this._startHeartbeat(dev);
    }

    /**
     * Acts only when destDev is the very same object as curDevice (or none is set) and the manager
     * is running, so a stop aimed at another device leaves the current session alone. curDevice is
     * kept after stopping.
     */
    public void stop(Device destDev) {
        if(curDevice != null && curDevice != destDev) {
            return;
        }

        if (!isRunning) {
            return;
        }

        if (null != socketShakeHandler) {
            socketShakeHandler.stop();
            socketShakeHandler = null;
        }
        this.stopHttpTimer();
        isRunning = false;
    }
}
