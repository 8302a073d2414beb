/*
 * A checked IOException for a failed transfer, so callers can catch it together with their other
 * I/O errors.
 */
package lib.net.http.download;

import java.io.IOException;

/**
 * A download or upload that did not complete.
 */
public class DownloadException extends IOException {

    public DownloadException(String message) {
        super(message);
    }

    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
