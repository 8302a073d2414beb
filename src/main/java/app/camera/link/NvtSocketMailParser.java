/*
 * Parses each chunk from the mail socket into an HttpResponse and reads its command code. Codes
 * 8002, 8003, 8004, 8007 and 3020 become a mail message, which goes with an optional JSON payload
 * to the handler that CommandRouter returns for the message type and the device's API type. An
 * exception while handling a chunk is logged and swallowed, so it does not end MailSocketClient's
 * read loop.
 */
package app.camera.link;

import android.annotation.SuppressLint;

import app.camera.remote.CommandRouter;
import app.net.MessageListener;
import lib.net.api.HttpResponse;
import lib.shared.framework.net.parser.impl.socket.SocketMessageParser;
import lib.base.util.Logger;

import com.dalterex.app.core.custom.impl.soc.nvt.NvtMailMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import org.json.JSONObject;

public class NvtSocketMailParser implements MessageListener {

    public static final int HTTP_OK = 200;

    public Device device;
    public SocketMessageParser requestParser;//请求帧解析器
    /**
     * Counts only 8002 messages, so their full text is logged just on every 40th one.
     */
    public int messageCount = 0;

    public NvtSocketMailParser(Device device) {
        this.device = device;
        this.requestParser = new SocketMessageParser();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onReceive(byte[] buffer, int size) {
        try {
            //解析析数据,处理接收消息
            String s = new String(buffer, 0, size);
            HttpResponse response = (HttpResponse) requestParser.parse(s, HTTP_OK);
            response.device = device;
            long cmd = NvtUtils.getCmdCode(response);
            int msgId = -1;
            JSONObject json = null;
            if (cmd == 8002) {
                messageCount++;
                if (messageCount % 40 == 0) {
                    Logger.d("NvtSocketMailDataPhraser", messageCount + " count------------mail---------------\n" + s);
                }
                msgId = (int) cmd;
                json = new JSONObject();
                json.put("gnrmc", NvtUtils.getElementText(response, "String"));
            } else if (cmd == 8003 || cmd == 8004) {
                msgId = (int) cmd;
                json = new JSONObject();
                json.put("status", NvtUtils.getStatusInt(response));
            } else if (cmd == 3020) {
                // For 3020 the reply's status value becomes the message id and no JSON is built,
                // so the id comes from the camera, not from the command code.
                msgId = NvtUtils.getStatusInt(response);
            } else if (cmd == 8007) {
                msgId = (int) cmd;
                json = new JSONObject();
                json.put("status", NvtUtils.getValueCode(response));
            }

            if (cmd != 8002 && msgId != -1) {
                Logger.d("NvtSocketMailDataPhraser", "------------mail---------------\n" + s);
            }

            if (msgId != -1) {
                NvtMailMsg req = NvtMailMsg.fromId(msgId);
                // Ids that NvtMailMsg does not know are dropped without a log.
                if (null != req) {
                    req.response = response;
                    CommandRouter.getInstance().getHandler(req.type, response.device.devApiType).onSend((Device) response.device, req, json);
                }
            }

        } catch (Exception e) {
            Logger.e("NvtSocketMailDataPhraser", e);
        }
    }

    @Override
    public void onStatus(int respCode) {

    }
}
