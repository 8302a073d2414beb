/*
 * A callback pair for a push socket: one call per chunk of data read, and one per change of
 * connection state.
 */
package app.dashcam.lib.net;

/**
 * Receives what a camera's push socket delivers: each chunk read, and changes of the connection
 * state.
 */
public interface MessageListener {

    /** One read from the socket; only data[0..length) is valid, and the buffer is reused. */
    void onDataReceived(byte[] data, int length);

    void onConnectionState(int state);
}
