/*
 * Turns the XML file listings returned by a camera into remote album entries and hands them to the
 * album service. parseFileList walks every File element of every response and builds a RemoteVideo
 * or RemoteImage for each entry. It sorts each one into one of four lists: photos, ordinary
 * videos, locked videos and timelapse-style videos. The static helpers classify entries by device,
 * file name and path. As a side effect, the summed file sizes set the device's used space and,
 * when the derived capacity changes, the stored SD capacity.
 */
package app.album.remote.sync;

import app.device.cam.DeviceFeatures;
import app.util.FileUtils;
import app.util.StringUtils;
import lib.net.api.ApiResult;
import lib.net.api.HttpResponse;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 远程文件列表解析工具类
 *
 */
public class RemoteFileListParser {

    /**
     * 判断是否是后摄的录像
     */
    public static boolean isRearRecording(Device device, String name, String path) {
        // Name and path are compared lower-cased, and a null device skips the brand check. One
        // brand and model pair is decided only by the name containing "e.". Otherwise a path
        // containing "rear" wins, a path containing "front" forces false, and only then are name
        // and path patterns checked. For example, path "/movie/front/clip_b.mp4" is not rear even
        // though the name has "b.", while name "CLIP0001B.MP4" under a neutral path is rear.
        boolean isRear = false;
        name = name.toLowerCase();
        String fileName = path.toLowerCase();
        if (device != null) {
            String model = device.getModel();
            String brand = device.getBrand();
            if (StringUtils.isEmpty(model) == false
                    && StringUtils.isEmpty(brand) == false
                    && model.equals("E88") && brand.equals("WJC")
                    ) {
                isRear = name.contains("e.");
                return isRear;
            }
        }
        if (fileName.contains("rear")) {
            isRear = true;
        } else if (fileName.contains("front")) {
            isRear = false;
        } else {
            isRear = name.contains("b.")
                    || name.contains("b_t.")
                    || name.contains("r.") || fileName.contains("_rear")
                    || fileName.contains("emr_e")
                    || fileName.contains("movie_e");
        }

        return isRear;
    }

    /**
     * Returns the FPATH text exactly as listed, including any drive prefix and backslashes, unlike
     * remoteUrl.
     */
    public String getRemoteOriginUrl(RemoteFile remoteFile) {
        return remoteFile.remoteOrginUrl;
    }

    /**
     * 解析远程列表文件
     *
     * @param apiResults 多个列表文件
     */
    public static void parseFileList(List<ApiResult> apiResults) {
        // The device comes from the first result, so the list must hold at least one element. All
        // entries from every result are attributed to that device.
        Device device = (Device) apiResults.get(0).device;
        List<RemoteFile> videos = new LinkedList<>();
        List<RemoteFile> makeVideos = new LinkedList<>();
        List<RemoteFile> photos = new LinkedList<>();
        List<RemoteFile> timelapseVideos = new LinkedList<>();
        long sdUsed = 0L;
        for (ApiResult apiResult : apiResults) {
            // Responses whose body contains the not-found page text are skipped before any XML is
            // read. Results that are not HttpResponse, or have no parsed document, contribute
            // nothing either.
            if (apiResult.body.contains("Page Not found")) {
                continue;
            }
            if (apiResult instanceof HttpResponse) {
                Document document = ((HttpResponse) apiResult).document;
                if (document != null) {
                    NodeList nodeLst = document.getElementsByTagName("File");
                    // The first format parses TIME, TIME_START and TIME_STOP values. The second is
                    // passed to DeviceFeatures.parseTimestamp when an entry has no usable time.
                    // Both are created per document and used only inside this call.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    SimpleDateFormat dateFormat2 = new SimpleDateFormat(
                            "yyyyMMddHHmmss");
                    for (int i = 0; i < nodeLst.getLength(); i++) {
                        Node fstNode = nodeLst.item(i);

                        NodeList subChildNodes = fstNode.getChildNodes();
                        // Per-entry fields are reset for each File element. t1 is in milliseconds
                        // and stays 0 when no time child parses.
                        long t1 = 0;
                        long startTime = 0, stopTime = 0;
                        String remoteOrginUrl = "";
                        String name = "";
                        String remoteUrl = "";
                        long fileSize = 0;
                        boolean isLocked = false;
                        String thumbnailPath = "";
                        String gpsPath = null;
                        String gyroPath = null;
                        for (int j = 0; j < subChildNodes.getLength(); j++) {
                            Node item = subChildNodes.item(j);
                            String nodeName = item.getNodeName();
                            // Child tags are matched ignoring case, and unknown tags are ignored.
                            // A later duplicate tag overwrites an earlier one.
                            if (nodeName.equalsIgnoreCase("NAME")) {
                                name = item.getTextContent();
                            } else if (nodeName.equalsIgnoreCase("FPATH")) {
                                String path = item.getTextContent();
                                remoteOrginUrl = item.getTextContent();
                                // Everything up to and including the first colon is dropped when
                                // that colon is not at index 0, then backslashes become slashes:
                                // "A:\CARDV\MOVIE\X.MP4" gives "/CARDV/MOVIE/X.MP4". A path with
                                // no colon is only slash-converted.
                                int indexOf = path.indexOf(":");
                                if (indexOf > 0) {
                                    remoteUrl = path.substring(indexOf + 1);
                                    remoteUrl = remoteUrl.replace("\\", "/");
                                } else {
                                    remoteUrl = path.replace("\\", "/");
                                }
                            } else if (nodeName.equalsIgnoreCase("THUMBNAIL")) {
                                String path = item.getTextContent();
                                int indexOf = path.indexOf(":");
                                if (indexOf > 0) {
                                    thumbnailPath = path.substring(indexOf + 1);
                                    thumbnailPath = thumbnailPath.replace("\\", "/");
                                } else {
                                    thumbnailPath = path.replace("\\", "/");
                                }
                            } else if (nodeName.equalsIgnoreCase("SIZE")) {
                                String nodeValue = item.getTextContent();
                                // A non-numeric SIZE throws NumberFormatException out of the whole
                                // method, since no catch surrounds it.
                                fileSize = Long.valueOf(nodeValue);
                            } else if (nodeName.equalsIgnoreCase("ATTR")) {
                                // ATTR is read as hexadecimal, and bit 0 marks the file locked.
                                // For example, "21" is 0x21, which is odd, so the file is locked;
                                // "20" is even, so it is not.
                                int attr = Integer.valueOf(item.getTextContent(), 16);
                                if ((attr & 0x01) == 0x01) {
                                    isLocked = true;
                                } else {
                                    isLocked = false;
                                }
                            } else if (nodeName.equalsIgnoreCase("TIME")) {
                                try {
                                    String dateStr = item.getTextContent();
                                    // The continue moves to the next child node, so an empty time
                                    // leaves t1 unchanged. A parse failure is swallowed below with
                                    // the same effect.
                                    if (StringUtils.isEmpty(dateStr)) {
                                        continue;
                                    }
                                    t1 = dateFormat.parse(dateStr).getTime();
                                } catch (Exception e) {
                                }
                            } else if (nodeName.equalsIgnoreCase("TIME_START")) {
                                try {
                                    String dateStr = item.getTextContent();
                                    if (StringUtils.isEmpty(dateStr)) {
                                        continue;
                                    }
                                    // TIME_START sets both t1 and startTime. When both TIME and
                                    // TIME_START appear, whichever comes later in the element
                                    // decides t1.
                                    t1 = dateFormat.parse(dateStr).getTime();
                                    startTime = t1;
                                } catch (Exception e) {
                                }
                            } else if (nodeName.equalsIgnoreCase("TIME_STOP")) {
                                try {
                                    String dateStr = item.getTextContent();
                                    if (StringUtils.isEmpty(dateStr)) {
                                        continue;
                                    }
                                    stopTime = dateFormat.parse(dateStr).getTime();
                                } catch (Exception e) {
                                }
                            } else if (nodeName.equalsIgnoreCase("GPSPATH")) {
                                String gpspath = item.getTextContent();
                                if (StringUtils.isNotEmpty(gpspath)) {
                                    gpsPath = gpspath;
                                }
                            } else if (nodeName.equalsIgnoreCase("GYROPATH")) {
                                String path = item.getTextContent();
                                if (StringUtils.isNotEmpty(path)) {
                                    gyroPath = path;
                                }
                            }
                        }
                        // Entries without a usable FPATH are dropped entirely: they are neither
                        // counted toward used space nor listed.
                        if (StringUtils.isEmpty(remoteUrl) == false) {
                            if (StringUtils.isEmpty(name)) {
                                // A missing name is taken from the last part of the URL. A missing
                                // time is then parsed from that name with the compact date
                                // pattern.
                                name = FileUtils.getFileName(remoteUrl);
                            }

                            if (t1 == 0) {
                                t1 = DeviceFeatures.parseTimestamp(name, dateFormat2);
                            }
                            if (fileSize > 0) {
                                // Each sized file adds its size plus 4096 bytes of allowance:
                                // three files of 1,000,000 bytes add 3,012,288. Files of size 0
                                // add nothing.
                                sdUsed += (fileSize + 4 * 1024);
                            }
                            if (FileUtils.isVideo(name)) {
                                RemoteVideo remoteFile = new RemoteVideo();
                                remoteFile.createTime = t1;
                                remoteFile.fileSize = fileSize;
                                remoteFile.name = name;
                                remoteFile.remoteUrl = remoteUrl;
                                remoteFile.remoteOrginUrl = remoteOrginUrl;
                                remoteFile.thumbnailRemotePath = thumbnailPath;
                                // startTime on the entry is in seconds (t1 divided by 1000), while
                                // createTime stays in milliseconds and is replaced by TIME_START
                                // when that was present. duration is stop minus start in
                                // milliseconds and is set only when both are positive.
                                remoteFile.startTime = t1 / 1000;
                                remoteFile.gpsPath = gpsPath;
                                remoteFile.gyroPath = gyroPath;
                                if (startTime > 0) {
                                    remoteFile.createTime = startTime;
                                    if (stopTime > 0) {
                                        remoteFile.duration = stopTime - startTime;
                                    }
                                }
                                // Camera position is assigned only for multi-camera devices whose
                                // model is supported: 2 for rear, 3 for inner, 1 otherwise. Rear
                                // is tested first, so a name matching both tests counts as rear.
                                if (device.isMultiCam() && isSupportedModel(device)) {
                                    if (isRearRecording(device, remoteFile.name, remoteFile.remoteUrl)) {
                                        remoteFile.postion = 2;
                                    } else if (isInnerCamFile(device, remoteFile.name, remoteFile.remoteUrl)) {
                                        remoteFile.postion = 3;
                                    } else {
                                        remoteFile.postion = 1;
                                    }
                                }
                                // Locked videos go to the locked list with makeType 1 regardless
                                // of path markers. Only unlocked videos can reach the timelapse
                                // list.
                                if (isLockedFile(device, remoteFile.remoteUrl, isLocked)) {
                                    // 锁定的录像
                                    remoteFile.makeType = 1;
                                    makeVideos.add(remoteFile);
                                } else {
                                    // The timelapse-style list needs both
                                    // DeviceFeatures.isCanDownloadAlbum and one path marker.
                                    // "parking" is matched ignoring case, while the other markers
                                    // are case-sensitive substrings, so any URL containing "_T"
                                    // qualifies. A video failing either test becomes an ordinary
                                    // one.
                                    if (DeviceFeatures.isCanDownloadAlbum(device)
                                            && (remoteFile.remoteUrl != null &&
                                            (remoteFile.remoteUrl.contains("MOVIE_TL")
                                                    || remoteFile.remoteUrl.toLowerCase().contains("parking")
                                                    || remoteFile.remoteUrl.contains("24HOUR")
                                                    || remoteFile.remoteUrl.contains("MOVIE_24H")
                                                    || remoteFile.remoteUrl.contains("_T")
                                            ))) {
                                        remoteFile.makeType = 8;
                                        timelapseVideos.add(remoteFile);
                                    } else {
                                        videos.add(remoteFile);
                                    }
                                }
                            } else {
                                // Every entry that FileUtils.isVideo rejects becomes a
                                // RemoteImage. Images get no thumbnail, GPS or gyro path and never
                                // go through the locked check.
                                RemoteImage remoteFile = new RemoteImage();
                                remoteFile.createTime = t1;
                                remoteFile.fileSize = fileSize;
                                remoteFile.name = name;
                                remoteFile.remoteUrl = remoteUrl;
                                remoteFile.remoteOrginUrl = remoteOrginUrl;
                                if (startTime > 0) {
                                    remoteFile.createTime = startTime;
                                }
                                if (device.isMultiCam() && isSupportedModel(device)) {
                                    if (isRearRecording(device, remoteFile.name, remoteFile.remoteUrl)) {
                                        remoteFile.postion = 2;
                                    } else if (isInnerCamFile(device, remoteFile.name, remoteFile.remoteUrl)) {
                                        remoteFile.postion = 3;
                                    } else {
                                        remoteFile.postion = 1;
                                    }
                                }
                                photos.add(remoteFile);
                            }
                        }
                    }
                }
            }
        }

        // Each list is ordered by RemoteFile's own comparison before hand-off.
        Collections.sort(photos);
        Collections.sort(videos);
        Collections.sort(makeVideos);
        Collections.sort(timelapseVideos);
        // 根据文件列表占用的空间更新SD卡容量
        if (sdUsed > 0) {
            DeviceParamInfo params = device.params;
            params.sdUsed = sdUsed;
            long capacity = FileUtils.roundCapacity(params.sdUsed + params.sdFree);
            if (device.sdCapacity != capacity) {
                device.sdCapacity = capacity;
                DalterexSDK.getModule(CameraService.class).devDao.updateSdCapacity(device);
            }
        }
        // The four lists are delivered in a single call, even when some or all are empty.
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(photos, videos, makeVideos, timelapseVideos);
    }

    /**
     * A URL containing "RO" (after removing "FRONT", whose letters would otherwise match), "EMR"
     * or "SOS" is locked whatever the ATTR bit says. Otherwise one brand has the ATTR flag
     * discarded, and every other device gets the flag back unchanged. For example,
     * "/CARDV/FRONT/X.MP4" is not locked by its path, while "/CARDV/RO/X.MP4" is.
     */
    public static boolean isLockedFile(Device device, String remoteUrl, boolean isLocked) {
        if (!StringUtils.isEmpty(remoteUrl)
                && (remoteUrl.replace("FRONT", "").contains("RO")
                || remoteUrl.contains("EMR")
                || remoteUrl.contains("SOS"))) {
            return true;
        } else {
            if (!StringUtils.isEmpty(device.brand) && device.brand.equals("WJC")) {
                isLocked = false;
            }
        }
        return isLocked;
    }

    /**
     * @return 是否车内摄像头的录像
     */
    public static boolean isInnerCamFile(Device device, String name, String remoteUrl) {
        // The result depends only on the lower-cased name containing "i.", so "CLIP0001I.MP4"
        // counts as inner.
        name = name.toLowerCase();
        if (name.contains("i.")) {
            return true;
        }
        return false;
    }

    public static boolean isSupportedModel(Device device) {
        boolean supported = true;
        // Only this one model string, compared ignoring case, is excluded. A null model counts as
        // supported.
        if ("6990".equalsIgnoreCase(device.model)) {
            supported = false;
        }
        return supported;
    }
}
