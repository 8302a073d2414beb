/*
 * Helpers for the camera's HTTP interface: they read fields out of XML response documents, fetch
 * thumbnails for remote album files, and pick a supported command number when an API lists several
 * alternatives. Every response reader looks only at the first element with the requested tag in
 * resp.document. Command resolution reads the shared CameraService.supportCmdSet, so it only
 * narrows alternatives once that set has been filled. It rewrites the given AbsApi or CommandEntry
 * in place, so later callers see the resolved cmd and URL. downloadThumbnail tries a thumbnail URL
 * first and, if that fails, builds the thumbnail from the media file itself.
 */
package app.camera.link;

import android.graphics.Bitmap;

import app.camera.remote.CameraAddress;
import app.device.cam.NetworkConstants;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import app.device.capability.NeoMeCapability;
import app.device.capability.DeviceRules;
import app.bootstrap.util.BitmapUtils;
import app.util.StringUtils;
import app.util.FileUtils;
import lib.base.util.Logger;
import lib.net.http.download.FileDownloader;
import lib.net.api.HttpResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NodeList;

public class NvtUtils {

    /**
     * Separates alternative command numbers inside one cmd string. For example,
     * "6015#9968#3041#3040" becomes a single supported number once resolved.
     */
    public final static String NVT_CMD_SPLID = "#";

    /**
     * Result codes the camera can put in the Status element; 0 is success and every failure code
     * is negative.
     */
    public static final int WIFIAPP_RET_OK = 0;
    /**
     * File Not Found
     **/
    public static final int WIFIAPP_RET_NOFILE = -1;
    /**
     * Exif Error
     **/
    public static final int WIFIAPP_RET_EXIF_ERR = -2;
    /**
     * No Buffer
     **/
    public static final int WIFIAPP_RET_NOBUF = -3;
    /**
     * File Locked
     **/
    public static final int WIFIAPP_RET_FILE_LOCKED = -4;
    /**
     * File Error
     **/
    public static final int WIFIAPP_RET_FILE_ERROR = -5;
    /**
     * Delete File Failed
     **/
    public static final int WIFIAPP_RET_DELETE_FAILED = -6;
    /**
     * MOVIE FULL
     **/
    public static final int WIFIAPP_RET_MOVIE_FULL = -7;
    /**
     * MOVIE Write Error
     **/
    public static final int WIFIAPP_RET_MOVIE_WR_ERROR = -8;
    /**
     * SLOW CARD
     **/
    public static final int WIFIAPP_RET_MOVIE_SLOW = -9;
    /**
     * Battery Low
     **/
    public static final int WIFIAPP_RET_BATTERY_LOW = -10;
    /**
     * Storage Full
     **/
    public static final int WIFIAPP_RET_STORAGE_FULL = -11;
    /**
     * Folder(MOVIE or JPG) FULL
     **/
    public static final int WIFIAPP_RET_FOLDER_FULL = -12;
    /**
     * Firmware update fail Reason unknow
     **/
    public static final int WIFIAPP_RET_FAIL = -13;
    /**
     * Firmware write check fail
     **/
    public static final int WIFIAPP_RET_FW_WRITE_CHK_ERR = -14;
    /**
     * Firmware read 2
     **/
    public static final int WIFIAPP_RET_FW_READ2_ERR = -15;
    /**
     * Firmware write error
     **/
    public static final int WIFIAPP_RET_FW_WRITE_ERR = -16;
    /**
     * Firmware read check error
     **/
    public static final int WIFIAPP_RET_FW_READ_CHK_ERR = -17;
    /**
     * Firmware read error
     **/
    public static final int WIFIAPP_RET_FW_READ_ERR = -18;
    /**
     * firmware storage invalid
     **/
    public static final int WIFIAPP_RET_FW_INVALID_STG = -19;
    /**
     * firmware image dram storage offset incorrect
     **/
    public static final int WIFIAPP_RET_FW_OFFSET = -20;
    /**
     * argument is not correct
     **/
    public static final int WIFIAPP_RET_PAR_ERR = -21;
    /**
     * wifiapp command not found.
     **/
    public static final int WIFIAPP_RET_CMD_NOTFOUND = -256;
    /**
     * Returned by getElementLong when the tag is missing or is not a number. A real value of 999
     * therefore cannot be told apart from an unsupported field.
     */
    public static final int UNSUPPORT_FUNCTION = 999;

    public static final int MAIL_SOCKET_PORT = 3333;
    public static final int MAIL_SOCKET_TIME_OUT = 20000;

    public static final String NVT_VIDEO = "MOV";//视频,nvt视频文件类型
    public static final String NVT_IMAGE = "JPG";
    //nvt配置值
    public static final String DOMTAG_STATUS = "Status";//返回码
    public static final String DOMTAG_VALUE = "Value";//配置值
    public static final String DOMTAG_VALUE_2 = "Value2";//配置值
    public static final String DOMTAG_STRING = "String";//字符串类型配置值
    public static final String DOMTAG_CMD = "Cmd";//命令号
    //nvt 文件列表字段
    public static final String DOMTAG_FILE_NAME = "NAME";
    public static final String DOMTAG_FILE_FPATH = "FPATH";

    public static long getCmdCode(HttpResponse resp) {
        return getElementLong(resp, DOMTAG_CMD);
    }

    public static long getStatusCode(HttpResponse resp) {
        return getElementLong(resp, DOMTAG_STATUS);
    }

    public static long getValueCode(HttpResponse resp) {
        return getElementLong(resp, DOMTAG_VALUE);
    }

    public static long getValue2Code(HttpResponse resp) {
        return getElementLong(resp, DOMTAG_VALUE_2);
    }

    public static String getValueText(HttpResponse resp) {
        return getElementText(resp, DOMTAG_VALUE);
    }

    public static String getStringValue(HttpResponse resp) {
        return getElementText(resp, DOMTAG_STRING);
    }

    /**
     * Returns the DOM text content of the first matching element, which includes the text of its
     * child nodes. Returns "" when the tag is absent, so callers cannot tell an empty value from a
     * missing one.
     */
    public static String getElementText(HttpResponse resp, String tagName) {
        NodeList statuss = resp.document.getElementsByTagName(tagName);

        if (statuss.getLength() > 0) {
            return statuss.item(0).getTextContent();
        }
        return "";
    }

    /**
     * Parse failures are caught and logged rather than thrown. For example, <Status>-4</Status>
     * gives -4, while <Value>abc</Value> or a missing tag gives 999.
     */
    public static long getElementLong(HttpResponse resp, String tagName) {
        NodeList statuss = resp.document.getElementsByTagName(tagName);
        try {
            if (statuss.getLength() > 0) {
                return Long.parseLong(statuss.item(0)
                        .getTextContent());
            }
        } catch (Exception e) {
            Logger.d("NvtUtils", "getElementInt fail :" + e);
        }
        return UNSUPPORT_FUNCTION;
    }

    /**
     * Unlike getElementLong, this falls back to 0 when Status is missing or not an integer. That
     * is the same number as WIFIAPP_RET_OK.
     */
    public static int getStatusInt(HttpResponse resp) {
        NodeList statuss = resp.document.getElementsByTagName(DOMTAG_STATUS);
        try {
            if (statuss.getLength() > 0) {
                return Integer.valueOf(statuss.item(0).getTextContent());
            }
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Tries up to two sources in turn and returns true as soon as one leaves a usable file at the
     * thumbnail path. An IOException from the final image download is swallowed and the result is
     * false.
     */
    public static boolean downloadThumbnail(Device device, RemoteFile file) throws IOException {
        String thumbRemotePath;

        // An explicit thumbnail path on the file takes priority over any URL built from remoteUrl.
        if (!StringUtils.isEmpty(file.thumbnailRemotePath)) {
            thumbRemotePath = CameraAddress.url("http://" + device.ipAddrStr + file.thumbnailRemotePath);
        } else {
            // Without remoteUrl, the path is built from a folder fragment chosen by mediaType (2
            // picks the video folder) plus the file name.
            String idx = file.remoteUrl;
            if (StringUtils.isEmpty(idx)) {
                // 2 = video
                if (file.mediaType == 2) {
                    idx = NetworkConstants.NVT_VIDEO_PATH_FRAGMENT + file.name;
                } else {
                    idx = NetworkConstants.NVT_IMG_PATH_FRAGMENT + file.name;
                }
            }
            // Appends the custom=1&cmd=4001 query to the media path.
            thumbRemotePath = CameraAddress.url("http://" + device.ipAddrStr + idx + "?custom=1&cmd=4001");
        }

        FileDownloader downloader = new FileDownloader();
        try {
            File thumb = new File(file.getThumbnailLocalPath());
            downloader.download(thumbRemotePath, thumb);
            // A download counts only if the file exists, is over 1000 bytes and passes
            // FileUtils.isValidFile. Otherwise the partial file is deleted so a bad thumbnail is
            // not left behind.
            if (thumb.exists()
                    && thumb.length() > 1000
                    && FileUtils.isValidFile(file.getThumbnailLocalPath())
                    ) {
                return true;
            } else {
                if (thumb.exists()) {
                    thumb.delete();
                }
            }
        } catch (Exception e) {
            Logger.printException("NvtUtils", e);
        }

        // Both fallbacks below need the media URL, so without remoteUrl the method gives up here.
        if (StringUtils.isEmpty(file.remoteUrl)) {
            return false;
        }

        // 2 = video, 1 = image
        if (file.mediaType == 2) {
            // Only videos over 8000000 bytes get a frame taken from the stream with
            // BitmapUtils.getVideoThumbnail(url, 3). Smaller videos are logged and the method
            // returns false.
            if (file.fileSize > 8000000) {
                String url = CameraAddress.url("http://" + device.ipAddrStr + file.remoteUrl);
                Bitmap bitmap = BitmapUtils.getVideoThumbnail(url, 3);
                if (bitmap != null) {
                    return BitmapUtils.saveBitmap(bitmap, file.getThumbnailLocalPath());
                }
            } else {
                Logger.e("NvtUtils", "file is too small for thumb,size:" + file.fileSize);
            }
        } else if (file.mediaType == 1) {
            // For images, the full file is downloaded to a path ending in "_tmp.jpg" and moved
            // into place only if it exceeds 1000 bytes. A missing leading slash is added first, so
            // "DCIM/a.jpg" becomes "/DCIM/a.jpg".
            String url = file.remoteUrl;
            if (!url.startsWith("/")) {
                url = "/" + url;
            }
            url = CameraAddress.url("http://" + device.ipAddrStr + url);
            try {
                String tmpPath = file.getThumbnailLocalPath() + "_tmp.jpg";
                File tmpThumb = new File(tmpPath);
                downloader.downloadFile(url, tmpThumb, null, false);
                if (tmpThumb.exists() && tmpThumb.length() > 1000) {
                    FileUtils.moveFile(tmpPath, file.getThumbnailLocalPath());
                    return true;
                } else {
                    if (tmpThumb.exists()) {
                        tmpThumb.delete();
                    }
                }
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * An entry in the device's cmdMap under api.name() takes precedence; it is resolved in place
     * and its cmd is returned. Otherwise the AbsApi itself is resolved. Either way the returned
     * cmd is "" when none of the listed alternatives is supported.
     */
    public static String resolveCmdForDevice(AbsApi api, Device device) {
        if (device != null && device.cmdMap != null) {
            CommandEntry commandInfo = device.cmdMap.getSections().get(api.name());
            if (commandInfo != null) {
                resolveCmdInfo(commandInfo);
                return commandInfo.cmd;
            }
        }
        resolveCmdForApi(api);
        return api.cmd;
    }

    /**
     * Picks the supported alternative and substitutes it for the joined string in url. For
     * example, cmd "6015#9968" with url "/?custom=1&cmd=6015#9968&par=" and "9968" in the set
     * gives cmd "9968" and url "/?custom=1&cmd=9968&par=". The outer loop runs over the supported
     * set, so when several alternatives match, the set's iteration order decides which one wins.
     */
    public static String resolveCmdForApi(AbsApi api) {
        String cmd = api.cmd;
        if (cmd != null && cmd.contains(NVT_CMD_SPLID)) {
            Set<String> supportCmdSet = CameraService.supportCmdSet;
            if (supportCmdSet != null && supportCmdSet.size() > 0) {
                String[] cmdArr = api.cmd.split(NvtUtils.NVT_CMD_SPLID);
                for (String m : supportCmdSet) {
                    for (String n : cmdArr) {
                        if (n.equals(m)) {
                            api.url = api.url.replace(api.cmd, n);
                            api.cmd = n;
                            return api.url;
                        }
                    }
                }
            }
            // Reached when no alternative matches or the set is null or empty. cmd is cleared to
            // "" while url keeps the joined string, and a cmd without "#" is left untouched.
            api.cmd = "";
        }
        return api.url;
    }

    /**
     * Works the same way as resolveCmdForApi, but on a CommandEntry, rewriting its command string
     * and cmd in place.
     */
    public static String resolveCmdInfo(CommandEntry commandInfo) {
        if (!StringUtils.isEmpty(commandInfo.cmd) && commandInfo.cmd.contains(NvtUtils.NVT_CMD_SPLID)) {
            Set<String> supportCmdSet = CameraService.supportCmdSet;
            if (supportCmdSet != null && supportCmdSet.size() > 0) {
                String[] cmds = commandInfo.cmd.split(NvtUtils.NVT_CMD_SPLID);
                for (String n : supportCmdSet) {
                    for (String m : cmds) {
                        if (m.equals(n)) {
                            commandInfo.command = commandInfo.command.replace(commandInfo.cmd, m);
                            commandInfo.cmd = n;
                            return commandInfo.command;
                        }
                    }
                }
            }
            commandInfo.cmd = "";
        }
        return commandInfo.command;
    }

    /**
     * 判断是否为特殊机型
     *
     * @param dev
     * @return true代表特殊机型；false非特殊机型
     */
    public static boolean isSpecialDevice(Device dev) {
        // The brand, model and sp fields are compared ignoring case. The global
        // NeoMeCapability.isNeoMe flag makes every device count as special, whatever dev holds.
        if ("JGHT".equalsIgnoreCase(dev.sp)
                && "Motocam".equalsIgnoreCase(dev.brand)
                && "S2".equalsIgnoreCase(dev.model)) {
            return true;
        }
        if (NeoMeCapability.isNeoMe) {
            return true;
        }
        return DeviceRules.isSargoG10Series(dev);
    }

    /**
     * Puts an entry built from an empty string under the API's name, replacing any entry already
     * stored for that API.
     */
    public static void putDefaultCmd(Map<String, CommandEntry> sectionMap, AbsApi api) {
        sectionMap.put(api.name(), new CommandEntry(""));
    }

}
