/*
 * Keeps a TCP connection to the camera's mail port open on a background thread and hands each
 * chunk it reads to an NvtSocketMailParser for this device. checkSocket configures the socket and
 * starts the thread; connecting, reading and cleanup all run on that thread, and its finally block
 * ends with one socketStopped call to the listener. stop() works from another thread through the
 * shared public fields stopRequested, paused and socket.
 */
package app.camera.link;

import app.device.cam.DetectCallback;
import app.net.MessageListener;
import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 接收mail的消息
 */
public class MailSocketClient implements DetectCallback {

    /**
     * Largest number of bytes read and passed to the parser at a time; the same array is reused
     * for every read.
     */
    public static final int SOCKET_BUFFER = 1024 * 2;

    public boolean stopRequested = false;
    public DetectCallback.SocketStopListener listener;
    public Device device;
    public Socket socket;
    public Thread socketThread;
    public boolean connected;
    public MessageListener messageListener;
    /**
     * While true, the reading thread waits on its Runnable's monitor instead of reading.
     */
    public boolean paused = false;

    /**
     * Returns false only when setting socket options throws; connect failures happen later on the
     * thread and reach the listener instead.
     */
    @Override
    public boolean checkSocket(Device device, SocketStopListener listener) {
        this.device = device;
        this.messageListener = new NvtSocketMailParser(device);
        this.listener = listener;

        socket = new Socket();
        try {
            socket.setSendBufferSize(16 * 1024);
            socket.setReceiveBufferSize(16 * 1024);
            // A zero timeout lets reads block with no time limit, so only data, end of stream, an
            // error or a close ends them.
            socket.setSoTimeout(0);
            //不禁用Nagle算法，小数据包可能合并后再发出
            socket.setTcpNoDelay(false);
            //保持连接
            socket.setKeepAlive(true);
        } catch (Exception e) {
            Logger.e("TcpSocketShakeHandler", e);
            return false;
        }
        socketThread = new Thread(new Runnable() {

            InputStream inputStream;

            @Override
            public void run() {
                // stopResult stays 0 until the connect succeeds, so a failed connect is reported
                // as 0, the same code as a requested stop.
                int stopResult = 0;
                connected = true;
                byte[] buffer = new byte[SOCKET_BUFFER];
                int bufferSize = buffer.length;
                stopRequested = false;
                try {
                    // Before connecting, any value other than 1 becomes 0. The first successful
                    // connect sets it to 1 and saves the device, and later connects skip the save.
                    if (1 != device.supportMailSocket) {
                        device.supportMailSocket = 0;
                    }
                    socket.connect(new InetSocketAddress(device.ipAddrStr, device.mailSocketPort), 10 * 1000);
                    // 连接成功后，非主动停止的退出都按异常上报
                    stopResult = -1;
                    inputStream = socket.getInputStream();
                    if (1 != device.supportMailSocket) {
                        device.supportMailSocket = 1;
                        ((CameraService) DalterexSDK.getModule("module_camera")).devDao.save(device);
                    }
                    Logger.d("TcpSocketShakeHandler", "start nvt mail from:" + device.ipAddrStr);
                    while (!stopRequested) {
                        if (paused) {
                            synchronized (this) {
                                // An interrupt from stop() here throws InterruptedException, which
                                // leaves the loop through the catch and the finally block.
                                this.wait();
                            }
                            continue;
                        }
                        bufferSize = inputStream.read(buffer, 0, SOCKET_BUFFER);
                        if (-1 == bufferSize) {
                            Logger.d("TcpSocketShakeHandler", "pear socket closed exception.");
                            break;
                        } else {
                            // The parser gets the shared buffer and the count just read, and must
                            // use the bytes before the next read overwrites them.
                            messageListener.onReceive(buffer, bufferSize);
                        }
                    }
                    Logger.d("TcpSocketShakeHandler", "nvt mail thread is stoped");
                } catch (Exception e) {
                    Logger.e("TcpSocketShakeHandler", e);
                } finally {
                    connected = false;
                    IoUtils.closeQuietly(inputStream);
                    if (null != socket) {
                        try {
                            socket.close();
                            socket = null;
                        } catch (IOException e) {
                            Logger.e("TcpSocketShakeHandler", e);
                        }
                    }
                    // The code sent is 0 for a requested stop or a failed connect, and -1 when the
                    // stream ended or an error came after connecting.
                    if (!stopRequested) {
                        if (0 == stopResult) {
                            listener.socketStopped(0);
                        } else {
                            listener.socketStopped(-1);
                        }
                    } else {
                        listener.socketStopped(0);
                    }
                }
            }
        }, "mail_tcp_socket");
        socketThread.start();
        return true;
    }

    @Override
    public void stop() {
        // The interrupt wakes a paused wait. Closing the socket ends a blocked read.
        this.stopRequested = true;
        if (null != this.socketThread) {
            this.socketThread.interrupt();
        }
        IoUtils.closeQuietly(socket);
    }
}
