/*
 * Turns the camera's album key/value replies into app models. handleFileInfo builds one
 * RemoteVideo or RemoteImage per reply and appends it to files. handleFolderList replaces folders
 * with the reply's list, and handleDeleteAll empties files and reports every remote list as empty
 * to the album service. Each list is locked on itself while written, so readers on other threads
 * should lock the same list. Missing or unparsable numbers read as -1 and are clamped to 0.
 */
package app.camera.api.helper;

import app.util.FileUtils;
import app.util.StringUtils;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads a Hisilicon camera's album replies: one file's info (getfileinfo.cgi: "name", "size",
 * "time" yyyy/MM/dd HH:mm:ss, "duration" in seconds), its folders (getdircapability.cgi "dir",
 * comma separated) and the end of a delete-all. Files and folders read are kept for the caller.
 */
public class AlbumHelper {
    /**
     * Grows across replies and only handleDeleteAll clears it, so two file-info replies for the
     * same path add two entries.
     */
    public final List<RemoteFile> files = new ArrayList<>();
    public final List<String> folders = new ArrayList<>();

    public void handleFileInfo(Device device, Map<String, String> values) {
        String path = values.get("name");
        // A reply without a name yields no file.
        if (StringUtils.isEmpty(path)) {
            return;
        }
        RemoteFile file;
        long duration = parseLong(values.get("duration"));
        if (FileUtils.isVideoFile(path)) {
            RemoteVideo video = new RemoteVideo();
            // A missing or bad duration (-1) becomes 0.
            video.duration = Math.max(duration, 0);
            file = video;
        } else {
            file = new RemoteImage();
        }
        // The path is given a leading slash: "DCIM/a.mp4" becomes "/DCIM/a.mp4", while
        // "/DCIM/a.mp4" stays as it is.
        file.remoteUrl = path.startsWith("/") ? path : "/" + path;
        file.name = FileUtils.getFileName(path);
        file.fileSize = Math.max(parseLong(values.get("size")), 0);
        String time = values.get("time");
        if (!StringUtils.isEmpty(time)) {
            try {
                // A new formatter is made on each call because SimpleDateFormat is not
                // thread-safe. The text is read in the phone's default time zone.
                file.createTime = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US).parse(time).getTime();
            } catch (ParseException e) {
                // Text that does not match the pattern leaves createTime at 0.
                file.createTime = 0;
            }
        }
        if (file instanceof RemoteVideo) {
            RemoteVideo video = (RemoteVideo) file;
            // startTime is in seconds: createTime 5000 ms gives 5, and a 60 s duration then gives
            // endTime 65.
            video.startTime = video.createTime / 1000;
            video.endTime = video.startTime + video.duration;
        }
        synchronized (files) {
            files.add(file);
        }
    }

    public void handleFolderList(Device device, Map<String, String> values) {
        String dirs = values.get("dir");
        synchronized (folders) {
            // The list is replaced, not merged. An empty or missing "dir" leaves it empty, and
            // "a,b" gives [a, b].
            folders.clear();
            if (!StringUtils.isEmpty(dirs)) {
                folders.addAll(Arrays.asList(dirs.split(",")));
            }
        }
    }

    /** Every file is gone: the kept files and the album's remote lists are emptied. */
    public void handleDeleteAll(Device device) {
        synchronized (files) {
            files.clear();
        }
        AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
        if (albumService != null) {
            albumService.remoteResService.remoteFileListChanged(new LinkedList<RemoteFile>(),
                    new LinkedList<RemoteFile>(), new LinkedList<RemoteFile>(), new LinkedList<RemoteFile>());
        }
    }

    /**
     * Returns -1 for null or non-numeric text so callers can clamp it; spaces around the number
     * are trimmed.
     */
    private static long parseLong(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
