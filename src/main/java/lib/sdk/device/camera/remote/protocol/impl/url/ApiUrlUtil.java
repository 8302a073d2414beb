package lib.sdk.device.camera.remote.protocol.impl.url;

/**
 * Tests on the paths of files on the camera.
 */
public class ApiUrlUtil {

    /** Folders cameras keep locked (emergency / event) recordings in. */
    private static final String[] WARN_FOLDERS = {"EMR", "SOS", "RO", "EVENT", "LOCK"};

    /**
     * A locked recording: one of its folders is a warn folder (EMR, SOS, RO, EVENT, LOCK, any
     * case), e.g. /DCIM/EMR/20231114_100000_A.MP4. The file name itself is not tested.
     */
    public static boolean isWarnFileUrl(String url) {
        if (url == null) {
            return false;
        }
        String[] segments = url.replace('\\', '/').split("/");
        for (int i = 0; i < segments.length - 1; i++) {
            for (String folder : WARN_FOLDERS) {
                if (folder.equalsIgnoreCase(segments[i])) {
                    return true;
                }
            }
        }
        return false;
    }
}
