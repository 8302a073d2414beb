/*
 * The callbacks a socket reader uses to report each raw chunk it read and each change of
 * connection state. An implementation that keeps a chunk must copy data[0..len) before returning,
 * since the same buffer is filled on the next read.
 */
package lib.device;

/**
 * Receives what a Vii camera's mail socket delivers: each chunk read, and changes of the
 * connection state.
 */
public interface MessageListener {

    /** One read from the socket; only data[0..len) is valid, and the buffer is reused. */
    void onMailData(byte[] data, int len);

    void onConnectionChanged(int connectState);
}
