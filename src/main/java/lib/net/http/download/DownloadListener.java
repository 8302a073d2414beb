/*
 * Callbacks for FileDownloader. A download calls onStart, then onDownloadPercent and
 * onDownloadSize for each chunk, and ends in onFinish, onStopped or onDownError. An HTTP error
 * status calls onFailed without onStart.
 */
package lib.net.http.download;

/**
 * Progress and outcome of one file download. Every method has an empty default, so a listener
 * implements only what it shows.
 */
public interface DownloadListener {

    /** The transfer starts; {@code total} is the full file size in bytes (0 when unknown). */
    default void onStart(long total) {
    }

    /**
     * Bytes written so far (counting a resumed part).
     *
     * @return true to stop the transfer
     */
    default boolean onDownloadSize(long downloaded) {
        // This default never asks to stop, so a listener that ignores progress lets the transfer
        // run to the end.
        return false;
    }

    /** Fraction done, 0..1, when the size is known. */
    default void onDownloadPercent(float percent) {
    }

    /** The file is complete at {@code localPath}. */
    default void onFinish(String localPath) {
    }

    /** The server refused the file (an HTTP error status). */
    default void onFailed(String url) {
    }

    /** The transfer broke off with {@code e}; {@code localPath} is the target file. */
    default void onDownError(Exception e, String localPath) {
        // Forwarding to onError lets a listener that only overrides onError still hear of broken
        // downloads.
        onError(e);
    }

    default void onError(Exception e) {
    }

    /** The transfer was stopped on request. */
    default void onStopped(String remoteUrl, String localPath) {
    }
}
