/*
 * Static helpers for talking to the camera over its command session and for turning its replies
 * into app objects. They read typed values from reply parameter maps with defaults, read text
 * files, and pick preview sizes and camera settings. Thumbnail download takes one of two paths:
 * photos are fetched through the device's file transport and scaled, while videos are requested
 * with a MULTI_COVER_FIGURE command, polled for, and otherwise decoded from the HTTP stream.
 * requestVideoThumbnail wires a streaming listener that writes each received frame as a thumbnail
 * and announces it on EventBus. parseDeviceDesc maps a device description JSON onto
 * CameraSettings, and schedule runs work in order on one background thread.
 */
package app.camera.router;

import org.greenrobot.eventbus.EventBus;

import android.graphics.Bitmap;

import androidx.collection.ArrayMap;

import app.bootstrap.util.BitmapUtils;
import app.util.StringUtils;
import app.common.util.TextHelper;
import app.cmd.json.CameraConfig;
import app.cmd.json.CameraSettings;
import app.cmd.json.JlCmdInfo;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import common.media.FrameDecoder;
import lib.common.core.base.util.ByteUtils;
import app.util.FileUtils;
import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;
import app.kit.base.common.util.ThreadUtil;

import com.jieli.lib.dv.control.player.VideoThumbnail;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.VBaseFile;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JieliUtils {
    public static final String TAG = "JieliUtils";

    /**
     * Looks up the command entry registered under key and returns its command string, logging the
     * mapping. It returns null when no entry exists for that key.
     */
    public static String getCompatibleTopic(Map<String, CommandEntry> providers, String key) {
        CommandEntry entry = providers.get(key);
        if (entry != null) {
            Logger.info(TAG, "capatible topic:" + key + " -> " + entry.command);
            return entry.command;
        } else {
            return null;
        }
    }

    /**
     * Returns "" both when the key is absent and when its value is empty, because it delegates
     * with "" as the default.
     */
    public static String getStringParam(ArrayMap<String, String> params, String key) {
        return getStringParamOrDefault(params, key, "");
    }

    /**
     * Reads the whole file as UTF-8 and appends "\n" after every line. For example, a file holding
     * "a" then "b" without a trailing newline comes back as "a\nb\n". It returns "" for an empty
     * path or a missing file. If reading fails partway, it returns whatever text was collected
     * before the failure.
     */
    public static String readFileText(String path) {
        if (StringUtils.isEmpty(path)) return "";
        InputStreamReader read = null;
        String txt = "";
        try {
            File file = new File(path);
            if (file.isFile() && file.exists()) { // 判断文件是否存在
                read = new InputStreamReader(new FileInputStream(file), "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(read);
                String lineTxt = "";
                while ((lineTxt = bufferedReader.readLine()) != null) {
                    txt += lineTxt + "\n";
                }
            } else {
                Logger.warn(TAG, "Cannot find the specified file");
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        } finally {
            // Runs on every path, including the exception path, so the reader opened above is
            // always handed to IoUtils.close.
            IoUtils.close(read);
        }
        return txt;
    }

    public static int getIntParam(ArrayMap<String, String> params, String key) {
        return getIntParamOrDefault(params, key, 0);
    }

    /**
     * Returns defValue when the key is missing or when Integer.valueOf rejects the text. That
     * covers non-numeric input such as "12a", padded input such as " 5", and numbers outside the
     * int range.
     */
    public static int getIntParamOrDefault(ArrayMap<String, String> params, String key, int defValue) {
        String valueStr = params.get(key);
        if (valueStr != null) {
            try {
                return Integer.valueOf(valueStr);
            } catch (Exception e) {
                return defValue;
            }
        } else {
            return defValue;
        }
    }

    /**
     * An empty stored value is treated the same as a missing key and yields defValue.
     */
    public static String getStringParamOrDefault(ArrayMap<String, String> params, String key, String defValue) {
        String value = params.get(key);
        return !StringUtils.isEmpty(value) ? value : defValue;
    }

    /**
     * Maps the camera number to a width and height pair: 2 gives 1920x1080, 0 gives 640x480, and
     * any other value, including 1 or a negative number, gives 1280x720.
     */
    public static int[] getPreviewSize(int cameraNum) {
        if (2 == cameraNum) return new int[]{1920, 1080};
        else if (0 == cameraNum) return new int[]{640, 480};
        else return new int[]{1280, 720};
    }


    /**
     * Sets camNum to 1 or 2 only when device.params.camNumIndex is exactly that value, and to 0
     * otherwise. Mode and lastMode are copied from the settings. camCount and enabled come out as
     * 1 on every path.
     */
    public static CameraConfig createCameraConfig(Device device, CameraSettings setting) {
        int camCount = 1;
        CameraConfig config = new CameraConfig();
        if (device.params.camNumIndex == 1) config.camNum = 1;
        else if (device.params.camNumIndex == 2) config.camNum = 2;
        else config.camNum = 0;
        config.lastMode = setting.getLastMode();
        config.mode = setting.getMode();
        config.camCount = camCount;
        int camNum = config.camNum;
        boolean isSp = !StringUtils.isEmpty(device.sp);
        if (device.params.getCamCount(device) > 1) {
            config.camCount = 1;
        }
        config.enabled = 1;
        return config;
    }

    /**
     * Returns true when a thumbnail already existed or was produced. For mediaType 1, the remote
     * file is downloaded to the big-thumbnail path if absent, then decoded to THUMB_WIDTH x
     * THUMB_HEIGHT and saved as the small thumbnail; any exception is logged and yields false. For
     * other media types, the device is asked to produce the cover. The method waits up to two
     * seconds for it and then falls back to decoding a frame over HTTP.
     */
    public static boolean downloadThumbnail(final Device device, RemoteFile remoteFile) throws IOException {
        boolean result = false;
        String file_path = remoteFile.remoteUrl;
        String thumb = "http://" + device.ipAddrStr + ":8080" + remoteFile.remoteUrl;
        if (remoteFile.mediaType == 1) {
            if (remoteFile.isThumbnailExists()) {
                return true;
            }
            try {
                File thumbFile = new File(remoteFile.getBigThumbnailLocalPath());
                if (!thumbFile.exists()) {
                    // The download is skipped when the big thumbnail file is already on disk, so a
                    // previously fetched file is decoded again instead of being re-downloaded.
                    device.getTransportLayer(Device.FILE_TP).downloadFile(file_path, thumbFile, null, false);
                }
                if (thumbFile.exists()) {
                    if (remoteFile.isThumbnailExists()) return true;
                    result = false;
                    Bitmap bitmap = BitmapUtils.decodeFile(thumbFile.getAbsolutePath(), VBaseFile.THUMB_WIDTH,  VBaseFile.THUMB_HEIGHT);
                    if (bitmap != null) {
                        result = BitmapUtils.saveBitmap(bitmap, remoteFile.getThumbnailLocalPath());
                    }
                };
            } catch (Exception ex){
                Logger.warn(TAG, ex.getMessage());
            }
        } else {
            ArrayMap<String, String> thumbParams = new ArrayMap<>();
            // Drops the first character of remoteUrl, so "/DCIM/a.mov" is sent as "DCIM/a.mov". An
            // empty remoteUrl would make substring throw here.
            thumbParams.put("path_0", remoteFile.remoteUrl.substring(1));
            RecordingSession.getInstance().sendCommand(JlCmdInfo.createSetting("MULTI_COVER_FIGURE", thumbParams));
            // The flag is raised after the request is sent. The loop below keeps waiting until the
            // file exists and this flag has been lowered again.
            RecordingSession.getInstance().thumbnailPending = true;
            File thumbFile = new File(remoteFile.getThumbnailLocalPath());
            int count = 0;
            //最多等待2秒
            while (count < 2000 && (!thumbFile.exists() || RecordingSession.getInstance().thumbnailPending)) {
                ThreadUtil.sleep(100);
                count += 100;
            }
            if (count < 2000) {
                return true;
            }
            Logger.warn(TAG, "jieli api thumb failed :" + remoteFile.remoteUrl);
            // The fallback builds its URL from the device IP address, port 8080 and the remote
            // path, then saves the decoded bitmap to the normal thumbnail path.
            Bitmap bitmap = BitmapUtils.decodeVideoFrame(thumb, 3);
            if (bitmap != null) {
                result = BitmapUtils.saveBitmap(bitmap, remoteFile.getThumbnailLocalPath());
            }
        }
        return result;
    }


    /**
     * Reuses the session's VideoThumbnail receiver and creates its connection only when it is not
     * already receiving. The shared FrameDecoder is reset and set to 320x180 before any frame
     * arrives. Each call replaces both listeners, so only the latest remoteFile is used when
     * naming saved thumbnails.
     */
    public static void requestVideoThumbnail(RemoteFile remoteFile) {
        VideoThumbnail thumbnail = RecordingSession.getInstance().getThumbnail();
        FrameDecoder frameDecoder = FrameDecoder.getInstance();
        if (!thumbnail.isReceiving()) {
            thumbnail.create(2226, RecordingSession.getInstance().socket.getAddress());
        }
        frameDecoder.reset();
        frameDecoder.width = 320;
        frameDecoder.height = 180;
        // Frames whose type is one of the two codes below are decoded to a bitmap first. Every
        // other frame is written to disk as raw bytes. Either way, a successful save posts
        // LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH for remoteFile.
        thumbnail.setOnFrameListener((data, mediaInfo) -> {
            if (data == null || mediaInfo == null) {
                Logger.warn(TAG, "onFrame: object is null");
                return;
            }
            String path = mediaInfo.getPath();
            int frameType = ByteUtils.readFrameType(data);
            Logger.debug(TAG, "onFrameReceivedListener: mediaInfo =[" + mediaInfo.toString() + "],frameType:" + frameType);
            if (frameType == 41377
                    || frameType == 49858) {

                int width = mediaInfo.getWidth();
                int height = mediaInfo.getHeight();
                // A frame that reports a width or height of zero or less is logged and skipped,
                // but the decoder is still released below.
                if (width <= 0 || height <= 0) {
                    Logger.warn(TAG, "Error:width&height=" + width + " + " + height);
                } else {
                    Bitmap bitmap = frameDecoder.decode(data);
                    if (bitmap != null) {
                        if (BitmapUtils.saveBitmap(bitmap, getThumbnailPath(remoteFile, path))) {
                            EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH, remoteFile));
                        }
                    } else {
                        Logger.warn(TAG, "Error:decode failed.");
                    }
                }
                // The decoder is released after every decoded-type frame, whether decoding
                // succeeded or not. It is released again when the stream completes.
                if (frameDecoder != null) frameDecoder.release();
            } else {
                if (saveThumbnail(remoteFile, data, path) != null) {
                    EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_THUMB_DOWNLOAD_FINISH, remoteFile));
                }
            }
        });
        thumbnail.setOnCompletedListener(() -> {
            Logger.debug(TAG, "-MULTI_VIDEO_COVER- thumb stream data all completed.");
            if (frameDecoder != null) frameDecoder.release();
        });
    }


    /**
     * Prefers the remote file's own thumbnail path. Without a remote file, the name is built from
     * FileUtils.getFileName of filePath with a "1_" prefix when the path contains "front" in any
     * letter case, and "2_" otherwise, plus "_thumb.jpg". The result is placed under
     * DEV_IMG_THUMB_PATH.
     */
    public static String getThumbnailPath(RemoteFile remoteFile, String filePath) {
        if (remoteFile != null) return remoteFile.getThumbnailLocalPath();
        String  fileName = FileUtils.getFileName(filePath);
        String  hd;
        if (filePath.toLowerCase().contains("front")) hd = "1_";
        else hd = "2_";
        fileName = hd + fileName + "_thumb.jpg";
        return StorageMgr.DEV_IMG_THUMB_PATH + fileName;
    }

    /**
     * Writes the bytes unchanged to the path chosen by getThumbnailPath. It returns the File only
     * if something exists at that path afterwards, and null otherwise.
     */
    public static File saveThumbnail(RemoteFile remoteFile, byte[] data, String filePath) {
        File file = null;
        String microThumbPath = getThumbnailPath(remoteFile, filePath);
        BitmapUtils.saveBytes(data, microThumbPath);
        file = new File(microThumbPath);
        if (file.exists()) return file;
        else return null;
    }

    /**
     * Returns null for empty text. Otherwise it returns a CameraSettings holding whichever keys
     * were present. A JSONException stops parsing at the failing key, but fields set before it are
     * kept and the object is still returned.
     */
    public static CameraSettings parseDeviceDesc(String deviceDescTxt) {
        Logger.debug(TAG, "deviceDescTxt=\n" + deviceDescTxt);
        CameraSettings device = null;
        if (!StringUtils.isEmpty(deviceDescTxt)) {
            device = new CameraSettings();
            try {
                JSONObject jsonObject = new JSONObject(deviceDescTxt);

                if (jsonObject.has("uuid")) {
                    String str = jsonObject.getString("uuid");
                    if (!StringUtils.isEmpty(str)) {
                        device.setHint(str);
                    }
                }

                if (jsonObject.has("product_type")) {
                    String str = jsonObject.getString("product_type");
                    if (!StringUtils.isEmpty(str)) {
                        device.setDescription(str);
                    }
                }
                if (jsonObject.has("match_app_type")) {
                    String str = jsonObject.getString("match_app_type");
                    if (!StringUtils.isEmpty(str)) {
                        device.setSummary(str);
                    }
                }

                if (jsonObject.has("firmware_version")) {
                    String str = jsonObject.getString("firmware_version");
                    if (!StringUtils.isEmpty(str)) {
                        device.setLabel(str);
                    }
                }


                if (jsonObject.has("device_type")) {
                    String str = jsonObject.getString("device_type");
                    if (!StringUtils.isEmpty(str)) {
                        device.setName(str);
                    }
                }

                // Only the exact string "1" enables this flag. Any other value, such as "true" or
                // "2", sets it to false.
                if (jsonObject.has("support_bumping")) {
                    //碰撞存储布尔值
                    String temp = jsonObject.getString("support_bumping");
                    if ("1".equals(temp)) device.setEnabled(true);
                    else device.setEnabled(false);
                }
                if (jsonObject.has("rts_type")) {
                    String temp = jsonObject.getString("rts_type");
                    // Only the exact string "0" gives mode 0. Every other value gives mode 1.
                    if ("0".equals(temp)) device.setMode(0);
                    else device.setMode(1);
                }

                if (jsonObject.has("net_type")) {
                    String temp = jsonObject.getString("net_type");
                    // Only "0" and "1" change lastMode. Any other value leaves it as it was.
                    if ("0".equals(temp)) device.setLastMode(0);
                    else if ("1".equals(temp)) device.setLastMode(1);
                }

                // 是否支持投屏功能，1为支持
                if (jsonObject.has("support_projection")) {
                    String temp = jsonObject.getString("support_projection");
                    if ("1".equals(temp)) device.setVisible(true);
                    else device.setVisible(false);
                }

                if (jsonObject.has("forward_support")) {
                    String forward_support = jsonObject.getString("forward_support");
                    if (!StringUtils.isEmpty(forward_support)) {
                        // Each array keeps its original length, and empty entries stay null in
                        // their slot. For example, ["a","","b"] becomes {"a", null, "b"}. The six
                        // array keys fill names, values, items, aliases, keys and tags, in that
                        // order.
                        JSONArray ff = new JSONArray(forward_support);
                        String[] fff = new String[ff.length()];
                        for (int i = 0; i < ff.length(); i++) {
                            String str = ff.getString(i);
                            if (!StringUtils.isEmpty(str)) {
                                fff[i] = str;
                            }
                        }
                        device.setNames(fff);
                    }
                }

                if (jsonObject.has("behind_support")) {
                    String str = jsonObject.getString("behind_support");
                    if (!StringUtils.isEmpty(str)) {
                        JSONArray ff = new JSONArray(str);
                        String[] fff = new String[ff.length()];
                        for (int i = 0; i < ff.length(); i++) {
                            String temp = ff.getString(i);
                            if (!StringUtils.isEmpty(temp)) {
                                fff[i] = temp;
                            }
                        }
                        device.setValues(fff);
                    }
                }

                if (jsonObject.has("rtsp_forward_support")) {
                    String forward_support = jsonObject.getString("rtsp_forward_support");
                    if (!StringUtils.isEmpty(forward_support)) {
                        JSONArray ff = new JSONArray(forward_support);
                        String[] fff = new String[ff.length()];
                        for (int i = 0; i < ff.length(); i++) {
                            String t = ff.getString(i);
                            if (!StringUtils.isEmpty(t)) {
                                fff[i] = t;
                            }
                        }
                        device.setItems(fff);
                    }
                }

                if (jsonObject.has("rtsp_behind_support")) {
                    String forward_support = jsonObject.getString("rtsp_behind_support");
                    if (!StringUtils.isEmpty(forward_support)) {
                        JSONArray ff = new JSONArray(forward_support);
                        String[] fff = new String[ff.length()];
                        for (int i = 0; i < ff.length(); i++) {
                            String t = ff.getString(i);
                            if (!StringUtils.isEmpty(t)) {
                                fff[i] = t;
                            }
                        }
                        device.setAliases(fff);
                    }

                }

                if (jsonObject.has("forward_record_support")) {
                    String forward_support = jsonObject.getString("forward_record_support");
                    if (!StringUtils.isEmpty(forward_support)) {
                        JSONArray ff = new JSONArray(forward_support);
                        String[] fff = new String[ff.length()];
                        for (int i = 0; i < ff.length(); i++) {
                            String t = ff.getString(i);
                            if (!StringUtils.isEmpty(t)) {
                                fff[i] = t;
                            }
                        }
                        device.setKeys(fff);
                    }

                }

                if (jsonObject.has("behind_record_support")) {
                    String forward_support = jsonObject.getString("behind_record_support");
                    if (!StringUtils.isEmpty(forward_support)) {
                        JSONArray ff = new JSONArray(forward_support);
                        String[] fff = new String[ff.length()];
                        for (int i = 0; i < ff.length(); i++) {
                            String t = ff.getString(i);
                            if (!StringUtils.isEmpty(t)) {
                                fff[i] = t;
                            }
                        }
                        device.setTags(fff);
                    }

                }

                // The app_list value is itself a JSON object in string form. Only its
                // match_android_ver array is read, and empty version strings are dropped.
                if (jsonObject.has("app_list")) {
                    String t = jsonObject.getString("app_list");
                    if (!StringUtils.isEmpty(t)) {
                        JSONObject tt = new JSONObject(t);
                        if (tt.has("match_android_ver")) {
                            String temp = tt.getString("match_android_ver");
                            if (!StringUtils.isEmpty(temp)) {
                                JSONArray js = new JSONArray(temp);
                                List<String> versionList = new ArrayList<>();
                                for (int i = 0; i < js.length(); i++) {
                                    String v = js.getString(i);
                                    if (!StringUtils.isEmpty(v)) {
                                        versionList.add(v);
                                    }
                                }
                                if (versionList.size() > 0) {
                                    // 版本号降序排列
                                    Collections.sort(versionList, (url, t1) -> {
                                        if (TextHelper.compareVersion(url, t1) > 0) {
                                            return -1;
                                        } else if (TextHelper.compareVersion(url, t1) < 0) {
                                            return 1;
                                        }
                                        return 0;
                                    });
                                    CameraSettings.Options op = new CameraSettings.Options();
                                    op.applyOptions(versionList);
                                    device.setOptions(op);
                                }
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                Logger.error(TAG, e);
            }
        }
        return device;
    }

    /**
     * Compares devType against 4 exactly.
     */
    public static boolean isType4Device(Device device) {
        return device.devType == 4;
    }

    /**
     * True when the brand is exactly "3", or when the lowercased model contains "t_". For example,
     * model "DV_T_01" matches whatever the brand is.
     */
    public static boolean matchesTModel(String model, String brand) {
        return brand.equals("3") || (model.toLowerCase().contains("t_"));
    }

    public static CameraSettings adjustSettings(Device device, CameraSettings settings) {
        return settings;
    }

    /** Runs tasks one after another on a background thread (cover loading). */
    private static final ExecutorService SCHEDULER = Executors.newSingleThreadExecutor(
            r -> new Thread(r, "jieli_schedule"));

    /**
     * Tasks run one at a time in submission order on the single "jieli_schedule" thread, so a task
     * that blocks delays every task queued after it.
     */
    public static void schedule(Runnable task) {
        SCHEDULER.execute(task);
    }

}
