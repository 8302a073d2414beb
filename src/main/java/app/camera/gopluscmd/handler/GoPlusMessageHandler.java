/*
 * Links the generic command-handler interface to GoPlusCmdHandlerHelper. Successful status replies
 * are unpacked and handed to one helper, whose debounce counters last as long as this handler.
 * Outgoing messages are inspected only to mark a card removal, and the path and parameter builders
 * return null.
 */
package app.camera.gopluscmd.handler;

import app.camera.remote.CommandHandler;
import app.camera.gopluscmd.model.StatusMessage;

import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.goplus.model.GoPlusMailMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import generalplus.com.GPCamLib.MsgObj;

/**
 * 普翔平台消息处理器
 */
public class GoPlusMessageHandler implements CommandHandler {

    public GoPlusCmdHandlerHelper cmdHelper = new GoPlusCmdHandlerHelper();

    @Override
    public void handleResponse(AbsApi api, ApiResult r) {
        if (r instanceof StatusMessage) {
            StatusMessage msg = ((StatusMessage) r);
            // Replies with a nonzero code or no MsgObj are dropped. msg.data is cast to Device, so
            // it must carry the camera.
            if (msg.code == 0) {
                MsgObj msgObj = msg.msgObj;
                if (msgObj == null) {
                    return;
                }
                Device camera = (Device) msg.data;
                cmdHelper.handleCommand(camera, msgObj);
            }
        }
    }

    @Override
    public void onSend(Device camera, Object mailMsgId, Object request) {
        // 仅在SD卡拔出时进行状态设定
        if (null == camera) return;
        if (null == request) return;
        if (null == mailMsgId) return;
        if (!(mailMsgId instanceof GoPlusMailMsg)) return;
        if (!(request instanceof StatusMessage)) return;
        StatusMessage statusMessage = (StatusMessage) request;
        if (!statusMessage.isValid()) return;
        if (null == statusMessage.msgObj) return;
        GoPlusMailMsg msgId = (GoPlusMailMsg) mailMsgId;
        // Only SD_UNPLUGIN has an effect once every guard passes. It sets state 2, the value
        // updateSdStatus assigns when the device reports card code 0.
        switch (msgId) {
            case SD_UNPLUGIN: {
                camera.status.sdcardState = 2;
                break;
            }
        }
    }

    @Override
    public String buildPath(AbsApi api, ApiRequest r) {
        return null;
    }

    @Override
    public String buildParams(AbsApi api, Device camera) {
        return null;
    }
}
