/*
 * Runs a loopback HTTP server that answers a player's requests from a cache file at cachePath. A
 * listener thread accepts connections and passes each one to a SocketHandler on a thread pool. The
 * handler parses the request line and its Range and User-Agent headers. It waits until the
 * CacheLoader knows the content length, then sends the loader's response headers rewritten for the
 * requested range. It then streams the file from the range start, each time waiting until the
 * loader reports that enough data is available. stop closes the server socket and every open
 * client socket, then releases the loader with the retention settings.
 */
package app.proxy;

import android.text.TextUtils;

import app.util.FileUtils;
import lib.base.util.Logger;
import app.media.sdk.core.AppStorage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpRequest;
import org.apache.http.ProtocolVersion;
import org.apache.http.message.BasicHttpRequest;

/**
 * 实现httpserver的功能
 */
public class CacheHttpServer {
	public static final String TAG = "b";
	/**
	 * Checked by the accept loop and the streaming loops; stop clears it so they all exit.
	 */
	public boolean running = false;
	public int port;
	public ServerSocket serverSocket;
	/**
	 * A synchronized list; stop still holds its lock while iterating, since iteration is not
	 * covered by the list's own synchronization.
	 */
	public List<SocketHandler> clientSockets = Collections
			.synchronizedList(new ArrayList<SocketHandler>());
	public final ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Created in the constructor with the same cachePath that the handlers later read, and shared
	 * by every connection.
	 */
	public CacheLoader loader;
	public Thread listenerThread = null;
	public ReadyListener readyListener = null;
	public String cachePath;

	public boolean keepCache;
	/**
	 * Passed to loader.release along with keepCache and deleteOnStop; -1 is the default until a
	 * caller sets it.
	 */
	public long cacheLength = -1;

	/**
	 * When true, a connection accepted while any handler is still listed gets no handler and is
	 * closed.
	 */
	public boolean oneSocketResponse = false;

	public boolean deleteOnStop;

	public CacheHttpServer(String url, ReadyListener readyListener) {

		Logger.info(TAG, "create HttpServier from url : " + url);
		running = true;
		this.readyListener = readyListener;

		// 生成cache path
		cachePath = AppStorage.getRootDir() + "tmp/";
		// The directory is created before the cache name is appended, so only the tmp folder is
		// made here and not the file itself.
		FileUtils.mkdirs(cachePath);
		cachePath += FileUtils.toCacheName(url);
		loader = CacheLoader.create(url, cachePath, this.readyListener);

		// 启动本地服务器
		try {

			serverSocket = new ServerSocket(port, 0,
					InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }));
			// 不阻塞，超时返回
			serverSocket.setSoTimeout(2000);
			port = serverSocket.getLocalPort();
			this.listenerThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// The 2000 ms accept timeout throws an IOException that is swallowed here,
					// which lets the loop recheck running at least every two seconds.
					while (running) {
						try {
							Socket socket = serverSocket.accept();

							if (socket != null) {
								Logger.debug(TAG, "isOneSocketRespones:" + oneSocketResponse
										+ " mSocketRespones:"
										+ clientSockets.size());
								// In single-connection mode, an extra connection is closed at once
								// until the current handler removes itself in run's finally block.
								if (oneSocketResponse
										&& !clientSockets.isEmpty()) {
									socket.close();
									continue;
								}

								SocketHandler s = new SocketHandler(socket);
								clientSockets.add(s);
								threadPool.execute(s);
							}
						} catch (IOException e) {
						}

					}
				}
			}, "thread-httpserver-listener");
			listenerThread.start();

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getPort() {
		return port;
	}

	/**
	 * Closing the server socket unblocks accept, and closing each client socket breaks any write
	 * or read that is blocked in a handler.
	 */
	public void stop() {
		Logger.debug(TAG, "stop start");
		long timeStart = System.currentTimeMillis();

		running = false;
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Stops new handlers from being queued; handlers that are already running exit when their
		// sockets close or running turns false.
		threadPool.shutdown();
		synchronized (clientSockets) {

			for (SocketHandler socket : clientSockets) {
				// 主动中断该socket，这样就算他们还在睡眠中，也能退出
				if (socket != null) {
					try {
						socket.getSocket().close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			clientSockets.clear();
		}
		// Called after all client sockets are closed, so the loader is released only once the
		// handlers can no longer send.
		loader.release(keepCache, cacheLength, deleteOnStop);
		Logger.debug(TAG,
				"stop use time : " + (System.currentTimeMillis() - timeStart));
	}

	/**
	 * One per accepted connection; it reads one request, streams one response, and then closes the
	 * socket.
	 */
	public class SocketHandler implements Runnable {

		public Socket socket;
		public HttpRequest request;
		/**
		 * Byte offset parsed from the Range header, 0 when the header is absent; it sets the file
		 * seek position and the header rewrite.
		 */
		public long rangeStart = 0;
		/**
		 * Bytes sent so far; passed to hasData so that each wait covers the next chunk after
		 * rangeStart plus this count.
		 */
		public long bytesWritten = 0;

		public SocketHandler(Socket socket) {
			this.socket = socket;
		}

		public Socket getSocket() {
			return socket;
		}

		/**
		 * Returns null on an IOException or when the stream ends before a request line arrives.
		 */
		public final HttpRequest readRequest(Socket socket) {
			String firstLine = null;

			String rangeLine = null;
			String uaLine = null;
			try {
				InputStream is = socket.getInputStream();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is), 1024);

				firstLine = reader.readLine();
				// read header line, find range
				Logger.debug(TAG, "=============readRequest start==============");
				String line = null;
				boolean find_range = false;
				boolean find_ua = false;
				// Stops reading headers once both Range and User-Agent are found, at a blank or
				// missing line, or when no more input is buffered.
				do {
					line = reader.readLine();					
					Logger.debug(TAG, line); 
					if (null != line && line.toLowerCase().startsWith("range: ")) {
						// The name is matched in lowercase, and 7 and 12 are the lengths of
						// "range: " and "user-agent: ", so only the values are kept.
						rangeLine = line.substring(7);
						find_range = true;
					}
					if (null != line && line.toLowerCase().startsWith("user-agent: ")) {
						uaLine = line.substring(12);
						find_ua = true;
					}
				} while (!(find_range && find_ua) && !TextUtils.isEmpty(line) && reader.ready());
				Logger.debug(TAG, "=============readRequest  end==============");

			} catch (IOException e) {
				return null;
			}

			if (firstLine == null) {
				return null;
			}

			// A request line with fewer than two tokens makes nextToken throw
			// NoSuchElementException, which is not caught here.
			StringTokenizer st = new StringTokenizer(firstLine);
			String method = st.nextToken();
			String uri = st.nextToken();

			// Drops the leading slash, so a path of "/a.mp4" becomes "a.mp4".
			String url = uri.substring(1);

			HttpRequest request = new BasicHttpRequest(method, url,
					new ProtocolVersion("HTTP", 1, 1));
			if (rangeLine != null) {
				request.addHeader("Range", rangeLine);
				// Skips the six-character "bytes=" prefix and stops at the dash, so "bytes=1000-"
				// gives 1000 and "bytes=1000-1999" also gives 1000.
				String range_sub = rangeLine.substring(6,
						rangeLine.contains("-") ? rangeLine.indexOf('-')
								: rangeLine.length());

				rangeStart = Long.parseLong(range_sub);
			}
			
			if(uaLine != null){
				request.addHeader("User-Agent", uaLine);
			}
			return request;
		}

		@Override
		public void run() {
			try {
				request = readRequest(socket);
				if (request != null) {
					respondRange(socket);
				}
			} finally {
				// Removing itself here, even after a failure, is what lets single-connection mode
				// accept the next connection.
				clientSockets.remove(this);
			}
		}

		public final void respondRange(Socket socket) {
			// 等待直到data file已经建立
			while (running && loader.getContentLength() < 0) {
				try {
					Logger.debug(TAG, "loader file is not create wait 100ms");
					Thread.sleep(400);
				} catch (InterruptedException e) {
					Logger.exception(TAG, e);
				}
			}

			StringBuffer header = new StringBuffer();
			// Reuses the loader's stored response headers line by line, rewriting only the range,
			// length and connection lines.
			String[] headers = loader.responseHeaders.toString().split("\n");
			for (String h : headers) {
				if(rangeStart != 0){//不从0开始读
					if(h.contains("Content-Range")){//修改为当前字节位置的总长度
						h = h.replace("0-", rangeStart+"-");
						
					}else if (h.contains("Content-Length")) {//修改为剩余内容的字节数
						// Keeps the first 15 characters, "Content-Length:", and writes the
						// remaining length; for example, a total of 5000 with rangeStart 1000
						// gives 4000.
						h = h.substring(0,15) + (loader.getContentLength()-rangeStart);
						
					}
				}
				
				//修改Connection为keep-alive
				if(h.contains("Connection")){
					h = h.replace("close", "keep-alive").replace("Close", "keep-alive");
				}
				header.append(h);
				header.append("\n");
			}
			// The extra blank line ends the header block before any body bytes are written.
			header.append("\n");
			Logger.debug(TAG, "=================respone header start========================");
			Logger.debug(TAG, header.toString());
			Logger.debug(TAG, "=================respone header end========================");
			
			final int BUFFER = 64 * 1024;
			OutputStream responseOS = null;
			RandomAccessFile raf = null;
			try {
				if (socket.isClosed()) {
					return;
				}
				responseOS = socket.getOutputStream();
				byte[] mp3header = header.toString().getBytes();
				responseOS.write(mp3header, 0, mp3header.length);
				responseOS.flush();

				byte[] buffer = new byte[BUFFER];

				raf = new RandomAccessFile(cachePath, "rw");
				// Starts reading at the requested offset, so the body lines up with the rewritten
				// Content-Range.
				raf.seek(rangeStart);
				
				while(running){
					// 等到下载到指定的数据后，才能使用
					while(running &&! loader.hasData(rangeStart, bytesWritten, BUFFER))
					{
						try {	
							Logger.debug(TAG,"no data to read wait 100ms,range="+rangeStart+",write="+bytesWritten); 
							Thread.sleep(100);
						} catch (InterruptedException e) {
							Logger.exception(TAG, e); 
						}
						
					}
					
					// A read of -1 at end of file ends the response, and so does a socket that was
					// closed or shut down by stop or by the client.
					int readStatus = raf.read(buffer, 0, BUFFER);
					if (readStatus <=-1 || socket.isOutputShutdown()
							|| socket.isClosed()) {
						Logger.debug(TAG, " range : " + rangeStart +",write file end : " + bytesWritten);
						break;
					}
					responseOS.write(buffer, 0, readStatus);
					responseOS.flush();
					
					bytesWritten += readStatus;
					
				}
			} catch (IOException e) {
				Logger.error(TAG, "IOException in socket range : " + rangeStart + ",write=" + bytesWritten);
				Logger.exception(TAG, e);
			} finally {

				// All three resources are closed in one try, so an exception from the stream close
				// skips the socket and file closes.
				try {
					if (null != responseOS)
						responseOS.close();
					if (socket != null)
						socket.close();
					if(raf !=null)
						raf.close();
				} catch (IOException e) {

					Logger.exception(TAG, e);
				}
			}

		}

	}

	/**
	 * Given to CacheLoader.create; this class never calls onReady itself.
	 */
	public interface ReadyListener {
		void onReady();
	}

	public void setLoadFinished(boolean islocalFileLoaded) {
		if (null != loader)
			loader.setLoadFinished(islocalFileLoaded);
	}

	/**
	 * Only passed to the loader by setCallback; this class never calls these methods itself.
	 */
	public interface ServerListener{
		// 开始
		void onStart(String m3iu);
		// 已加载
		void onLength(String m3iu, long length);
		// 进度
		void onProgress(String m3iu, long position);
		// 错误
		void onError(String m3iu);
		// 完成
		void onComplete(String m3iu, String file, boolean cancel);
	}
	
	public void setCallback(ServerListener cb) {
		if(null != loader)
			loader.setCallback(cb);
	}

}
