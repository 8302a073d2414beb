package com.dalterex.libs.video;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Stand-in for the native VideoLib (FFmpeg-based decoder library): without the native code no
 * codec can be probed and no file converted. It cannot demux a camera's container either: the
 * data blocks it hands out are read from a plain file of [type u8][length u8][payload] records.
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
     * Hands each data block of the file (GPS 32 bytes, g-sensor type 2, 12 bytes) to the
     * listener in file order; 0 when the whole file was read, -1 when it could not be.
     */
    public int phraseSocVideoGpsInfoMStar(String path, RevDataBlockListener listener) {
        try (DataInputStream in = new DataInputStream(
                new BufferedInputStream(new FileInputStream(path)))) {
            int type;
            while ((type = in.read()) >= 0) {
                byte[] data = new byte[in.readUnsignedByte()];
                in.readFully(data);
                listener.onRevDataBlock(type, data);
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }
}
