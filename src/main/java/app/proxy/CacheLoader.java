/*
 * Downloads one URL into a local file on its own thread while readers poll its progress. create
 * starts run, which opens the connection, records the status line and headers, publishes the
 * length, signals readyListener and then streams the body to disk while counting loadedLength.
 * Readers call hasData before reading a span of the file. release stops the loop and decides
 * whether the file is kept. The volatile fields are the state shared between the loader thread and
 * those readers.
 */
package app.proxy;

import lib.base.util.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.io.File;

/**
 * Downloads a URL into a cache file on a background thread for CacheHttpServer: keeps the
 * origin's response header lines (asked with "Range: bytes=0-"), the content length once known
 * and how many bytes are on disk, so the server can serve any range as soon as it is cached.
 */
public class CacheLoader implements Runnable {

    public static final String TAG = "CacheLoader";

    public final String url;
    public final String cachePath;
    public final CacheHttpServer.ReadyListener readyListener;
    /** The origin's status line and headers, one per line. */
    public final StringBuilder responseHeaders = new StringBuilder();
    /**
     * -1 means the headers have not arrived yet; a failure before they arrive sets it to 0.
     */
    public volatile long contentLength = -1;
    public volatile long loadedLength;
    public volatile boolean loadFinished;
    public volatile boolean released;
    public CacheHttpServer.ServerListener callback;
    public Thread thread;

    public CacheLoader(String url, String cachePath, CacheHttpServer.ReadyListener readyListener) {
        this.url = url;
        this.cachePath = cachePath;
        this.readyListener = readyListener;
    }

    /** Starts loading url into cachePath. */
    public static CacheLoader create(String url, String cachePath, CacheHttpServer.ReadyListener readyListener) {
        CacheLoader loader = new CacheLoader(url, cachePath, readyListener);
        loader.thread = new Thread(loader, "thread-cache-loader");
        loader.thread.start();
        return loader;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        // "rw" creates the file if it is missing, and the body is written from offset 0.
        try (RandomAccessFile out = new RandomAccessFile(cachePath, "rw")) {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("Range", "bytes=0-");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int code = conn.getResponseCode();
            // Both 200 and 206 are accepted, because an origin may ignore the Range header; any
            // other status goes down the IOException path.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code);
            }
            long length = conn.getContentLengthLong();
            synchronized (responseHeaders) {
                // Header field 0 is the status line, which has no key; the loop then runs until
                // getHeaderFieldKey returns null.
                responseHeaders.append(conn.getHeaderField(0)).append('\n');
                for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
                    responseHeaders.append(conn.getHeaderFieldKey(i)).append(": ")
                            .append(conn.getHeaderField(i)).append('\n');
                }
            }
            if (callback != null) {
                callback.onStart(url);
                callback.onLength(url, length);
            }
            // contentLength is set before onReady, so a reader woken by readyListener already sees
            // the length.
            contentLength = length;
            if (readyListener != null) {
                readyListener.onReady();
            }
            byte[] buffer = new byte[64 * 1024];
            try (InputStream in = conn.getInputStream()) {
                int n;
                // released is checked before each read, so release stops the loop after at most
                // one more 64 KiB chunk.
                while (!released && (n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    loadedLength += n;
                    if (callback != null) {
                        callback.onProgress(url, loadedLength);
                    }
                }
            }
            loadFinished = !released;
            if (callback != null) {
                callback.onComplete(url, cachePath, released);
            }
        } catch (IOException e) {
            Logger.e(TAG, "load failed: " + url, e);
            // A failure marks the load finished so that waiting readers stop waiting and reach the
            // end of whatever was written.
            loadFinished = true;
            if (contentLength < 0) {
                contentLength = 0;
            }
            if (callback != null) {
                callback.onError(url);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** The origin's content length; negative until its headers arrived. */
    public long getContentLength() {
        return contentLength;
    }

    /**
     * True once length bytes after rangeStart + written are on disk, or the load ended (then the
     * reader meets the end of the file).
     */
    public boolean hasData(long rangeStart, long written, int length) {
        // Example: with rangeStart 1000, written 500 and length 4096, the data counts as there
        // once loadedLength reaches 5596.
        return loadFinished || loadedLength >= rangeStart + written + length;
    }

    public void setLoadFinished(boolean finished) {
        loadFinished = finished;
    }

    public void setCallback(CacheHttpServer.ServerListener callback) {
        this.callback = callback;
    }

    /**
     * Stops loading. The cache file is kept when keepCache is set and it holds cacheLength bytes
     * (any length when cacheLength is negative), unless deleteOnStop asks to remove it.
     */
    public void release(boolean keepCache, long cacheLength, boolean deleteOnStop) {
        released = true;
        File file = new File(cachePath);
        // A negative cacheLength keeps the file at any size; otherwise a file shorter than
        // cacheLength is deleted even when keepCache is set.
        boolean keep = keepCache && (cacheLength < 0 || file.length() >= cacheLength);
        if (deleteOnStop || !keep) {
            file.delete();
        }
    }
}
