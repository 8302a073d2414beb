package lib.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import lib.common.core.base.util.IoUtils;

/**
 * MD5 digests as lower-case hex: of a file (to check a download) or of a string (for names).
 */
public final class Md5Util {

    private Md5Util() {
    }

    /** Hex MD5 of the file's content, or null if it cannot be read. */
    public static String fileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            Logger.error("Md5Util", e);
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static String getFileMd5(File file) {
        return fileMd5(file);
    }

    /** Hex MD5 of the string's UTF-8 bytes. */
    public static String hash(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            Logger.error("Md5Util", e);
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
