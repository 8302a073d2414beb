/*
 * Keeps the single CTP connection to the current camera and moves packets both ways. bindDevice
 * opens the socket and starts one reader thread per socket. write frames a command and sends it
 * under writeLock. The reader parses each packet, updates recording, hands the packet to the
 * routed handler and, when its topic matches the command waiting in sendCommand, wakes that caller
 * through replyLock. sendCommand lets one command wait at a time, whereas send writes and returns.
 * The session monitor guards the socket fields against the reader's cleanup, and a loss the app
 * did not request is posted on EventBus as DEVICE_SESSION_TIMEOUT.
 */
package app.camera.router;

import androidx.collection.ArrayMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import app.camera.remote.CameraAddress;
import app.camera.remote.CommandHandler;
import app.camera.remote.CommandRouter;
import app.cmd.json.CameraConfig;
import app.cmd.json.CameraSettings;
import app.cmd.json.JlCmdInfo;
import app.cmd.json.NotifyMessage;
import lib.base.util.Logger;
import lib.common.core.base.util.IoUtils;
import lib.net.api.ApiResult;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.player.VideoThumbnail;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

/**
 * The CTP session with a Jieli camera (devApiType 4): one TCP connection to ip:3333 carrying JSON
 * commands and notifications, plus the state the Jieli classes share (description, recording flag,
 * cover-thumbnail loading).
 * <p>
 * A CTP packet is "CTP:", the topic length (2 bytes), the topic, the content length (4 bytes, both
 * little-endian) and the JSON content {"op":"GET|PUT|NOTIFY","param":{...}}; a camera answer
 * carries "errno" when the command failed. Every packet received goes to the Jieli handler
 * (CommandRouter BASIC module), which updates the device state; the answer to a pending
 * sendCommand is also handed back to its caller.
 */
public class RecordingSession {
    public static final String TAG = "RecordingSession";
    public static final int CTP_PORT = 3333;
    /** How long sendCommand waits for the camera's answer. */
    public static final int REPLY_TIMEOUT_MS = 3000;
    /** Error code of an unanswered command, as elsewhere in the app. */
    public static final int ERR_TIMEOUT = 4120;
    public static final int ERR_NOT_CONNECTED = -1;
    /**
     * Every packet starts with these four bytes, and the reader scans for them to find the start
     * of a packet.
     */
    private static final byte[] CTP_MAGIC = {'C', 'T', 'P', ':'};
    /**
     * Content longer than 5 MiB (5,242,880 bytes) is taken as a broken stream and ends the
     * session.
     */
    private static final int MAX_CONTENT = 5 * 1024 * 1024;

    private static RecordingSession instance;

    /**
     * Lazy singleton; it is synchronized so that concurrent first calls cannot create two
     * sessions.
     */
    public static synchronized RecordingSession getInstance() {
        if (instance == null) {
            instance = new RecordingSession();
        }
        return instance;
    }

    /**
     * The camera each packet is attributed to; bindDevice replaces it, and the reader reads it
     * without a lock.
     */
    public Device device;
    /** The camera's CTP endpoint. */
    public InetSocketAddress socket;
    /** The camera's description (dev_desc.txt), read on connect. */
    public CameraSettings cameraSettings;
    /** Stream choice of the live preview, null until one is made. */
    public CameraConfig current;
    /** URL the live player plays. */
    public String streamUrl;
    /** The camera reports that it is recording (VIDEO_CTRL). */
    public volatile boolean recording;

    /** The file whose cover is being fetched. */
    public RemoteFile thumbnailFile;
    /** Set while a requested cover has not finished arriving. */
    public volatile boolean thumbnailPending;
    /** Set while the camera streams covers. */
    public volatile boolean coverLoading;
    /** When set, the sender asks for the next cover once one finishes. */
    public volatile boolean cycleThumb;
    /** Starts receiving the covers the camera announced; run when it reports the start. */
    public Runnable coverTask = () -> {
        // coverLoading is raised before the receiver starts, so requestVideoThumbs does not start
        // a second cycle meanwhile.
        coverLoading = true;
        JieliUtils.requestVideoThumbnail(thumbnailFile);
    };

    /**
     * Guarded by the session monitor through getThumbnail and clearThumbnail.
     */
    private VideoThumbnail thumbnail;
    private Socket tcp;
    private OutputStream output;
    private Thread readThread;
    /**
     * Raised by close, so the reader treats the end of its socket as requested and posts no loss
     * event.
     */
    private volatile boolean closing;
    /**
     * writeLock keeps whole packets from interleaving. replyLock guards waitingTopic and reply and
     * carries the wake-ups between the reader and the waiting caller.
     */
    private final Object writeLock = new Object();
    private final Object replyLock = new Object();
    /** One command waits for its answer at a time. */
    private final Object commandLock = new Object();
    /** Topic of the command waiting for its answer, and that answer once it came. */
    private String waitingTopic;
    private NotifyMessage reply;

    /**
     * Makes dev the session's camera and opens the connection to it; a connection to another
     * address is closed first. Returns false when the camera cannot be reached.
     */
    public synchronized boolean bindDevice(Device dev) {
        InetSocketAddress address = new InetSocketAddress(dev.ipAddrStr, CameraAddress.port(CTP_PORT));
        // Same address and a live socket: only the device object is swapped, and the reader keeps
        // running.
        if (isConnected() && address.equals(socket)) {
            device = dev;
            return true;
        }
        // The old connection is closed first; its reader then finds that tcp is no longer its own
        // socket and leaves the new fields alone.
        close();
        device = dev;
        socket = address;
        recording = false;
        try {
            Socket s = new Socket();
            s.setTcpNoDelay(true);
            s.setKeepAlive(true);
            // The connect waits at most 10 s, and a failure lands in the catch.
            s.connect(address, 10 * 1000);
            tcp = s;
            output = s.getOutputStream();
            // closing is cleared only after the new socket is in place and before its reader
            // starts, so a later loss of this socket is reported.
            closing = false;
            startReading(s.getInputStream());
            Logger.info(TAG, "ctp session open: " + address);
            return true;
        } catch (IOException e) {
            Logger.error(TAG, "ctp connect " + address + " failed", e);
            // close resets the fields, so isConnected reports false after a failed attempt.
            close();
            return false;
        }
    }

    public boolean isConnected() {
        // tcp is read once, so a concurrent close cannot null it between the checks.
        Socket s = tcp;
        return s != null && s.isConnected() && !s.isClosed();
    }

    /** Ends the connection; no disconnect event is posted for a requested close. */
    public synchronized void close() {
        closing = true;
        // Closing the socket makes the reader's blocking read throw, which ends that thread;
        // readThread is only dropped here, not joined.
        IoUtils.closeQuietly(tcp);
        tcp = null;
        output = null;
        readThread = null;
        // Wakes a command that is waiting for its answer; it then sees no connection and returns
        // ERR_NOT_CONNECTED.
        synchronized (replyLock) {
            replyLock.notifyAll();
        }
    }

    /**
     * Sends a command and waits up to REPLY_TIMEOUT_MS for the camera's answer on the same topic.
     * The result's code is 0, the camera's errno, ERR_TIMEOUT or ERR_NOT_CONNECTED.
     */
    public NotifyMessage sendCommand(JlCmdInfo cmd) {
        // commandLock serialises commands, so a caller may block behind another caller's wait of
        // up to 3 s before its own command starts. This must not be called from the reader thread:
        // the answer is delivered there, so the wait could only end on the timeout.
        synchronized (commandLock) {
            return sendAndWait(cmd);
        }
    }

    private NotifyMessage sendAndWait(JlCmdInfo cmd) {
        String topic = cmd.cmdInfo.getTopic();
        synchronized (replyLock) {
            // The waiting topic is registered before the write, so an answer that arrives before
            // the wait begins is still kept in reply.
            waitingTopic = topic;
            reply = null;
        }
        if (!write(cmd.cmdInfo)) {
            synchronized (replyLock) {
                waitingTopic = null;
            }
            // A failed write, from no connection or an I/O error, returns at once.
            return failure(topic, ERR_NOT_CONNECTED);
        }
        long deadline = System.currentTimeMillis() + REPLY_TIMEOUT_MS;
        synchronized (replyLock) {
            try {
                // The loop absorbs spurious wake-ups and recomputes the time left; a wake-up after
                // 1200 ms waits the remaining 1800 ms. A closed connection ends the wait early.
                while (reply == null && isConnected()) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    replyLock.wait(left);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // The answer is taken and both slots are cleared under the lock, so a late packet on
            // this topic is not handed to the next command.
            NotifyMessage answer = reply;
            waitingTopic = null;
            reply = null;
            if (answer != null) {
                return answer;
            }
        }
        Logger.warn(TAG, "[TIMEOUT] " + cmd);
        // With no answer the code is ERR_TIMEOUT while the socket is still up, otherwise
        // ERR_NOT_CONNECTED.
        return failure(topic, isConnected() ? ERR_TIMEOUT : ERR_NOT_CONNECTED);
    }

    /** Sends a command without waiting for an answer (keep-alive); code 0 once it is written. */
    public ApiResult send(JlCmdInfo cmd) {
        // The command is not registered as waiting and not under commandLock, so it can run while
        // a command waits; any answer reaches only the handler.
        ApiResult result = new ApiResult(write(cmd.cmdInfo) ? 0 : ERR_NOT_CONNECTED);
        result.device = device;
        result.target = device;
        return result;
    }

    /** The cover receiver, created on first use. */
    public synchronized VideoThumbnail getThumbnail() {
        if (thumbnail == null) {
            thumbnail = new VideoThumbnail();
        }
        return thumbnail;
    }

    /** Stops the cover receiver; the pending cover request is over. */
    public synchronized void clearThumbnail() {
        // After release, the next getThumbnail builds a fresh receiver.
        if (thumbnail != null) {
            thumbnail.release();
            thumbnail = null;
        }
        thumbnailPending = false;
    }

    /**
     * Result for a command that got no camera answer; notifyInfo and body stay unset.
     */
    private NotifyMessage failure(String topic, int code) {
        NotifyMessage msg = new NotifyMessage();
        msg.code = code;
        msg.notifyTopic = topic;
        msg.device = device;
        msg.target = device;
        return msg;
    }

    private boolean write(CmdInfo info) {
        OutputStream out = output;
        if (out == null) {
            return false;
        }
        try {
            // The content is {"op":...,"param":{...}}, with every parameter value as a JSON
            // string.
            JSONObject content = new JSONObject();
            content.put("op", info.getOperation());
            JSONObject param = new JSONObject();
            ArrayMap<String, String> params = info.getParams();
            if (params != null) {
                for (int i = 0; i < params.size(); i++) {
                    param.put(params.keyAt(i), params.valueAt(i));
                }
            }
            content.put("param", param);
            byte[] topic = info.getTopic().getBytes(StandardCharsets.UTF_8);
            byte[] body = content.toString().getBytes(StandardCharsets.UTF_8);
            // The fixed header is 10 bytes: 4 of magic, 2 of topic length and 4 of content length.
            ByteArrayOutputStream packet = new ByteArrayOutputStream(10 + topic.length + body.length);
            packet.write(CTP_MAGIC);
            // The topic length goes low byte first, so the 9-byte topic SD_STATUS gives 0x09 0x00.
            packet.write(topic.length & 0xff);
            packet.write((topic.length >> 8) & 0xff);
            packet.write(topic);
            packet.write(intLe(body.length));
            packet.write(body);
            // The packet is assembled first, so the lock is held for one write only; send and
            // sendCommand may write from different threads.
            synchronized (writeLock) {
                out.write(packet.toByteArray());
                out.flush();
            }
            Logger.debug(TAG, "[SEND] " + info.getTopic() + " " + content);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "send " + info.getTopic() + " failed", e);
            return false;
        }
    }

    private static byte[] intLe(int v) {
        // Low byte first: 300 becomes 0x2C 0x01 0x00 0x00.
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private void startReading(InputStream stream) {
        // The socket this reader serves, taken now because bindDevice assigns tcp just before; the
        // cleanup compares against it.
        final Socket own = tcp;
        readThread = new Thread(() -> {
            DataInputStream in = new DataInputStream(stream);
            byte[] magic = new byte[4];
            byte[] len4 = new byte[4];
            try {
                while (true) {
                    in.readFully(magic);
                    // Resynchronises on "CTP:" after stray bytes.
                    while (!(magic[0] == 'C' && magic[1] == 'T' && magic[2] == 'P' && magic[3] == ':')) {
                        // Slides the window by one byte: from "xCTP", the next byte ':' completes
                        // the match.
                        System.arraycopy(magic, 1, magic, 0, 3);
                        magic[3] = in.readByte();
                    }
                    // Unsigned little-endian 16 bits: the bytes 0x0A 0x00 give 10.
                    int topicLen = in.readUnsignedByte() | in.readUnsignedByte() << 8;
                    byte[] topic = new byte[topicLen];
                    in.readFully(topic);
                    in.readFully(len4);
                    // The bytes 0x10 0x27 0x00 0x00 give 10000. A set top bit gives a negative
                    // value, which is rejected along with oversized lengths.
                    int contentLen = (len4[0] & 0xff) | (len4[1] & 0xff) << 8 | (len4[2] & 0xff) << 16 | (len4[3] & 0xff) << 24;
                    if (contentLen < 0 || contentLen > MAX_CONTENT) {
                        throw new IOException("bad ctp content length " + contentLen);
                    }
                    byte[] content = new byte[contentLen];
                    in.readFully(content);
                    // Packets are handled on this thread one at a time, so a slow handler delays
                    // every packet behind it.
                    onPacket(new String(topic, StandardCharsets.UTF_8), new String(content, StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                // An EOF, a closed socket and a bad length all end the reader the same way; only
                // an unrequested end is logged.
                if (!closing) {
                    Logger.warn(TAG, "ctp session lost: " + e.getMessage());
                }
            } finally {
                // Only the thread whose socket is still current clears the fields and decides
                // whether the loss was requested. Inside the lambda, this is the session, so the
                // block shares the monitor of bindDevice and close.
                IoUtils.closeQuietly(own);
                boolean lost = false;
                synchronized (this) {
                    if (tcp == own) {
                        lost = !closing;
                        tcp = null;
                        output = null;
                    }
                }
                // Wakes a waiting command so it returns ERR_NOT_CONNECTED instead of waiting out
                // the timeout.
                synchronized (replyLock) {
                    replyLock.notifyAll();
                }
                // A connection the app did not close counts as an invalid session.
                if (lost && device != null) {
                    EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_SESSION_TIMEOUT, device));
                }
            }
        }, "jieli_ctp_session");
        readThread.start();
    }

    private void onPacket(String topic, String content) {
        NotifyInfo info = new NotifyInfo();
        info.setTopic(topic);
        ArrayMap<String, String> params = new ArrayMap<>();
        int errno = 0;
        try {
            // Empty content parses as an empty object, giving op "", errno 0 and no parameters.
            JSONObject json = content.isEmpty() ? new JSONObject() : new JSONObject(content);
            info.setOperation(json.optString("op"));
            // A missing errno counts as success (0).
            errno = json.optInt("errno", 0);
            JSONObject param = json.optJSONObject("param");
            if (param != null) {
                Iterator<String> keys = param.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Nested values are flattened to their string form, so the number 1 becomes
                    // "1".
                    params.put(key, param.optString(key));
                }
            }
        } catch (Exception e) {
            Logger.warn(TAG, "bad ctp content for " + topic + ": " + content);
        }
        info.setParams(params);
        Logger.debug(TAG, "[RECV] " + topic + " " + content);

        NotifyMessage msg = new NotifyMessage();
        msg.code = errno;
        msg.notifyTopic = topic;
        msg.notifyInfo = info;
        msg.body = content;
        msg.device = device;
        msg.target = device;

        // recording is set before the handler runs, so the handler already sees the new state. A
        // status other than "1", or none at all, means not recording.
        if ("VIDEO_CTRL".equals(topic) && errno == 0) {
            recording = "1".equals(params.get("status"));
        }
        Device dev = device;
        if (dev != null) {
            // Uses the handler of the basic module for devApiType 4. A packet that arrives with no
            // device bound is only matched against the waiting command.
            CommandHandler handler = CommandRouter.getInstance().getHandler(CommandRouter.BASIC_MODULE, 4);
            if (handler != null) {
                try {
                    handler.onSend(dev, topic, msg);
                } catch (Exception e) {
                    Logger.error(TAG, "handle " + topic + " failed", e);
                }
            }
        }
        // The handler ran first, so when sendCommand returns, the device already reflects the
        // answer. Matching is by topic alone: the first packet on the waiting topic, whether an
        // answer or a pushed notification, becomes the reply.
        synchronized (replyLock) {
            if (topic.equals(waitingTopic) && reply == null) {
                reply = msg;
                replyLock.notifyAll();
            }
        }
    }
}
