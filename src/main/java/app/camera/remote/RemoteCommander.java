/*
 * Sends one API command to a device and blocks until its result is ready. send filters out
 * unsupported commands for API type 1 and picks a handler from CommandRouter when none is given.
 * It may wait before calling execute, which builds the call through the handler and sends it on
 * the device's command transport under a shared static lock. Back in send, a session-expiry code
 * posts an EventBus message and the handler parses the result.
 */
package app.camera.remote;

import org.greenrobot.eventbus.EventBus;

import app.bootstrap.AppBootstrap;
import app.camera.link.NvtUtils;

import app.bootstrap.util.DelayUtil;
import app.util.StringUtils;
import lib.base.util.Logger;
import base.network.TransportLayer;
import base.network.http.HttpMethod;
import base.network.request.ApiCall;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.util.concurrent.locks.ReentrantLock;

/** Sends commands to a device through its {@link CommandHandler}. */
public class RemoteCommander {
    public static ReentrantLock sendLock;
    /**
     * Zero until a send has been timed; it is updated only after the wait in send.
     */
    public static long lastSendTime;

    static {
        sendLock = new ReentrantLock();
    }

    /** 发送命令 */
    public static ApiResult send(Device device, AbsApi api) {
        return send(device, api, null, null);
    }

    /**
     * 发送命令
     *
     * @param param 需要设置到发送对象当中的参数
     */
    public static ApiResult send(Device device, AbsApi api, Object param) {
        return send(device, api, param, null);
    }

    /**
     * 发送消息
     *
     * @return 阻塞式调用
     */
    public static ApiResult send(Device device, AbsApi api, Object param, CommandHandler handler) {
        // A null device returns code -1 without touching the router or the transport.
        if (device == null) {
            ApiResult result = new ApiResult();
            result.code = -1;
            return result;
        }

        //for nvt FW camera
        if (device.devApiType == 1) {
            String cmd = NvtUtils.resolveCmdForDevice(api, device);

            // The support check is skipped when the resolved command is non-empty and either no
            // supported commands are known or the command is 3002. Otherwise a command missing
            // from the set, an empty one included, returns code 0 without sending, and only the
            // two mailbox APIs skip the log.
            if (!StringUtils.isEmpty(cmd) && (CameraService.supportCmdSet.size() <= 0
                    || cmd.equals("3002"))) {
                //not check
            } else if (!CameraService.supportCmdSet.contains(cmd)) {
                ApiResult result = new ApiResult();
                result.code = 0;

                if (api != AbsApi.Basic_Msg_MailBox_2 &&
                        api != AbsApi.Basic_Msg_MailBox_3) {
                    Logger.d("RemoteOptor", "nvt cmd not support for api:" + api.name());
                    Logger.d("RemoteOptor", "nvt cmd not support for final key:" + cmd +
                            ",cmd.nvtCmd :" + api.nvtCmd);
                }
                return result;
            }
        }

        ApiResult tpResult = null;
        TransportLayer tp = null;
        ApiCall tpCall = new ApiCall(device);
        tpCall.api = api;

        // A handler passed in overrides routing. A null from the router makes execute return a
        // default result and skips handleResponse.
        if (handler == null) {
            handler = CommandRouter.getInstance().getHandler(api.module, device.devApiType);
        }

        try {
            Logger.d("RemoteOptor", "----" + "\n[CMD]" + api.name() + "" + "\n[PARAM]" + param);
            // Waits 100 ms on the first send or when the last timed send was under 100 ms ago.
            // With lastSendTime 1000, a send at 1050 waits, while one at 1200 goes at once.
            if (System.currentTimeMillis() - lastSendTime < 100L || lastSendTime == 0) {
                //try wait
                DelayUtil.sleep(100L);
                lastSendTime = System.currentTimeMillis();
            }
            tp = device.getTransportLayer(Device.CMD_TP);
            tpResult = execute(device, tp, handler, tpCall, param);
        } catch (Throwable throwable) {
            Logger.error("RemoteOptor", throwable);
            tpResult = new ApiResult();
            // Any throwable returns code 4106 directly, so the session check and handleResponse
            // are skipped.
            tpResult.code = 4106;
            return tpResult;
        }

        tpResult.device = device;
        if (tpResult.code == 8198) {//session invalid
            Logger.d("RemoteOptor", "session error.");
            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_SESSION_TIMEOUT, device));
        }

        // A throwing handler is logged, and the result is still returned as received.
        if (handler != null) {
            try {
                handler.handleResponse(api, tpResult);
            } catch (Throwable throwable) {
                Logger.error("RemoteOptor", "" + tpResult.message, throwable);
            }
        }
        return tpResult;
    }

    /**
     * Blocked invoke {@link TransportLayer#send(ApiCall)}. Command change by
     * {@link CommandHandler#buildParams(AbsApi, Device)}. Path by
     * {@link CommandHandler#buildPath(AbsApi, base.network.request.ApiRequest)}
     */
    public static ApiResult execute(Device device, TransportLayer trans, CommandHandler handler,
                                    ApiCall tpCall, Object param) {
        // With no handler, or an empty string from buildParams, nothing is sent and a default
        // ApiResult comes back.
        if (handler == null) {
            return new ApiResult();
        }
        String cmd = handler.buildParams((AbsApi) tpCall.api, device);
        if (StringUtils.isEmpty(cmd)) {
            ApiResult result = new ApiResult();
            return result;
        }
        //重写当前Call指令
        tpCall.params = cmd;
        if (device.devApiType == 6) {
            // this API type reads device info with GET and sends everything else with POST
            if (cmd.contains("getdeviceinfo")) {
                tpCall.method = HttpMethod.HTTP_METHOD_GET;
            } else {
                tpCall.method = HttpMethod.HTTP_METHOD_POST;
            }
        } else {
            // Other types get the method from getHttpMethod using the device's API type value; for
            // example, type 3 gives GET and type 7 gives POST.
            tpCall.method = CommandRouter.getInstance().getHttpMethod(tpCall.device.devApiType);
        }
        tpCall.param = param;
        // buildPath runs after params, method and param are set, and it receives the same call
        // object.
        tpCall.url = handler.buildPath((AbsApi)tpCall.api, tpCall);

        // sends are serialized unless the device config flag skips the lock
        if (!AppBootstrap.getInstance().cameraRegistry.getDeviceAdapter(device).isLapseEnabled()) {
            sendLock.lock();
        }
        ApiResult tpResult = null;
        try {
            tpResult = trans.send(tpCall);
        } catch (Exception e) {
            Logger.error("RemoteOptor", e);
        } finally {
            // Unlocks only if this thread took the lock, since the lock is not taken when the
            // lapse flag is set.
            if (sendLock.isHeldByCurrentThread()) {
                sendLock.unlock();
            }
        }
        // A transport exception or a null return both become code 4106, so callers never get null.
        if (tpResult == null) {
            tpResult = new ApiResult();
            tpResult.code = 4106;
        }
        return tpResult;
    }
}
