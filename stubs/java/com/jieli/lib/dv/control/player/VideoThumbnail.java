package com.jieli.lib.dv.control.player;

import com.jieli.lib.dv.control.model.MediaInfo;

import java.net.InetAddress;

/**
 * Stand-in for the Jieli DV SDK (com.jieli.lib.dv.control): the receiver of the cover frames a
 * camera streams on a TCP port after a MULTI_COVER_FIGURE command. The stand-in keeps the
 * listeners and the receiving state; it opens no connection, so no frame ever arrives.
 */
public class VideoThumbnail {

    /** One received frame: its bytes and the file and size it belongs to. */
    public interface OnFrameListener {
        void onFrame(byte[] data, MediaInfo mediaInfo);
    }

    /** The camera has sent every requested cover. */
    public interface OnCompletedListener {
        void onCompleted();
    }

    private boolean receiving;
    private OnFrameListener frameListener;
    private OnCompletedListener completedListener;

    public boolean isReceiving() {
        return receiving;
    }

    /** Starts receiving from the camera at address:port. */
    public boolean create(int port, InetAddress address) {
        // Only checks the arguments: true for any non-null address and positive port, though
        // nothing connects.
        receiving = address != null && port > 0;
        return receiving;
    }

    public void setOnFrameListener(OnFrameListener listener) {
        this.frameListener = listener;
    }

    public void setOnCompletedListener(OnCompletedListener listener) {
        this.completedListener = listener;
    }

    /** Stops receiving and drops the listeners. */
    public void release() {
        receiving = false;
        frameListener = null;
        completedListener = null;
    }
}
