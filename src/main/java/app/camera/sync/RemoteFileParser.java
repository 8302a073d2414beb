/*
 * Turns a camera's folder-grouped file listing, a JSONArray of folder objects each holding a files
 * array, into RemoteVideo and RemoteImage entries for the album. dispatchFileList sorts entries
 * into five category lists by folder name and hands all five to AlbumService's remoteResService at
 * once, even when there is no data. parseFileList instead returns one flat list and tags each
 * entry with a camera position on multi-camera devices. notifyFileListChanged sorts such a list
 * and publishes it under a type chosen by the caller. Creation times come either from a formatted
 * string or from epoch seconds, and on one SoC the seconds are shifted by the local zone offset.
 */
package app.camera.sync;

import android.icu.util.TimeZone;
import android.os.Build;

import lib.net.api.DataApiResult;
import app.util.FileUtils;
import lib.base.util.Logger;
import app.util.StringUtils;
import app.device.cam.DeviceFeatures;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteFileParser {
    private static final String TAG = "ViiAlbumHelper";

    /**
     * object must be a JSONArray or null; a null or empty array still publishes five empty lists,
     * so listeners are always told.
     */
    public static void dispatchFileList(Device device, Object object) {
        RemoteFile remoteFile;
        List<RemoteFile> eventFileList = new LinkedList<>();
        List<RemoteFile> loopFileList = new LinkedList<>();
        List<RemoteFile> emrFileList = new LinkedList<>();
        List<RemoteFile> parkFileList = new LinkedList<>();
        List<RemoteFile> raceFileList = new LinkedList<>();

        JSONArray content = (JSONArray) object;

        if (null != content && content.length() > 0) {
            int zoneGap = 0;
            // On one SoC, epoch-second times are corrected by the current local zone offset in
            // milliseconds, which is subtracted below; the android.icu TimeZone used here needs
            // API level N or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && device.soc.equalsIgnoreCase("eeasytech")) {
                zoneGap = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            }

            // One formatter serves every file in this call, and its pattern expects 14 digits
            // running from year to second.
            SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
            for (int i = 0; i < content.length(); i++) {
                JSONObject jFolder = content.optJSONObject(i);
                if (jFolder != null) {
                    String folderName = jFolder.optString("folder");
                    int fileCount = jFolder.optInt("count", 0);
                    JSONArray jArray = jFolder.optJSONArray("files");

                    Logger.d(TAG, folderName + " has file count:" + fileCount + ", and array size: " + (jArray != null ? jArray.length() : 0));
                    if (jArray != null && jArray.length() > 0) {

                        // The first switch maps the folder name, ignoring case, to a category
                        // code; an unknown folder keeps -1.
                        int fileType = -1;
                        switch (folderName.toLowerCase()){
                            case "event":
                                fileType = 1;
                                break;
                            case "loop":
                                fileType = 2;
                                break;
                            case "emr":
                                fileType = 3;
                                break;
                            case "park":
                                fileType = 4;
                                break;
                            case "race":
                                fileType = 5;
                                break;
                        }
                        RemoteVideo remoteVideo;
                        List<RemoteFile> fileList;
                        // The second switch picks the target list and reassigns fileType: event
                        // gives 1, emr 2, park 3, race 5, and loop or unknown 0. Only the value 2
                        // for emr is checked later.
                        switch (fileType) {
                            case 1:
                                fileList = eventFileList;
                                fileType = 1;
                                break;
                            case 3:
                                fileList = emrFileList;
                                fileType = 2;
                                break;
                            case 4:
                                fileList = parkFileList;
                                fileType = 3;
                                break;
                            case 5:
                                fileType = 5;
                                fileList = raceFileList;
                                break;
                            default:
                                fileList = loopFileList;
                                fileType = 0;
                                break;
                        }
                        for (int j = 0; j < jArray.length(); j++) {
                            JSONObject file = jArray.optJSONObject(j);
                            if (file != null) {
                                String remoteurl = file.optString("name");
                                String createTimeStr = file.optString("createtimestr");
                                long createTime = 0;
                                // A formatted time string wins. Otherwise createtime seconds are
                                // scaled to milliseconds and zoneGap is subtracted, so 7200 s with
                                // zoneGap 3600000 gives 7200000 - 3600000 = 3600000.
                                if (!StringUtils.isEmpty(createTimeStr)) {
                                    createTime = DeviceFeatures.parseTimestamp(createTimeStr, formater);
                                } else {
                                    long createTimeSec = file.optLong("createtime");
                                    createTime = (createTimeSec * 1000) - zoneGap;
                                }

                                long fileSize = file.optLong("size");
                                // The size is multiplied by 1024, so 512 becomes 524288.
                                fileSize = fileSize * 1024;

                                int type = file.optInt("type");
                                String gpsPath = file.optString("GPSPATH", "");

                                // Entries without a name are dropped only after their other fields
                                // have been read.
                                if (StringUtils.isEmpty(remoteurl))
                                    continue;


                                String fileNmae = FileUtils.getFileName(remoteurl);
                                // Type 2 marks a video; every other type becomes a RemoteImage.
                                if (type == 2) {
                                    int duration = file.optInt("duration");
                                    remoteVideo = new RemoteVideo();
                                    remoteVideo.createTime = createTime;
                                    remoteVideo.fileSize = fileSize;
                                    remoteVideo.name = fileNmae;
                                    remoteVideo.remoteUrl = remoteurl;
                                    remoteVideo.duration = duration;
                                    // startTime and endTime are in seconds, so createTime 3600000
                                    // ms with duration 60 gives 3600 to 3660.
                                    remoteVideo.startTime = remoteVideo.createTime / 1000;
                                    remoteVideo.endTime = remoteVideo.startTime + duration;

                                    if (!StringUtils.isEmpty(gpsPath)) {
                                        remoteVideo.gpsPath = gpsPath;
                                    }

                                    // Videos from the emr folder get makeType 1.
                                    if (fileType == 2) {
                                        remoteVideo.makeType = 1;
                                    }

                                    fileList.add(remoteVideo);
                                } else {
                                    remoteFile = new RemoteImage();
                                    remoteFile.createTime = createTime;
                                    remoteFile.fileSize = fileSize;
                                    remoteFile.name = fileNmae;
                                    remoteFile.remoteUrl = remoteurl;
                                    // Non-video entries go into eventFileList whatever folder they
                                    // came from.
                                    eventFileList.add(remoteFile);
                                }
                            }
                        }
                    }
                }
            }

            // Each list is sorted by RemoteFile's natural ordering before all five are published
            // together.
            Collections.sort(eventFileList);
            Collections.sort(loopFileList);
            Collections.sort(emrFileList);
            Collections.sort(parkFileList);
            Collections.sort(raceFileList);

            AlbumService mAlbumService = DalterexSDK.getModule(AlbumService.class);
            mAlbumService.remoteResService.remoteFileListChanged(eventFileList, loopFileList, emrFileList, parkFileList, raceFileList);
        } else {
            Logger.d(TAG, "no file list data.");
            AlbumService mAlbumService = DalterexSDK.getModule(AlbumService.class);
            mAlbumService.remoteResService.remoteFileListChanged(eventFileList, loopFileList, emrFileList, parkFileList, raceFileList);
        }
    }

    public String getRemoteUrl(RemoteFile remoteFile) {
        return remoteFile.remoteUrl;
    }

    /**
     * Same parsing as dispatchFileList, but into one flat list with a camera position set. object
     * must be a DataApiResult whose data is a JSONArray or null.
     */
    public static List<RemoteFile> parseFileList(Device device, Object object) {
        List<RemoteFile> fileList = new LinkedList<>();
        // Unlike dispatchFileList, the listing is unwrapped from DataApiResult.data, so any other
        // type of object throws ClassCastException here.
        JSONArray content = (JSONArray) ((DataApiResult) object).data;

        if (null != content && content.length() > 0) {
            int zoneGap = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && device.soc.equalsIgnoreCase("eeasytech")) {
                zoneGap = TimeZone.getDefault().getOffset(System.currentTimeMillis());
            }

            SimpleDateFormat formater = new SimpleDateFormat("yyyyMMddHHmmss");
            for (int i = 0; i < content.length(); i++) {
                JSONObject jFolder = content.optJSONObject(i);
                if (jFolder != null) {
                    String folderName = jFolder.optString("folder");
                    int fileCount = jFolder.optInt("count", 0);
                    JSONArray jArray = jFolder.optJSONArray("files");

                    Logger.d(TAG, folderName + " has file count:" + fileCount + ", and array size: " + (jArray != null ? jArray.length() : 0));
                    if (jArray != null && jArray.length() > 0) {

                        // Here the folder code is set once: loop and unknown folders stay 0, and
                        // the codes match the ones dispatchFileList ends with, so 2 again means
                        // emr.
                        int fileType = 0;
                        switch (folderName.toLowerCase()) {
                            case "event":
                                fileType = 1;
                                break;
                            case "emr":
                                fileType = 2;
                                break;
                            case "park":
                                fileType = 3;
                                break;
                            case "race":
                                fileType = 5;
                                break;
                        }
                        for (int j = 0; j < jArray.length(); j++) {
                            JSONObject file = jArray.optJSONObject(j);
                            if (file != null) {
                                String remoteurl = file.optString("name");
                                String createTimeStr = file.optString("createtimestr");
                                long createTime;
                                if (!StringUtils.isEmpty(createTimeStr)) {
                                    createTime = DeviceFeatures.parseTimestamp(createTimeStr, formater);
                                } else {
                                    createTime = (file.optLong("createtime") * 1000) - zoneGap;
                                }

                                long fileSize = file.optLong("size") * 1024;
                                int type = file.optInt("type");
                                String gpsPath = file.optString("GPSPATH", "");

                                if (StringUtils.isEmpty(remoteurl))
                                    continue;

                                String fileName = FileUtils.getFileName(remoteurl);
                                if (type == 2) {
                                    int duration = file.optInt("duration");
                                    RemoteVideo remoteVideo = new RemoteVideo();
                                    remoteVideo.createTime = createTime;
                                    remoteVideo.fileSize = fileSize;
                                    remoteVideo.name = fileName;
                                    remoteVideo.remoteUrl = remoteurl;
                                    remoteVideo.duration = duration;
                                    remoteVideo.startTime = createTime / 1000;
                                    remoteVideo.endTime = remoteVideo.startTime + duration;

                                    if (!StringUtils.isEmpty(gpsPath)) {
                                        remoteVideo.gpsPath = gpsPath;
                                    }

                                    if (fileType == 2) {
                                        remoteVideo.makeType = 1;
                                    }

                                    // On multi-camera devices the file name decides the position:
                                    // rear gives 2, interior 3 and anything else 1. Rear is tested
                                    // first, so a name matching both counts as rear; single-camera
                                    // devices leave postion unassigned here.
                                    if (device.isMultiCam()) {
                                        remoteVideo.postion = isRearCamFile(device, remoteVideo.name, remoteVideo.remoteUrl) ? 2
                                                : isInteriorCamFile(device, remoteVideo.name, remoteVideo.remoteUrl) ? 3 : 1;
                                    }

                                    fileList.add(remoteVideo);
                                } else {
                                    RemoteFile remoteFile = new RemoteImage();
                                    remoteFile.createTime = createTime;
                                    remoteFile.fileSize = fileSize;
                                    remoteFile.name = fileName;
                                    remoteFile.remoteUrl = remoteurl;

                                    if (device.isMultiCam()) {
                                        remoteFile.postion = isRearCamFile(device, remoteFile.name, remoteFile.remoteUrl) ? 2
                                                : isInteriorCamFile(device, remoteFile.name, remoteFile.remoteUrl) ? 3 : 1;
                                    }

                                    fileList.add(remoteFile);
                                }
                            }
                        }
                    }
                }
            }
            // Unlike dispatchFileList, the list comes back unsorted and unpublished;
            // notifyFileListChanged does both.
            return fileList;
        }
        Logger.d(TAG, "no file list data.");
        return fileList;
    }

    public static void notifyFileListChanged(List<RemoteFile> fileList, int type, Device device) {
        // A null or empty list is published as a new empty ArrayList, so the receiver never gets
        // null for that type.
        if (fileList != null && !fileList.isEmpty()) {
            Collections.sort(fileList);
            DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(fileList, type);
        } else {
            DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(new ArrayList<>(), type);
        }
    }

    /**
     * Matching uses the lowercased name alone, so "FILE_B.MP4", "clip_r.jpg" and "B_001.mp4" all
     * count as rear.
     */
    public static boolean isRearCamFile(Device device, String name, String remoteUrl) {
        String lowerName = name.toLowerCase();
        return lowerName.contains("_b.") || lowerName.contains("_r.") || lowerName.startsWith("b_");
    }

    /**
     * Names such as "clip_i.mp4" or "I_002.jpg" count as interior, again compared in lowercase.
     */
    public static boolean isInteriorCamFile(Device device, String name, String remoteUrl) {
        String lowerName = name.toLowerCase();
        return lowerName.contains("_i.") || lowerName.startsWith("i_");
    }
}
