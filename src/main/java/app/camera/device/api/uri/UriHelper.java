/*
 * toUri builds a URI from the file's path, adds the type prefix, and records the file in a static
 * table under that URI. toICatchFile looks the file up again, so it only finds files that went
 * through toUri in this process. The prefix tests read only the text and never consult the table.
 */
package app.camera.device.api.uri;

import com.icatchtek.reliant.customer.type.ICatchFile;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Names iCatch camera files by URI ("icatch://image/&lt;path&gt;", "icatch://video/&lt;path&gt;") so
 * they can be passed as text and found again; a file is known once it was named.
 */
public class UriHelper {
    public static final String IMAGE_PREFIX = "icatch://image";
    public static final String VIDEO_PREFIX = "icatch://video";

    /**
     * Shared by every caller on any thread, hence the ConcurrentHashMap. Entries are never
     * removed, so the table grows with each distinct file named.
     */
    private static final Map<String, ICatchFile> FILES = new ConcurrentHashMap<>();

    public static String toUri(ICatchFile file) {
        if (file == null) {
            return null;
        }
        String path = file.getFilePath();
        // If the file has no path, its bare name is used instead.
        if (path == null) {
            path = file.getFileName();
        }
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        // Type 1 counts as a photo. Any other type is named as a video.
        String uri = (file.getFileType() == 1 ? IMAGE_PREFIX : VIDEO_PREFIX) + path;
        // If a later file produces the same URI, it replaces the earlier entry.
        FILES.put(uri, file);
        return uri;
    }

    /** The file named by the URI, null when none was named so. */
    public static ICatchFile toICatchFile(String uri) {
        return uri == null ? null : FILES.get(uri);
    }

    public static boolean isImageUri(String uri) {
        // This is a prefix test only; it returns true even for a URI that toICatchFile cannot
        // resolve.
        return uri != null && uri.startsWith(IMAGE_PREFIX);
    }

    public static boolean isVideoUri(String uri) {
        return uri != null && uri.startsWith(VIDEO_PREFIX);
    }
}
