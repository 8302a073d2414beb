/*
 * Callbacks for a camera push socket: raw reads arrive through onReceive and link state changes
 * through onStatus.
 */
package app.net;

/**
 * Receives what a camera's push socket reads: each read as it came (bytes and their count), and
 * status changes of the link.
 */
public interface MessageListener {

    void onReceive(byte[] buffer, int size);

    void onStatus(int respCode);
}
