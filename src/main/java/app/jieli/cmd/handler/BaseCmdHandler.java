/*
 * Turns a device-pushed notification result into one call per command. handleResponse lets through
 * only a NotifyMessage with code 0 whose notify info and parameter map are both non-null. It then
 * passes the target device, the notification topic and that map to the subclass's handleCmd. The
 * path and parameter builders give no path and an empty parameter string. Each handler instance
 * owns its own CmdStateUpdater, so state kept there, such as the last usable GPS point, is per
 * handler.
 */
package app.jieli.cmd.handler;

import androidx.collection.ArrayMap;

import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import app.camera.remote.CommandHandler;
import app.cmd.json.NotifyMessage;

import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * 杰理基础CMD处理类
 **/
public abstract class BaseCmdHandler implements CommandHandler {
    /**
     * Shared by every call on this handler, so the updater's lastGpsInfo carries over from one
     * notification to the next.
     */
    public CmdStateUpdater helper = new CmdStateUpdater();

    @Override
    public void handleResponse(final AbsApi api, final ApiResult result) {
        // A result of another type, or one with a nonzero code, is dropped silently.
        if (!(result instanceof NotifyMessage) || result.code != 0) return;
        final NotifyMessage notifyMessage = (NotifyMessage) result;
        final CmdInfo notifyInfo = notifyMessage.notifyInfo;
        if (notifyInfo == null) return;

        final ArrayMap<String, String> params = notifyInfo.getParams();
        if (params == null) return;
        // The result target is cast to Device, so a target of any other type throws
        // ClassCastException here.
        final Device device = (Device) result.target;
        // The command name is the notification topic, not a value inside the parameter map.
        final String cmdName = notifyMessage.notifyTopic;
        handleCmd(device, cmdName, params);
    }

    /**
     *  处理[设备]主动发出的通知[命令]
     *  @param device 设备
     *  @param cmdName 命令名字
     *  @param cmdNameValues 命令参数
     *  */
    public abstract void handleCmd(Device device, String cmdName, ArrayMap<String, String> cmdNameValues);

    @Override
    public String buildPath(AbsApi api, ApiRequest apiRequest) {
        // No request path is built for these commands.
        return null;
    }

    @Override
    public String buildParams(AbsApi api, Device device) {
        return "";
    }
}
