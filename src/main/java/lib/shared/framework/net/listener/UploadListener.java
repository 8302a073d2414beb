/*
 * Receives the stages of sending a file to a camera and of the upgrade after it. Every method must
 * be implemented, since none has a default.
 */
package lib.shared.framework.net.listener;

/**
 * Progress and outcome of a file upload to a camera and of the upgrade that follows it.
 */
public interface UploadListener {

    /** The upload begins; totalSize is the file length in bytes. */
    void onStart(long totalSize);

    /** uploadSize bytes of the file have been sent so far. */
    void onUploadSize(long uploadSize);

    /** The file at filePath was sent; rsp is the body of the camera's reply. */
    void onFinish(String filePath, String rsp);

    /** The upgrade step after the upload ended; exit tells the caller to leave the update screen. */
    void onUpgradeFinish(boolean success, boolean exit);

    /**
     * Reports the exception that ended the upload.
     */
    void onUpError(Exception e);
}
