/*
 * A plain holder of public fields that other code fills and reads field by field; getType, its
 * only method, returns streamType unchanged.
 */
package app.cmd.json;

/**
 * Live-stream choice for a Jieli camera, built from the device parameters and the camera's
 * description (see JieliUtils.createCameraConfig): which camera, how many, the stream mode and how
 * the preview URL is formed.
 */
public class CameraConfig {
    /** Camera picked for the stream: 0, 1 or 2. */
    public int camNum;
    /**
     * Set by the code that fills this holder, next to camNum; nothing here ties the two together
     * or checks their ranges.
     */
    public int camCount;
    /** Real-time stream mode from the description ("rts_type"). */
    public int mode;
    /** Network type from the description ("net_type"), -1 when not given. */
    public int lastMode;
    /** 1 when the stream is enabled. */
    public int enabled;
    /** 0 RTSP from the camera, 1 the local TCP relay. */
    public int streamType;
    /** 0 front camera, any other value the rear one. */
    public int cameraIndex;
    /** 0 sd, 1 hd, 2 fhd. */
    public int quality;

    /** The stream type; 1 means the local TCP relay. */
    public int getType() {
        return streamType;
    }
}
