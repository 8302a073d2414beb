/*
 * Turns raw bytes from the mail socket into complete JSON objects and passes each one to the
 * handler chosen by its msgid and the device's API type. Bytes are appended to a buffer, and
 * findObjectEnd marks where each balanced top-level object ends. dispatch parses and logs each
 * object, then maps it to a ViiMailMsg and hands it to CommandRouter.
 */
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

import java.io.ByteArrayOutputStream;

public class MailDataParser implements MessageListener {

    public Device device;
    /**
     * Holds bytes of an object not yet complete between reads; its monitor also serializes
     * onMailData.
     */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    public MailDataParser(Device device) {
        this.device = device;

        new ExceptionProcessor();
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onMailData(byte[] datas, int len) {
        // Reads are appended to a buffer; each complete top-level JSON object in it is parsed
        // in the platform charset, and an incomplete tail waits for the next read.
        synchronized (pending) {
            pending.write(datas, 0, len);
            byte[] buf = pending.toByteArray();
            int start = 0;
            int end;
            // Example: a buffer holding {"a":1}{"b" yields an end of 7, so the first object is
            // dispatched. The scan from 7 then returns -1, leaving {"b" buffered.
            while ((end = findObjectEnd(buf, start)) > 0) {
                dispatch(new String(buf, start, end - start));
                start = end;
            }
            pending.reset();
            // Only the unconsumed tail is kept, so a buffer that ends on an object boundary leaves
            // pending empty.
            pending.write(buf, start, buf.length - start);
        }
    }

    /**
     * Counts brace depth outside string literals, skipping the character after a backslash inside
     * strings. Returns the index just past the closing brace of the first object at or after from,
     * or -1 when none is complete.
     */
    private static int findObjectEnd(byte[] buf, int from) {
        int depth = 0;
        boolean inStr = false;
        boolean esc = false;
        for (int i = from; i < buf.length; i++) {
            byte b = buf[i];
            if (inStr) {
                if (esc) esc = false;
                else if (b == '\\') esc = true;
                else if (b == '"') inStr = false;
            } else if (b == '"') {
                inStr = true;
            } else if (b == '{') {
                depth++;
            } else if (b == '}' && depth > 0 && --depth == 0) {
                return i + 1;
            }
        }
        return -1;
    }

    @SuppressLint("LongLogTag")
    private void dispatch(String dataStr) {
        try {
            JSONObject s = new JSONObject(dataStr);
            String msgName = s.optString("msgid");
            // Messages named rec are logged at verbose level through Log.v, and all others through
            // Logger.debug.
            if (StringUtils.isEmpty(msgName)
                    || !msgName.equalsIgnoreCase("rec")) {
                Logger.debug("ViiSocketMailDataPhraser", "------------mail---------------\n" + dataStr);
            } else {
                Log.v("ViiSocketMailDataPhraser", "------------mail---------------\n" + dataStr);
            }
            ViiMailMsg cmd = ViiMailMsg.fromMsgId(msgName);
            // A msgid with no matching ViiMailMsg is dropped after logging.
            if (null == cmd)
                return;
            CommandRouter.getInstance().getHandler(cmd.cmdId, device.devApiType).onSend(device, cmd, s);
        } catch (Exception e) {
            // Parse and handler errors are logged per object, so later objects in the same read
            // are still dispatched.
            Logger.exception("ViiSocketMailDataPhraser", e);
        }
    }

    @Override
    public void onConnectionChanged(int connectState) {
    }
}
