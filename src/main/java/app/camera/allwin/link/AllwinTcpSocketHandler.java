/*
 * Keeps a TCP "mail" connection open to a camera and streams whatever it sends into a frame
 * parser, while a second thread writes a heartbeat on the same connection. checkSocket configures
 * a fresh socket and starts the mail thread, and that thread connects and then starts the
 * heartbeat. The two threads share the running flag, and the heartbeat keeps writing only while
 * the mail loop is alive. stop() sets stopRequested, interrupts the mail thread and closes the
 * socket to end its loop. When the mail thread ends it always reports to the SocketStopListener: 0
 * if a stop was requested, -1 for any other ending.
 */
package app.camera.allwin.link;

import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;
import app.kit.base.common.util.ThreadUtil;
import app.dashcam.lib.net.MessageListener;

import app.device.cam.DetectCallback;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class AllwinTcpSocketHandler implements DetectCallback {

	/**
	 * Size of the reused read buffer (2048 bytes), so each onDataReceived call gets at most 2048
	 * bytes.
	 */
	public static final int SOCKET_BUFFER = 1024 * 2;

	public Socket socket;
	/**
	 * Set by stop(), cleared when the mail thread starts, checked before each read and again in
	 * the finally block to choose the status code.
	 */
	public boolean stopRequested = false;
	public Device device;

	public MessageListener frameParser;

	public Thread mailThread;
	public Thread heartbeatThread;
	public SocketStopListener listener;
	/**
	 * While true, the mail loop waits on the Runnable's own monitor (inside it, "this" is the
	 * Runnable, not the handler), so only a notify on that object or stop()'s interrupt wakes it.
	 */
	public boolean paused = false;
	/**
	 * True only while the mail thread is in its connect-and-read phase; the heartbeat loop runs
	 * while it stays true.
	 */
	public boolean running = false;

	/**
	 * The interrupt breaks a paused wait(), and the resulting InterruptedException ends the thread
	 * through its finally block, which reports 0.
	 */
	@Override
	public void stop() {
		stopRequested = true;
		Thread mailThread = this.mailThread;
		if (mailThread != null) {
			mailThread.interrupt();
		}
		// Closing the socket ends a read that is blocked waiting for device data.
		IoUtils.closeQuietly(socket);
	}

	/**
	 * Returns false only if setting a socket option throws; otherwise it returns true at once,
	 * before connecting, and the connection's outcome arrives later through
	 * listener.socketStopped.
	 */
	@Override
	public boolean checkSocket(Device device, SocketStopListener listener) {
		this.device = device;
		this.frameParser = new AllWinSocketMailDataPhraser(device);
		this.listener = listener;

		socket = new Socket();
		try {
			socket.setSendBufferSize(1024 * 16);
			socket.setReceiveBufferSize(1024 * 16);
			// If it is 0 then it sets it to never timeout.
			socket.setSoTimeout(0);
			// TCP/IP settings.
			socket.setTcpNoDelay(false);
			socket.setKeepAlive(true);
		} catch (Exception ex) {
			Logger.logException("AllWinTcpSocketShakeHandler", ex);
			return false;
		}

		mailThread = new Thread(new Runnable() {
			public InputStream inputStream = null;
			public OutputStream outputStream = null;

			@Override
			public void run() {
				// Clears any earlier stop request. A stop() made before this line runs has closed
				// the socket, so the connect below fails and the thread ends.
				setStopRequested(AllwinTcpSocketHandler.this, false);

				running = true;
				byte[] buf = new byte[SOCKET_BUFFER];
				try {
					// Any value other than 1 is reset to 0 in memory only; it is saved only after
					// a successful connect, when it becomes 1.
					if (1 != device.supportMailSocket) {
						device.supportMailSocket = 0;
					}
					InetSocketAddress address = new InetSocketAddress(getDevice(AllwinTcpSocketHandler.this).ipAddrStr,
							getDevice(AllwinTcpSocketHandler.this).mailSocketPort);
					// Waits at most 10000 ms; a failed or timed-out connect throws into the catch,
					// so the listener gets -1 unless a stop was requested.
					getSocket(AllwinTcpSocketHandler.this).connect(address, 10000);
					inputStream = getSocket(AllwinTcpSocketHandler.this).getInputStream();
					outputStream = getSocket(AllwinTcpSocketHandler.this).getOutputStream();

					if (1 != device.supportMailSocket) {
						device.supportMailSocket = 1;
						((CameraService) DalterexSDK.getModule("module_camera")).devDao.save(device);
					}
					Logger.d("AllWinTcpSocketShakeHandler",
							"start allwin mail from:" + getDevice(AllwinTcpSocketHandler.this).ipAddrStr);
					// The heartbeat starts only after connect succeeds, because it writes to this
					// connection's output stream.
					startHeartbeat(AllwinTcpSocketHandler.this, outputStream);
					while (true) {
						if (isStopRequested(AllwinTcpSocketHandler.this)) {
							Logger.d("AllWinTcpSocketShakeHandler", "allwin mail thread is stoped");
							break;
						}

						// While paused, block until notified.
						if (paused) {
							synchronized (this) {
								this.wait();
							}
						} else {
							// With SoTimeout 0 this blocks until data arrives, the peer closes it
							// (-1), or stop() closes the socket (exception).
							int read = inputStream.read(buf, 0, buf.length);
							if (-1 == read) {
								Logger.d("AllWinTcpSocketShakeHandler", "pear socket closed exception.");
								break;
							}
							// buf is refilled on the next iteration, so only the first read bytes
							// of it are new data.
							frameParser.onDataReceived(buf, read);
						}
					}
				} catch (Exception ex) {
					Logger.logException("AllWinTcpSocketShakeHandler", ex);
				} finally {
					// Clearing running makes the heartbeat exit after its current sleep, up to 25
					// s later.
					running = false;
					IoUtils.closeQuietly(inputStream);
					IoUtils.closeQuietly(outputStream);
					if (getSocket(AllwinTcpSocketHandler.this) != null) {
						try {
							getSocket(AllwinTcpSocketHandler.this).close();
							setSocket(AllwinTcpSocketHandler.this, null);
						} catch (IOException e) {
							Logger.logException("AllWinTcpSocketShakeHandler", e);
						}
					}
					// 0 means stop() asked for the end; -1 covers peer close, connect failure and
					// any other exception.
					if (isStopRequested(AllwinTcpSocketHandler.this)) {
						AllwinTcpSocketHandler.this.listener.socketStopped(0);
					} else {
						AllwinTcpSocketHandler.this.listener.socketStopped(-1);
					}
				}
			}
		}, "mail_tcp_socket");
		mailThread.start();
		return true;
	}

	/**
	 * Every 25000 ms, writes the JSON command with cmd_id 4016 and flushes it; an IOException
	 * skips that sleep and the loop checks running again.
	 */
	public final void startHeartbeatThread(OutputStream output) {
		heartbeatThread = new Thread(() -> {
			while (AllwinTcpSocketHandler.this.running) {
				try {
					output.write("{\"cmd_id\":\"4016\"}".getBytes());
					output.flush();
					ThreadUtil.sleep(25000L);
				} catch (IOException e) {
				}
			}
			Logger.d("AllWinTcpSocketShakeHandler", "allwin socket hearbeat thread stopped");
		});
		heartbeatThread.start();
	}

	/**
	 * Static accessors take the handler explicitly; the mail thread's Runnable reads and writes
	 * the handler's fields through them.
	 */
	public static Socket getSocket(AllwinTcpSocketHandler self) {
		return self.socket;
	}

	public static Device getDevice(AllwinTcpSocketHandler self) {
		return self.device;
	}

	public static boolean setStopRequested(AllwinTcpSocketHandler self, boolean value) {
		self.stopRequested = value;
		return value;
	}

	public static Socket setSocket(AllwinTcpSocketHandler self, Socket socket) {
		self.socket = socket;
		return socket;
	}

	public static boolean isStopRequested(AllwinTcpSocketHandler self) {
		return self.stopRequested;
	}

	public static void startHeartbeat(AllwinTcpSocketHandler self, OutputStream output) {
		self.startHeartbeatThread(output);
	}
}
