package common.kit.app.core.codec.convert;

/**
 * Stand-in for the native MP4 remuxer (FFmpeg-based): without the native code nothing can be
 * converted, so every conversion reports failure (-1) and writes nothing.
 */
public class Mp4Converter {

    /** Remuxes src into an MP4 at dst; 0 on success. */
    public static int convert(String src, String dst) {
        return -1;
    }
}
