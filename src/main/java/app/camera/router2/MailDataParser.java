package app.camera.router2;

import android.annotation.SuppressLint;
import android.util.Log;

import app.camera.remote.CommandRouter;

import lib.base.util.Logger;
import app.util.StringUtils;
import lib.device.MessageListener;
import lib.device.socket.handler.ExceptionProcessor;

import com.dalterex.app.core.custom.impl.soc.vii.ViiMailMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import org.json.JSONObject;

public class MailDataParser implements MessageListener {

    public Device device;
    public MailDataParser(Device device) {
        this.device = device;

        new ExceptionProcessor();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onMailData(byte[] datas, int len) {
        // Each read is parsed as exactly one JSON object over datas[0..len) in the platform
        // charset. A message split across reads, or two in one read, throws and is only logged.
        try {
            String dataStr = new String(datas, 0, len);
            JSONObject s = new JSONObject(dataStr);
            String msgName = s.optString("msgid");
            // Only "rec" messages, in any case, are logged through Log.v. All others go through
            // Logger.debug.
            if (StringUtils.isEmpty(msgName)
                    || !msgName.equalsIgnoreCase("rec")) {
                Logger.debug("ViiSocketMailDataPhraser", "------------mail---------------\n" + dataStr);
            } else {
                Log.v("ViiSocketMailDataPhraser", "------------mail---------------\n" + dataStr);
            }
            ViiMailMsg cmd = ViiMailMsg.fromMsgId(msgName);
            // Unknown message ids are dropped without dispatch.
            if (null == cmd)
                return;
            CommandRouter.getInstance().getHandler(cmd.cmdId, device.devApiType).onSend(device, cmd, s);
        } catch (Exception e) {
            Logger.exception("ViiSocketMailDataPhraser", e);
        }
    }

    @Override
    public void onConnectionChanged(int connectState) {
    }
}
