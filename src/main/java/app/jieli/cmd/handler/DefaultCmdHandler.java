/*
 * Routes both device notifications and the replies to commands this side sent into the single
 * CmdStateUpdater inherited from BaseCmdHandler. Both paths therefore update device state the same
 * way and share one lastGpsInfo.
 */
package app.jieli.cmd.handler;

import androidx.collection.ArrayMap;

import app.cmd.json.NotifyMessage;

import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * 处理设备通知及[主动]发送的设置命令，交由 CmdStateUpdater 更新设备状态
 **/
public class DefaultCmdHandler extends BaseCmdHandler {

    @Override
    public void handleCmd(Device device, String cmdName, ArrayMap<String, String> cmdNameValues) {
        helper.applyCmd(device, cmdName, cmdNameValues);
    }

    @Override
    public void onSend(Device device, Object _cmdName, Object cs) {
        // A null reply, a null command name, a reply that is not a NotifyMessage, a reply that is
        // not successful, or a reply without notify info or parameters updates nothing.
        if (cs == null) return;
        if (_cmdName == null) return;
        if (!(cs instanceof NotifyMessage)) return;
        final NotifyMessage notifyMessage = (NotifyMessage) cs;
        if (!notifyMessage.isSuccess()) return;
        final CmdInfo notifyInfo = notifyMessage.notifyInfo;
        if (notifyInfo == null) return;

        final ArrayMap<String, String> params = notifyInfo.getParams();
        if (params == null) return;
        // Here the command name comes from the argument, not from the reply's topic; a non-String
        // name throws ClassCastException.
        final String cmdName = (String) _cmdName;
        helper.applyCmd(device, cmdName, params);
    }
}
