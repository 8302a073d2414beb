/*
 * Receives UDP datagrams on one local port. listen closes any earlier socket, binds a new one, and
 * starts a thread that loops on receive and passes each datagram to the listener. close shuts the
 * socket, which makes the blocked receive throw and ends the thread. The thread reads the socket
 * it was started with, not the field.
 */
package app.kit.common.net.socket.udp;

import lib.base.util.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * Listens on a local UDP port on a background thread and hands each datagram received to a
 * listener, until close().
 */
public class UdpSocket {
    public static final String TAG = "UdpSocket";
    public static final int BUFFER = 2048;

    /** Receives one datagram; only data[0..length) is valid, and the buffer is reused. */
    public interface PacketListener {
        void onPacket(byte[] data, int length);
    }

    private volatile DatagramSocket socket;
    private Thread thread;

    /** Starts listening on port; false when the port cannot be opened. */
    public boolean listen(int port, PacketListener listener) {
        // Closing first frees the old port and stops the old thread, so calling listen twice
        // leaves only one receiver.
        close();
        final DatagramSocket s;
        try {
            s = new DatagramSocket(port);
        } catch (SocketException e) {
            Logger.error(TAG, "udp listen " + port + " failed", e);
            return false;
        }
        socket = s;
        thread = new Thread(() -> {
            byte[] buffer = new byte[BUFFER];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                // The loop really ends through the exception receive throws once s is closed; the
                // isClosed test alone cannot wake a thread blocked in receive.
                while (!s.isClosed()) {
                    // receive shrinks the packet length to the last datagram's size. Without this
                    // reset, one 100-byte datagram would cap every later one at 100 bytes.
                    packet.setLength(buffer.length);
                    s.receive(packet);
                    try {
                        // The listener runs on this thread with the shared buffer, so it must copy
                        // any bytes it keeps. Its exceptions are logged and the loop goes on.
                        listener.onPacket(buffer, packet.getLength());
                    } catch (Exception e) {
                        Logger.error(TAG, e);
                    }
                }
            } catch (Exception e) {
                // After close, the throw is the normal way out and is not logged.
                if (!s.isClosed()) {
                    Logger.warn(TAG, "udp receive stopped: " + e.getMessage());
                }
            }
        }, "udp_" + port);
        thread.start();
        return true;
    }

    public void close() {
        // Reading and clearing the field first makes a second close do nothing. The thread is
        // dropped, not joined, so it may still be finishing its last callback.
        DatagramSocket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
        thread = null;
    }
}
