/*
 * Receives the buffering, URL, end, error and output calls made by BasePlayerPresenter.
 */
package app.cmd.api;

public interface PlayerCallback {
	void onBufferStart();
	void onBufferProgress(int value);
	void onBufferEnd();
	void onPlayUrl(String url);
	void onPlayEnd();
	void onPlayError(int code);
	void onPlayerOutput();
}
