/*
 * Little-endian readers and writers of numbers in byte arrays, plus two Android version checks.
 * The private and public read* methods do the decoding. The get*, bytesTo* and intToBytes methods
 * are thin forms of them, so every number here is read in the same byte order. Only readFrameType
 * checks the array length; the other readers throw ArrayIndexOutOfBoundsException when off is too
 * close to the end.
 */
package lib.common.core.base.util;

import android.os.Build;

/**
 * Reads and writes numbers in byte arrays, little-endian (the order of the cameras' GPS and
 * status data), plus a few SDK-level checks kept here because callers import them from here.
 */
public final class ByteUtils {

    private ByteUtils() {
    }

    public static int readInt(byte[] b, int off) {
        // Each byte is masked with 0xff before shifting so its sign does not spill into the higher
        // bits; bytes 01 02 00 00 give 0x0201 = 513.
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    public static short readShort(byte[] b, int off) {
        // The cast keeps bit 15 as the sign, so bytes FF FF give -1 rather than 65535.
        return (short) ((b[off] & 0xff) | (b[off + 1] & 0xff) << 8);
    }

    private static long readLong(byte[] b, int off) {
        // The low word is masked to unsigned so its sign bit cannot fill the upper 32 bits; the
        // high word then supplies bits 32..63.
        return (readInt(b, off) & 0xffffffffL) | ((long) readInt(b, off + 4)) << 32;
    }

    public static float readFloat(byte[] b, int off) {
        return Float.intBitsToFloat(readInt(b, off));
    }

    public static double readDouble(byte[] b, int off) {
        return Double.longBitsToDouble(readLong(b, off));
    }

    public static long readUnsignedInt(byte[] b, int off) {
        // Bytes FF FF FF FF give 4294967295 here, where readInt gives -1.
        return readInt(b, off) & 0xffffffffL;
    }

    /** Signed 16-bit value widened to int. */
    public static int getShort(byte[] b, int off) {
        return readShort(b, off);
    }

    public static long getUnsignedInt(byte[] b, int off) {
        return readUnsignedInt(b, off);
    }

    public static int bytesToInt(byte[] b) {
        return readInt(b, 0);
    }

    public static int bytesToInt(byte[] b, int off) {
        return readInt(b, off);
    }

    public static short bytesToShort(byte[] b, int off) {
        return readShort(b, off);
    }

    public static float bytesToFloat(byte[] b, int off) {
        return readFloat(b, off);
    }

    public static double bytesToDouble(byte[] b, int off) {
        return readDouble(b, off);
    }

    /** The inverse of bytesToInt(byte[]). */
    public static byte[] intToBytes(int v) {
        // Each (byte) cast keeps the low 8 bits of the shifted value, lowest byte first, so 513
        // becomes {1, 2, 0, 0}.
        return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** The frame marker in the first two bytes of a Jieli stream frame, e.g. 0xA1A1; 0 if too short. */
    public static int readFrameType(byte[] data) {
        if (data == null || data.length < 2) {
            return 0;
        }
        // The marker is combined high byte first, unlike the little-endian readers above.
        return (data[0] & 0xff) << 8 | (data[1] & 0xff);
    }

    /** A numeric property id, decimal or 0x-prefixed hex, e.g. "0xD723". */
    public static int parseId(String id) {
        // Integer.decode also accepts "#" hex and a leading 0 as octal, and throws
        // NumberFormatException for text that is not a number; a null id fails at trim.
        return Integer.decode(id.trim());
    }

    /** Android 10 and later: shared files go through scoped storage. */
    public static boolean useScopedStorage() {
        // VERSION_CODES.Q is API level 29 and R is 30.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /** Android 11 and later: deleting another app's media needs the user's consent. */
    public static boolean needsDeletePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }
}
