/*
 * Turns JSON replies from the camera into model state. File lists become RemoteVideo and
 * RemoteImage objects passed to the album service. SD card and version replies set fields on the
 * Device. The "settings" object fills the option arrays and current indexes in the device's
 * DeviceParamInfo. CommandHandler.handleResponse calls these parsers once a reply has succeeded,
 * and CommandHandler.buildPath later reads the arrays and indexes that parseParams stores.
 * buildFolderParam builds the delete suffix from the folderType that parseFileList recorded on
 * each file.
 */
package device.response.parse;

import cam.sdk.app.core.camera.device.soc.router2.CameraUtils;
import app.util.StringUtils;
import app.util.FileUtils;
import lib.base.util.Logger;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResponseParser {

    /**
     * The api picks a local type: video 0, photo 1, event 2, park 3. The type decides which files
     * are kept, how videos are tagged and under which type the list is reported.
     */
    public void parseFileList(Device dev, JSONObject jobj, AbsApi api) {
        int type = 0;
        switch (api) {
            case Album_Video_FileList:
                type = 0;
                break;
            case Album_Event_FileList:
                type = 2;
                break;
            case Album_Photo_FileList:
                type = 1;
                break;
            case Album_Park_FileList:
                type = 3;
                break;
        }
        JSONArray list = jobj.optJSONArray("list");
        // A missing or empty list returns before any report, so the album service keeps its
        // previous list for this type.
        if (list == null || list.length() <= 0) {
            return;
        }
        // Each file stores the reply's "type" field, 0 if absent, so a later delete request names
        // the same folder.
        int folderType = jobj.optInt("type");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        List<RemoteFile> remoteList = new ArrayList<>(list.length());
        // One exception, such as an unparsable "time" string, ends the loop. Files collected
        // before it are still sorted and reported.
        try {
            for (int i = 0; i < list.length(); i++) {
                JSONObject jFile = list.optJSONObject(i);
                if (jFile == null) {
                    continue;
                }
                String name = jFile.optString("name");
                String path = jFile.optString("path");
                // Entries without both a name and a path are skipped, since the path becomes the
                // download and delete URL.
                if (StringUtils.isEmpty(name) || StringUtils.isEmpty(path)) {
                    continue;
                }
                long size = jFile.optLong("size");
                // A file with no "time" string takes the current time, so it gets a fresh
                // timestamp on every refresh.
                long time = System.currentTimeMillis();
                String ts = jFile.optString("time");
                if (!StringUtils.isEmpty(ts)) {
                    time = formatter.parse(ts).getTime();
                }
                int duration = jFile.optInt("timecode");

                RemoteFile remoteFile = null;
                // The photo list never yields videos. Images are accepted for any type, and names
                // that are neither video nor image are dropped.
                if (FileUtils.isVideoFile(name) && type != 1) {
                    RemoteVideo video = new RemoteVideo();
                    video.createTime = time;
                    video.fileSize = size;
                    video.name = name;
                    video.remoteUrl = path;
                    video.remoteOrginUrl = path;
                    // startTime is in seconds. For example, createTime 5000 ms and timecode 60
                    // give startTime 5 and endTime 65. With no positive timecode, duration and
                    // endTime are not set.
                    video.startTime = (video.createTime / 1000);
                    if (duration > 0) {
                        video.duration = duration;
                        video.endTime = video.startTime + video.duration;
                    }
                    // Only event-list videos get makeType 1.
                    if (type == 2) {
                        video.makeType = 1;
                    }
                    video.folderType = folderType;
                    remoteFile = video;
                    remoteList.add(remoteFile);
                } else if (FileUtils.isImageFile(name)) {
                    remoteFile = new RemoteImage();
                    remoteFile.createTime = time;
                    remoteFile.fileSize = size;
                    remoteFile.name = name;
                    remoteFile.remoteUrl = path;
                    remoteFile.remoteOrginUrl = path;
                    remoteFile.folderType = folderType;
                    remoteList.add(remoteFile);
                }
            }
        } catch (Exception e) {
            Logger.error("HuiYingHandleHelper", e);
        }
        if (!remoteList.isEmpty()) {
            Collections.sort(remoteList);
            // Photo and event lists are reported as they are. Only video and park lists go through
            // the parking-file split below.
            if (type == 1 || type == 2) {
                AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
                albumService.remoteResService.remoteFileListChanged(remoteList, type);
            } else {
                // Matching files are moved out of the list and reported under folder type 3
                List<RemoteFile> snapshotList = new LinkedList<>();
                Iterator<RemoteFile> videosIt = remoteList.iterator();
                while (videosIt.hasNext()) {
                    RemoteFile remoteFile = videosIt.next();
                    // For the park list (type 3) nothing is moved, and the whole list is reported
                    // once under 3.
                    if (type != 3) {
                        if (CameraUtils.isParkingFile(remoteFile.name)) {
                            snapshotList.add(remoteFile);
                            videosIt.remove();
                        }
                    }
                }

                if (!snapshotList.isEmpty()) {
                    Collections.sort(snapshotList);
                    AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
                    albumService.remoteResService.remoteFileListChanged(snapshotList, 3);
                }
                // This runs even when every file was moved out. A video list made only of parking
                // files therefore reports an empty list under type 0.
                AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
                albumService.remoteResService.remoteFileListChanged(remoteList, type);
            }
        }
    }

    public void parseSdcardState(Device targetDev, JSONObject jobj) {
        JSONObject sdcardJsonObj = jobj;
        // optInt gives 0 for a missing value, which lands in the last branch. Value 1 stores 0, 2
        // or 3 stores 12, and anything else stores 99.
        int sdcard = sdcardJsonObj.optInt("value");
        if (sdcard == 1) {
            targetDev.status.sdcardState = 0;
        } else if (sdcard == 2 || sdcard == 3) {
            targetDev.status.sdcardState = 12;
        } else {
            targetDev.status.sdcardState = 99;
        }
    }

    /**
     * For example folderType 1 and remoteUrl "/a.mp4" give "type=1&param=/a.mp4", which follows
     * "202&" in the delete path.
     */
    public String buildFolderParam(RemoteFile remoteFile) {
        return String.format("type=%s&param=%s", remoteFile.folderType, remoteFile.remoteUrl);
    }

    public void parseVersion(Device dev, JSONObject jobj) {
        // A missing "version" stores an empty string.
        dev.version = jobj.optString("version");
    }

    /**
     * A reply without "settings" returns with nothing changed. Values are written into dev.params.
     */
    public void parseParams(Device dev, DeviceParamInfo paramInfo, JSONObject jobj) {
        JSONObject settings = jobj.optJSONObject("settings");
        if (settings == null) {
            return;
        }
        DeviceParamInfo info = dev.params;
        // Each key matches a param name in DefaultCommandMap. The stored options therefore are the
        // exact values buildPath sends back.
        JSONObject option = settings.optJSONObject("looping_video");
        if (option != null) {
            // The camera's option strings serve as both the values and the labels. A setting that
            // is absent, or has no usable options, keeps its earlier arrays and index.
            String[] options = CameraUtils.toStringArray(option.optJSONArray("options"));
            if (options != null) {
                info.recordFileDurationOptions = options;
                info.recordFileDurationLabels = options;
                // A missing "current" is passed on as "". The index kept here is what buildPath
                // uses to pick the value it sends.
                info.recordFileDuration = DeviceParamInfo.indexOf(options, option.optString("current"));
            }
        }

        option = settings.optJSONObject("flicker_frequency");
        if (option != null) {
            String[] options = CameraUtils.toStringArray(option.optJSONArray("options"));
            if (options != null) {
                info.antiFlickerOptions = options;
                info.antiFlickerLabels = options;
                info.antiFlicker = DeviceParamInfo.indexOf(options, option.optString("current"));
            }
        }

        option = settings.optJSONObject("emr_gsensor_sensitivity");
        if (option != null) {
            String[] options = CameraUtils.toStringArray(option.optJSONArray("options"));
            if (options != null) {
                info.gSensorOptions = options;
                info.gSensorLabels = options;
                info.gSensor = DeviceParamInfo.indexOf(options, option.optString("current"));
            }
        }

        option = settings.optJSONObject("park_gsensor_sensitivity");
        if (option != null) {
            String[] options = CameraUtils.toStringArray(option.optJSONArray("options"));
            if (options != null) {
                info.parkingSensorOptions = options;
                info.parkingSensorLabels = options;
                info.parkingSensor = DeviceParamInfo.indexOf(options, option.optString("current"));
            }
        }

        option = settings.optJSONObject("low_fps_rec_time");
        if (option != null) {
            String[] options = CameraUtils.toStringArray(option.optJSONArray("options"));
            if (options != null) {
                info.timelapseRecFrameRateOptions = options;
                info.timelapseRecFrameRateLabels = options;
                info.timelapseRecFrameRate = DeviceParamInfo.indexOf(options, option.optString("current"));
            }
        }

        option = settings.optJSONObject("low_power_protect");
        if (option != null) {
            String[] options = CameraUtils.toStringArray(option.optJSONArray("options"));
            if (options != null) {
                info.voltageOptions = options;
                info.voltageLabels = options;
                info.voltageIndex = DeviceParamInfo.indexOf(options, option.optString("current"));
            }
        }

        option = settings.optJSONObject("exposure");
        if (option != null) {
            String[] options = CameraUtils.toStringArray(option.optJSONArray("options"));
            if (options != null) {
                info.movieExposureOptions = options;
                info.movieExposureLabels = options;
                info.movieExposure = DeviceParamInfo.indexOf(options, option.optString("current"));
            }
        }

        option = settings.optJSONObject("speaker_volume");
        if (option != null) {
            String[] options = CameraUtils.toStringArray(option.optJSONArray("options"));
            if (options != null) {
                info.voiceSpeakerOptions = options;
                info.voiceSpeakerLabels = options;
                info.voiceSpeaker = DeviceParamInfo.indexOf(options, option.optString("current"));
            }
        }

        option = settings.optJSONObject("picture_resolution");
        if (option != null) {
            String[] options = CameraUtils.toStringArray(option.optJSONArray("options"));
            if (options != null) {
                info.captureResolutionOptions = options;
                info.captureResolutionLabels = options;
                info.captureResolution = DeviceParamInfo.indexOf(options, option.optString("current"));
            }
        }

        option = settings.optJSONObject("video_resolution");
        if (option != null) {
            String[] options = CameraUtils.toStringArray(option.optJSONArray("options"));
            if (options != null) {
                // The resolution is kept as RecordResolutionInfo objects rather than an index. For
                // example, options {"1080P","720P"} with current "720P" make two entries with
                // index 0 and 1, and videoGraphicQC becomes the second.
                String currentRes = option.optString("current");
                DeviceParamInfo.RecordResolutionInfo current = null;
                List<DeviceParamInfo.RecordResolutionInfo> list = new ArrayList<>(options.length);
                for (int i = 0; i < options.length; i++) {
                    DeviceParamInfo.RecordResolutionInfo info1 = new DeviceParamInfo.RecordResolutionInfo();
                    info1.name = options[i];
                    info1.index = i;
                    list.add(info1);
                    // The match is exact and case-sensitive. With duplicate names the last match
                    // wins, and with no match videoGraphicQC becomes null.
                    if (info1.name.equals(currentRes)) {
                        current = info1;
                    }
                }
                info.videoGraphicQCOptions = list;
                info.videoGraphicQCLabels = options;
                info.videoGraphicQC = current;
            }
        }

        option = settings.optJSONObject("upsidedown");
        if (option != null) {
            String current = option.optString("current");
            // "on" and "off" match without regard to case and give 1 and 0. Anything else,
            // including a missing "current", gives -1. The next three toggles follow the same
            // rule.
            info.allMirrorMode = current.equalsIgnoreCase("on") ? 1 : (current.equalsIgnoreCase("off") ? 0 : -1);
        }

        option = settings.optJSONObject("audio_onoff");
        if (option != null) {
            String current = option.optString("current");
            info.voiceMicrophone = current.equalsIgnoreCase("on") ? 1 : (current.equalsIgnoreCase("off") ? 0 : -1);
        }

        option = settings.optJSONObject("wdr");
        if (option != null) {
            String current = option.optString("current");
            info.wdrSwitch = current.equalsIgnoreCase("on") ? 1 : (current.equalsIgnoreCase("off") ? 0 : -1);
        }

        option = settings.optJSONObject("osd_on");
        if (option != null) {
            String current = option.optString("current");
            info.videoOsd = current.equalsIgnoreCase("on") ? 1 : (current.equalsIgnoreCase("off") ? 0 : -1);
        }
    }
}
