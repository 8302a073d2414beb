/*
 * Static helpers for camera handling: a SoC name check, conversion of JSONArray to String[], a
 * parking-file name test and a thumbnail download. downloadThumbnail fetches into a temporary file
 * and keeps it only if it is larger than 1000 bytes. When the thumbnail request throws for a
 * photo, it falls back to downloading the full image instead.
 */
package cam.sdk.app.core.camera.device.soc.router2;

import app.util.FileUtils;
import lib.base.util.Logger;
import lib.net.http.download.FileDownloader;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;

/**
 * 相机工具类
 */
public class CameraUtils {
  public static final int FORMAT_DURATION_MAX = 70;

  public static boolean isEeasytechSoc(Device camera) {
    // With the constant on the left, a null soc gives false instead of throwing; case is ignored.
    return "eeasytech".equalsIgnoreCase(camera.soc);
  }

  public static String[] toStringArray(JSONArray jsonArray) {
    // A null or empty array returns null rather than an empty array, so callers must check for
    // null.
    String[] strArray = null;
    if (jsonArray != null && jsonArray.length() > 0) {
      strArray = new String[jsonArray.length()];
      for (int i = 0; i < jsonArray.length(); i++) {
        // Each element is turned into text by optString, so numbers become their string form.
        strArray[i] = jsonArray.optString(i);
      }
    }
    return strArray;
  }

  /**
   * A parking recording: its name carries "PARK" in any case.
   */
  public static boolean isParkingFile(String name) {
    return name != null && name.toUpperCase().contains("PARK");
  }

  public static String[] toIntStringArray(JSONArray jsonArray) {
    String[] strArray = null;
    if (jsonArray != null && jsonArray.length() > 0) {
      strArray = new String[jsonArray.length()];
      for (int i = 0; i < jsonArray.length(); i++) {
        // optInt yields 0 for non-numeric elements, so ["5","x"] gives {"5","0"}.
        strArray[i] = String.valueOf(jsonArray.optInt(i));
      }
    }
    return strArray;
  }

  public static boolean downloadThumbnail(final Device camera, final RemoteFile remoteFile) {
    // The remote URL is appended to the query without encoding.
    String downloadUrl = "http://" + camera.ipAddrStr + "/app/getthumbnail?file=" + remoteFile.remoteUrl;
    FileDownloader fileDownloader = new FileDownloader();
    try {
      // The download goes to "<thumbnail path>_tmp.jpg", so an incomplete or too-small file never
      // takes the final name.
      String filePath = remoteFile.getThumbnailLocalPath() + "_tmp.jpg";
      File tmpFile = new File(filePath);
      fileDownloader.download(downloadUrl, tmpFile, null, false);
      // 小于 1000 字节的文件视为无效缩略图
      if (tmpFile.exists() && tmpFile.length() > 1000) {
        // A large enough file is renamed to the final thumbnail path, and the method reports
        // success.
        FileUtils.renameFile(filePath, remoteFile.getThumbnailLocalPath());
        return true;
      } else if (tmpFile.exists()) {
        tmpFile.delete();
      }
    } catch (IOException e) {
      Logger.error("DalterexUtils", e.getMessage());
      // 图片文件：缩略图下载失败时直接下载原图作为缩略图
      if (remoteFile.mediaType == 1) {
        String url = remoteFile.remoteUrl;
        // A leading slash is ensured, so "DCIM/a.jpg" becomes "/DCIM/a.jpg" after the host.
        url = url.startsWith("/") ? url : "/" + url;
        downloadUrl = "http://" + camera.ipAddrStr + url;
        try {
          String filePath = remoteFile.getThumbnailLocalPath() + "_tmp.jpg";
          File tmpFile = new File(filePath);
          fileDownloader.download(downloadUrl, tmpFile, null, false);
          if (tmpFile.exists() && tmpFile.length() > 1000) {
            FileUtils.renameFile(filePath, remoteFile.getThumbnailLocalPath());
            return true;
          } else if (tmpFile.exists()) {
            tmpFile.delete();
          }
        } catch (IOException e1) {
        }
      }
    }
    return false;
  }

}
