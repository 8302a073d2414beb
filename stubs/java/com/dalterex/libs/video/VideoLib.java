package com.dalterex.libs.video;

/**
 * Stand-in for the native VideoLib (FFmpeg-based decoder library): without the native code no
 * codec can be probed, no file converted and no embedded GPS read, and every call says so.
 */
public class VideoLib {

    /** Codec not known (FFmpeg AV_CODEC_ID_NONE). */
    public static final int AV_CODEC_ID_UNKNOW = 0;
    /** FFmpeg AV_CODEC_ID_MJPEG. */
    public static final int AV_CODEC_ID_MJPEG = 7;

    /** Receives the data blocks (GPS, g-sensor) read from a video file. */
    public interface RevDataBlockListener {
        void onRevDataBlock(int type, byte[] data);
    }

    private static final VideoLib INSTANCE = new VideoLib();

    public static VideoLib getInstance() {
        return INSTANCE;
    }

    /**
     * Video codec id of the file or stream; always AV_CODEC_ID_UNKNOW here.
     */
    public int getVideoCodecId(String path) {
        return AV_CODEC_ID_UNKNOW;
    }

    /**
     * Whether the file can be converted while it downloads; never here.
     */
    public boolean isSupportConvertCodeCWhenDown(String name) {
        return false;
    }

    /**
     * Reads the GPS blocks of an MStar video into the listener; returns -1 (nothing read) here.
     */
    public int phraseSocVideoGpsInfoMStar(String path, RevDataBlockListener listener) {
        return -1;
    }
}
