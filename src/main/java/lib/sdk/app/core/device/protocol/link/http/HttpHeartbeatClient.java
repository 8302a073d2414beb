/*
 * Keeps a TCP connection open to a camera's mail port on a background thread. Each block of text
 * it receives becomes a HisiMailMsg, which is handed to the CommandHandler for the device's
 * devApiType. checkSocket stores the device and listener, prepares the socket and starts the
 * thread, and returns before the connection is made. stop() sets the flag and closes the socket,
 * which unblocks the read, and the thread's finally block reports socketStopped once.
 */
package lib.sdk.app.core.device.protocol.link.http;

import app.camera.remote.CommandHandler;
import app.camera.remote.CommandRouter;
import app.dashcam.lib.net.protocol.json.parser.JsonResponseParser;
import app.device.cam.DetectCallback;
import lib.base.util.Logger;
import lib.common.core.base.util.IoUtils;
import lib.net.api.JsonResponse;

import com.dalterex.app.core.custom.impl.soc.hilicon.HisiMailMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Mail socket of a Hisilicon camera (devApiType 3): a TCP connection to the camera's mail port on
 * which it pushes its messages (HisiMailMsg names, the GPS one with a JSON object). Each message
 * goes to the device-status handler of the type; a lost connection is reported as
 * socketStopped(-1), a requested stop as socketStopped(0).
 */
public class HttpHeartbeatClient implements DetectCallback {
    public static final String TAG = "HisiMailClient";
    public static final int SOCKET_BUFFER = 2048;

    public Device device;
    public Socket socket;
    public Thread thread;
    public SocketStopListener listener;
    public volatile boolean stopRequested;
    public final JsonResponseParser parser = new JsonResponseParser();

    @Override
    public boolean checkSocket(Device dev, SocketStopListener stopListener) {
        this.device = dev;
        this.listener = stopListener;
        socket = new Socket();
        try {
            // A zero timeout lets read block with no limit. The loop therefore ends on end of
            // stream, on an error, or when stop() closes the socket.
            socket.setSoTimeout(0);
            socket.setKeepAlive(true);
        } catch (Exception e) {
            Logger.exception(TAG, e);
            return false;
        }
        thread = new Thread(() -> {
            stopRequested = false;
            InputStream input = null;
            byte[] buffer = new byte[SOCKET_BUFFER];
            try {
                // Before connecting, any value other than 1 is set to 0. A device already marked 1
                // keeps that value even if this connect fails.
                if (1 != device.supportMailSocket) {
                    device.supportMailSocket = 0;
                }
                socket.connect(new InetSocketAddress(device.ipAddrStr, device.mailSocketPort), 10 * 1000);
                input = socket.getInputStream();
                // The first successful connection marks the device as supporting the mail socket
                // and saves it through CameraService's devDao. Later connections skip the save.
                if (1 != device.supportMailSocket) {
                    device.supportMailSocket = 1;
                    DalterexSDK.getModule(CameraService.class).devDao.save(device);
                }
                Logger.debug(TAG, "start hisi mail from:" + device.ipAddrStr);
                while (!stopRequested) {
                    int read = input.read(buffer, 0, SOCKET_BUFFER);
                    if (read == -1) {
                        Logger.debug(TAG, "peer socket closed.");
                        break;
                    }
                    // Each read of up to 2048 bytes is decoded as UTF-8 and handled as one
                    // message.
                    onMail(new String(buffer, 0, read, StandardCharsets.UTF_8));
                }
            } catch (Exception e) {
                // After stop() closes the socket, the read throws; the flag keeps that expected
                // error out of the log.
                if (!stopRequested) {
                    Logger.exception(TAG, e);
                }
            } finally {
                IoUtils.closeQuietly(input);
                IoUtils.closeQuietly(socket);
                listener.socketStopped(stopRequested ? 0 : -1);
            }
        }, "hisi_mail_socket");
        thread.start();
        return true;
    }

    /** Hands the message named in text, with the JSON object that follows it if any, to the handler. */
    public void onMail(String text) {
        HisiMailMsg msg = HisiMailMsg.find(text);
        if (msg == null) {
            return;
        }
        int brace = text.indexOf('{');
        Object json = null;
        if (brace >= 0) {
            // The text from the first brace on is parsed as a 200 reply and its json field is
            // taken. Text with no brace gives a null json.
            json = ((JsonResponse) parser.parse(text.substring(brace), 200)).json;
        }
        CommandHandler handler = CommandRouter.getInstance().getHandler(CommandRouter.DEV_MODULE, device.devApiType);
        if (handler != null) {
            // Handler errors are caught so that one bad message does not end the read loop.
            try {
                handler.onSend(device, msg, json);
            } catch (Exception e) {
                Logger.exception(TAG, e);
            }
        }
    }

    @Override
    public void stop() {
        stopRequested = true;
        IoUtils.closeQuietly(socket);
        if (thread != null) {
            thread.interrupt();
        }
    }
}
