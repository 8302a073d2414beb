/*
 * Makes single HTTP GETs through a shared open helper with 10 s timeouts, either to learn a file's
 * size from Content-Length or to fetch one byte range. Failures are logged and returned as -1 or
 * null instead of being thrown. With keepAlive the connection stays open after readBytes so the
 * next request can reuse it; otherwise "Connection: close" is sent and the connection is
 * disconnected.
 */
package lib.shared.core.net.http;

import lib.base.util.Logger;
import lib.common.core.base.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Reads parts of a file over HTTP without downloading it: its size, and a byte range (Range
 * request; a server that ignores the range is read up to the range).
 */
public class HttpFileReader {
    public static final String TAG = "HttpFileReader";
    private static final int TIMEOUT = 10000;

    /** Size in bytes from the reply's Content-Length, or -1 when it cannot be had. */
    public int getFileSize(String url) {
        HttpURLConnection conn = null;
        try {
            conn = open(url, false);
            // Any non-2xx status, e.g. 404, gives -1, the same as a missing length.
            if (conn.getResponseCode() / 100 != 2) {
                return -1;
            }
            long length = conn.getContentLengthLong();
            return length < 0 ? -1 : (int) length;
        } catch (Exception e) {
            Logger.e(TAG, e);
            return -1;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads length bytes from offset.
     *
     * @param keepAlive keep the connection for the next read (else "Connection: close")
     * @return the bytes read (fewer at the end of the file), or null on failure
     */
    public byte[] readBytes(String url, boolean keepAlive, int offset, int length) {
        HttpURLConnection conn = null;
        InputStream in = null;
        try {
            conn = open(url, keepAlive);
            // The end is computed as a long so offset + length cannot overflow an int; e.g. offset
            // 100 and length 50 ask for "bytes=100-149".
            conn.setRequestProperty("Range", "bytes=" + offset + "-" + ((long) offset + length - 1));
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                return null;
            }
            in = conn.getInputStream();
            // A 206 reply starts at offset, but a 200 reply starts at byte 0. In that case offset
            // bytes are skipped first, and a skip that makes no progress gives null.
            if (status == HttpURLConnection.HTTP_OK) {
                // the whole file came: skip to the range
                long skipped = 0;
                while (skipped < offset) {
                    long n = in.skip(offset - skipped);
                    if (n <= 0) {
                        return null;
                    }
                    skipped += n;
                }
            }
            byte[] data = new byte[length];
            int read = 0;
            while (read < length) {
                int n = in.read(data, read, length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // A read that ends early, e.g. 30 of 50 bytes at the end of the file, returns a
            // 30-byte copy.
            return read == length ? data : Arrays.copyOf(data, read);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
            // With keepAlive only the stream is closed, leaving the connection open for reuse.
            if (conn != null && !keepAlive) {
                conn.disconnect();
            }
        }
    }

    private static HttpURLConnection open(String url, boolean keepAlive) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        if (!keepAlive) {
            conn.setRequestProperty("Connection", "close");
        }
        return conn;
    }
}
