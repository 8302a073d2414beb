/*
 * Builds the multipart head and tail in memory, streams the file between them in a fixed-length
 * POST, then reads the status and body before disconnecting. Progress goes to onStart, then to
 * onUploadSize for each chunk. onFinish runs only on HTTP 200. Every failure surfaces as
 * DownloadException, and the file stream and connection are closed first.
 */
package lib.shared.framework.net.upload;

import base.network.TransportLayer;
import lib.base.util.Logger;
import lib.common.core.base.util.IoUtils;
import lib.net.http.download.DownloadException;
import lib.shared.framework.net.listener.UploadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a firmware file to a camera: one HTTP POST, multipart/form-data with a single part
 * "file" carrying the file under the given name. Reports progress to the listener, and hands the
 * camera's reply body to onFinish.
 */
public class FwUploader {

    public static final String TAG = "FwUploader";
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    /** The camera may check the whole file before it answers. */
    private static final int READ_TIMEOUT = 60 * 1000;
    private static final int BUFFER_SIZE = 32 * 1024;

    /**
     * Uploads the file under its own name.
     */
    public boolean upload(String url, File file, UploadListener listener) throws DownloadException {
        return upload(url, file.getName(), file, listener);
    }

    /**
     * Returns true once the camera answered HTTP 200 and onFinish was called. Any other status or
     * an I/O failure throws.
     */
    public boolean upload(String url, String fileName, File file, UploadListener listener) throws DownloadException {
        // The current time in milliseconds makes it unlikely that the boundary text also appears
        // inside the firmware bytes.
        String boundary = "----FwUploader" + System.currentTimeMillis();
        byte[] head = ("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes();
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes();
        long total = file.length();

        HttpURLConnection conn = null;
        InputStream in = null;
        int code;
        String rsp;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The body length is fixed before sending, so the bytes written must add up to exactly
            // head + file + tail. For a 1,000,000-byte file that is head.length + 1,000,000 +
            // tail.length. Fixed-length mode also streams the body instead of buffering all of it.
            conn.setFixedLengthStreamingMode(head.length + total + tail.length);

            // Progress counts file bytes only: onStart gets the file length and onUploadSize the
            // running total. The last report equals total when the file did not change size.
            listener.onStart(total);
            OutputStream out = conn.getOutputStream();
            out.write(head);
            in = new FileInputStream(file);
            byte[] buf = new byte[BUFFER_SIZE];
            long sent = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                sent += n;
                listener.onUploadSize(sent);
            }
            out.write(tail);
            out.close();

            code = conn.getResponseCode();
            // A status of 400 or above carries its body on the error stream, which may be null.
            // That body is still read so it can be logged.
            InputStream body = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            rsp = body == null ? "" : TransportLayer.readAll(body);
        } catch (IOException e) {
            throw new DownloadException("upload to " + url + " failed", e);
        } finally {
            IoUtils.closeQuietly(in);
            if (conn != null) {
                conn.disconnect();
            }
        }
        Logger.debug(TAG, "upload " + url + " http:" + code + " rsp:" + rsp);
        // Any status but 200, other 2xx codes included, throws after logging, so onFinish never
        // runs for it.
        if (code != HttpURLConnection.HTTP_OK) {
            throw new DownloadException("upload to " + url + " failed: http " + code);
        }
        listener.onFinish(file.getAbsolutePath(), rsp);
        return true;
    }
}
