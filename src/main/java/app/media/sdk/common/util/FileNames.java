package app.media.sdk.common.util;

import app.util.FileUtils;
import lib.base.util.Md5Util;

/**
 * Local file names derived from media URLs.
 */
public class FileNames {

    /** The MD5 of the URL plus the URL's extension, e.g. "3f2a....mp4". */
    public static String fromUrl(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        String ext = FileUtils.getExtension(path);
        String name = Md5Util.hash(url);
        return ext == null || ext.isEmpty() || ext.contains("/") ? name : name + "." + ext;
    }
}
