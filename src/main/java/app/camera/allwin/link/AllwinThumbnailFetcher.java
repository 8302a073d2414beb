/*
 * Fetches a thumbnail for a camera file over HTTP on port 8082 and stores it at the file's
 * thumbnail path. It first tries a "_ths.jpg" companion of the file; if that fails it falls back
 * by media type. For type 2 it builds a bitmap from the full file, and for type 1 it downloads the
 * file itself. Any download of 1000 bytes or less counts as a failure and is deleted.
 */
package app.camera.allwin.link;

import android.graphics.Bitmap;

import lib.base.util.Logger;
import lib.net.http.download.FileDownloader;
import app.bootstrap.util.BitmapUtils;
import app.util.FileUtils;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;
import java.io.IOException;

public class AllwinThumbnailFetcher {

    public static boolean downloadThumbnail(Device device, RemoteFile file) throws IOException {
        // The companion URL is the remote path with its extension stripped, followed by
        // "_ths.jpg".
        String url = "http://" + device.ipAddrStr + ":8082" + FileUtils.stripExtension(file.remoteUrl) + "_ths.jpg";
        FileDownloader request = new FileDownloader();
        File localFile = new File(file.getThumbnailLocalPath());
        try {
            request.download(url, localFile, null, false);
            // The length must exceed 1000 bytes: a 1000-byte result is deleted and the fallback
            // runs.
            if (localFile.exists() && localFile.length() > 1000L) {
                return true;
            }
            if (localFile.exists()) {
                localFile.delete();
            }
        } catch (IOException e) {
            // The error is logged, not rethrown, so a failed companion download still reaches the
            // media-type fallback.
            Logger.logException("AllwinUtils", e);
        }

        int mediaType = file.mediaType;
        // Type 2 falls back only for files over 8000000 bytes; a 5000000-byte file logs and
        // returns false.
        if (mediaType == 2) {
            if (file.fileSize > 8000000L) {
                String fileUrl = "http://" + device.ipAddrStr + ":8082" + file.remoteUrl;
                Bitmap bitmap = BitmapUtils.createThumbnail(fileUrl, 3);
                if (null != bitmap) {
                    // The result is whatever saveBitmap returns; a null bitmap falls through to
                    // false.
                    return BitmapUtils.saveBitmap(bitmap, file.getThumbnailLocalPath());
                }
            } else {
                Logger.e("AllwinUtils", "file is too small for thumb,size:" + file.fileSize);
            }
        } else if (mediaType == 1) {
            // Unlike the other two URLs, this one adds a missing leading slash: "a.jpg" becomes
            // "/a.jpg".
            String path = file.remoteUrl.startsWith("/") ? file.remoteUrl : "/" + file.remoteUrl;
            String fileUrl = "http://" + device.ipAddrStr + ":8082" + path;
            try {
                // The file downloads to a separate temp path and is copied to the thumbnail path
                // only when it is over 1000 bytes, so a failed download never lands at the final
                // path.
                String tmpPath = file.getThumbnailLocalPath() + "_tmp.jpg";
                File tmpFile = new File(tmpPath);
                request.download(fileUrl, tmpFile, null, false);
                if (tmpFile.exists() && tmpFile.length() > 1000L) {
                    FileUtils.copyFile(tmpPath, file.getThumbnailLocalPath());
                    tmpFile.delete();
                    return true;
                }
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            } catch (IOException e) {
            }
        }
        // Reached for media types other than 1 and 2 and for every failed fallback.
        return false;

    }

}
