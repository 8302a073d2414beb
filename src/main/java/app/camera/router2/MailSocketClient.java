/*
 * Runs a background reader thread for a device's mail socket and feeds each received chunk to a
 * MailDataParser. checkSocket configures a fresh socket and starts the thread, which connects with
 * a 10 s timeout and records mail socket support on the device. The thread then reads until a stop
 * request, end of stream or an exception. On exit it closes stream and socket and reports
 * socketStopped(0) if a stop was requested, otherwise -1. The running, stopRequested and paused
 * fields are shared between that thread and callers.
 */
package app.camera.router2;

import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;
import lib.device.MessageListener;

import app.device.cam.DetectCallback;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Connects to the device's mail socket and hands every received message to the mail parser.
 */

public class MailSocketClient implements DetectCallback {

    /**
     * Upper bound per read; a message longer than this spans reads and is reassembled by the
     * parser.
     */
    public static final int SOCKET_BUFFER = 2048;
    public boolean running;
    public Device device;
    public Socket socket;
    public Thread thread;
    public DetectCallback.SocketStopListener listener;
    public MessageListener mailParser;
    public boolean stopRequested = false;
    /**
     * While true the loop waits on the Runnable's monitor. An interrupt from stop ends that wait
     * with an exception, which exits through the catch and finally.
     */
    public boolean paused = false;

    @Override
    public boolean checkSocket(Device device, DetectCallback.SocketStopListener listener) {
        this.device = device;
        mailParser = new MailDataParser(device);
        this.listener = listener;
        socket = new Socket();
        try {
            socket.setSendBufferSize(16 * 1024);
            socket.setReceiveBufferSize(16 * 1024);
            // A timeout of 0 makes reads block indefinitely, so only data, end of stream or a
            // closed socket unblocks them.
            socket.setSoTimeout(0);
            socket.setTcpNoDelay(false);
            socket.setKeepAlive(true);
        } catch (Exception e) {
            Logger.exception("ViiTcpSocketShakeHandler", e);
            // On a configuration error no thread is started and false is returned.
            return false;
        }

        thread = new Thread(new Runnable() {
            public InputStream inputStream;

            @Override
            public void run() {
                stopRequested = false;
                running = true;
                int bytesReaded;
                byte[] buffer = new byte[SOCKET_BUFFER];
                try {

                    // Any value other than 1 becomes 0 before connecting. It is set to 1 and the
                    // device saved only after a successful connect, so a failed connect leaves 0.
                    if (1 != device.supportMailSocket) {
                        device.supportMailSocket = 0;
                    }
                    InetSocketAddress remoteAddr = new InetSocketAddress(device.ipAddrStr, device.mailSocketPort);
                    socket.connect(remoteAddr, 10 * 1000);
                    inputStream = socket.getInputStream();
                    if (1 != device.supportMailSocket) {
                        device.supportMailSocket = 1;
                        CameraService cameraService = (CameraService) DalterexSDK.getModule("module_camera");
                        cameraService.devDao.save(device);
                    }

                    Logger.debug("ViiTcpSocketShakeHandler", "start vii mail from:" + device.ipAddrStr);
                    while (true) {
                        if (stopRequested) {
                            Logger.debug("ViiTcpSocketShakeHandler", "nvt mail thread is stoped");
                            break;
                        } else if (paused) {
                            // Here this is the Runnable, and holding its monitor is required for
                            // wait.
                            synchronized (this) {
                                wait();
                            }
                            continue;
                        }
                        bytesReaded = inputStream.read(buffer, 0, SOCKET_BUFFER);
                        // A read of -1 means the peer closed the stream, and this ends the thread.
                        if (-1 == bytesReaded) {
                            Logger.debug("ViiTcpSocketShakeHandler", "pear socket closed exception.");
                            break;
                        } else {
                            mailParser.onMailData(buffer, bytesReaded);
                        }
                    }
                } catch (Exception e) {
                    Logger.exception("ViiTcpSocketShakeHandler", e);
                } finally {
                    running = false;
                    IoUtils.closeQuietly(inputStream);
                    IoUtils.closeQuietly(socket);
                    if (stopRequested) {
                        listener.socketStopped(0);
                    } else {
                        listener.socketStopped(-1);
                    }
                }
            }
        }, "mail_tcp_socket");
        thread.start();

        // True only means the thread started; a failed connect is reported later through
        // socketStopped(-1).
        return true;
    }

    @Override
    public void stop() {
        // The thread sees the stop flag only between reads. The interrupt wakes a paused wait,
        // closing the socket ends a blocked read, and the end is reported through socketStopped(0).
        stopRequested = true;

        if (null != thread)
            thread.interrupt();

        if (null != socket)
            IoUtils.closeQuietly(socket);
    }
}
