/*
 * A transfer failure that carries a status code. The cause-taking constructor always sets code to
 * -1, so a real HTTP status can only come from the message constructor.
 */
package lib.net.http.download;

/**
 * A file transfer from a camera or server that failed; {@code code} holds the HTTP status when the
 * server answered with an error, else -1.
 */
public class DownloadException2 extends DownloadException {
    public final int code;

    public DownloadException2(String message, int code) {
        super(message);
        this.code = code;
    }

    public DownloadException2(String message, Throwable cause) {
        super(message, cause);
        this.code = -1;
    }
}
