/*
 * Downloads one URL into a local file with HttpURLConnection and can resume from the file's
 * current length. downloadFile does all the work: it opens the connection, sends a Range header
 * when resuming, checks the status, streams the body in 32 KiB chunks while reporting to the
 * listener, and turns every failure into DownloadException2. The timeout fields are read on each
 * call, so changing them affects the next download.
 */
package lib.net.http.download;

import lib.base.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL to a file over HTTP. With {@code resume} an existing partial file is continued
 * with a Range request; the listener gets the size, the progress and the outcome.
 */
public class FileDownloader {
    public static final String TAG = "FileDownloader";

    public int connectTimeout = 10000;
    public int readTimeout = 30000;

    public void download(String url, File dest) throws DownloadException2 {
        downloadFile(url, dest, null, false);
    }

    public void download(String url, File dest, DownloadListener listener, boolean resume)
            throws DownloadException2 {
        downloadFile(url, dest, listener, resume);
    }

    /**
     * Fetches {@code url} into {@code dest}. Any failure (HTTP error status, broken connection,
     * stop requested by the listener) is thrown, so a caller that renames the file afterwards only
     * does so for a complete file.
     */
    public void downloadFile(String url, File dest, DownloadListener listener, boolean resume)
            throws DownloadException2 {
        File parent = dest.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Resuming starts at the current file length; e.g. 1000 bytes already on disk sends
        // "Range: bytes=1000-".
        long offset = resume && dest.exists() ? dest.length() : 0L;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int status = conn.getResponseCode();
            // A 416 means the requested range starts at or past the end of the file. A resumed
            // file therefore already holds every byte, and it is reported finished without any
            // transfer.
            if (status == 416 && offset > 0) {
                // the file is already complete
                if (listener != null) {
                    listener.onStart(offset);
                    listener.onFinish(dest.getAbsolutePath());
                }
                return;
            }
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
                if (listener != null) {
                    listener.onFailed(url);
                }
                // The listener hears onFailed before the throw, and the status is kept in the
                // exception's code.
                throw new DownloadException2("http " + status + " for " + url, status);
            }
            // A 200 means the server ignored the range and is sending the whole file, so the
            // offset resets and the file is overwritten instead of appended to.
            boolean append = status == HttpURLConnection.HTTP_PARTIAL;
            if (!append) {
                offset = 0L;
            }
            long length = conn.getContentLengthLong();
            // Total is the offset plus the body length, e.g. 1000 + 500 = 1500. It is 0 when the
            // server sends no length, which also turns off percent reporting and the completeness
            // check below.
            long total = length >= 0 ? offset + length : 0L;
            if (listener != null) {
                listener.onStart(total);
            }
            long done = offset;
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(dest, append)) {
                byte[] buf = new byte[32 * 1024];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    if (listener != null) {
                        if (total > 0) {
                            listener.onDownloadPercent((float) done / (float) total);
                        }
                        if (listener.onDownloadSize(done)) {
                            listener.onStopped(url, dest.getAbsolutePath());
                            // Thrown inside the try, this reaches the first catch below and is
                            // rethrown unchanged.
                            throw new DownloadException2("stopped: " + url, -1);
                        }
                    }
                }
            }
            if (total > 0 && done < total) {
                throw new IOException("incomplete: " + done + " of " + total + " bytes");
            }
            if (listener != null) {
                listener.onFinish(dest.getAbsolutePath());
            }
        } catch (DownloadException2 e) {
            throw e;
        } catch (IOException e) {
            Logger.w(TAG, "download " + url + " failed: " + e);
            if (listener != null) {
                listener.onDownError(e, dest.getAbsolutePath());
            }
            throw new DownloadException2("download " + url + " failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
