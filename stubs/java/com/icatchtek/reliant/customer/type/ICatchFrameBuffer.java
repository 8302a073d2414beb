package com.icatchtek.reliant.customer.type;

/**
 * Stand-in for the iCatch SDK (com.icatchtek): picture bytes returned by the camera (a thumbnail
 * or a quick view), of which the first getFrameSize() are valid.
 */
public class ICatchFrameBuffer {
    private final byte[] buffer;
    private final int frameSize;

    public ICatchFrameBuffer(byte[] buffer, int frameSize) {
        this.buffer = buffer;
        this.frameSize = frameSize;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getFrameSize() {
        return frameSize;
    }
}
