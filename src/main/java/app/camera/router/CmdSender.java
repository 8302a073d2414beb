/*
 * Turns the app's device calls into CTP commands on the shared RecordingSession singleton. Most
 * calls go through sendCommand, which blocks the calling thread until the camera answers on the
 * same topic or the session's reply timeout passes. The GPS poll alone uses send, which returns
 * once the packet is written. Settings are looked up in settingsMap, which the router fills;
 * setIndex writes the new index into the device first and restores the old one on failure. Covers
 * go through coverQueue: requestVideoThumbs fills it and cycleThumbnail drains it one request at a
 * time, using the session's cycleThumb, coverLoading and thumbnailPending flags.
 */
package app.camera.router;

import androidx.collection.ArrayMap;

import app.cmd.json.JlCmdInfo;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import lib.base.util.Logger;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.model.RecordInfo;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.DeviceParamFields;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Command sender of Jieli cameras (devApiType 4): the commands go as CTP topics through the
 * RecordingSession instead of HTTP. Settings are sent by the topic and value parameter their
 * capability lists (settingsMap, keyed by AbsApi name); the answers update the device on the way
 * in (CmdStateUpdater). Video covers the album wants while the camera records are fetched one
 * after another (requestVideoThumbs, cycleThumbnail).
 */
public class CmdSender extends AbsDevApiSender {
    public static final String TAG = "JieliCmdSender";

    /** Set once the router has connected the camera. */
    public boolean connected;
    /** The capability's settings, keyed by AbsApi name. */
    public Map<String, CommandEntry> settingsMap;
    /** Files whose cover is still to be fetched. */
    private final LinkedList<RemoteFile> coverQueue = new LinkedList<>();

    /**
     * Always returns the process-wide session, so every sender instance talks over the same
     * connection.
     */
    private static RecordingSession session() {
        return RecordingSession.getInstance();
    }

    /** Sets the camera's clock to the phone's ("yyyyMMddHHmmss"). */
    @Override
    public void setDeviceDatetime(Device device) {
        ArrayMap<String, String> params = new ArrayMap<>();
        // Locale.US keeps the digits ASCII whatever the phone's locale; a phone time of 14:05:09
        // ends the string in 140509.
        params.put("date", new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()));
        session().sendCommand(JlCmdInfo.createSetting("DATE_TIME", params));
    }

    /** Asks for the recording state; the answer sets recordInfo (VIDEO_CTRL). */
    @Override
    public ApiResult getMediaRecordStatus(Device device) {
        return session().sendCommand(JlCmdInfo.createRequest("VIDEO_CTRL"));
    }

    /**
     * isOperating stays raised for the whole command and is cleared in finally, so a failure or an
     * exception never leaves it set. recordInfo moves to started or stopped only when the camera
     * accepted the change; otherwise it keeps its previous state.
     */
    @Override
    public ApiResult setMediaRecordStatus(Device device, boolean isStarted) {
        RecordInfo recordInfo = device.recordInfo;
        recordInfo.isOperating = true;
        try {
            ArrayMap<String, String> params = new ArrayMap<>();
            params.put("status", isStarted ? "1" : "0");
            ApiResult result = session().sendCommand(JlCmdInfo.createSetting("VIDEO_CTRL", params));
            if (result.isSuccess()) {
                if (isStarted) {
                    recordInfo.started();
                } else {
                    recordInfo.stoped();
                }
            }
            return result;
        } finally {
            recordInfo.isOperating = false;
        }
    }

    @Override
    public ApiResult sdcardPresentQuery(Device device) {
        return session().sendCommand(JlCmdInfo.createRequest("SD_STATUS"));
    }

    /** The camera pushes its position; the poll only asks for the next one without waiting. */
    @Override
    public ApiResult queryRtsGpsInfo(Device device) {
        // send takes neither commandLock nor the reply wait, so this poll is not queued behind a
        // command that is waiting. Its answer reaches only the session's handler.
        return session().send(JlCmdInfo.createRequest("VI_GPS_RTDATA"));
    }

    @Override
    public ApiResult setDeviceReset(Device device) {
        return session().sendCommand(JlCmdInfo.createSetting("SYSTEM_DEFAULT", new ArrayMap<String, String>()));
    }

    /**
     * Sends a setting as its capability topic: the option value at the index (the index when the
     * setting has no options). The device keeps the index only when the camera took it.
     */
    @Override
    protected ApiResult setIndex(Device device, AbsApi api, int index) {
        // A missing map or a missing entry gives code -1 without touching the device.
        CommandEntry entry = settingsMap == null ? null : settingsMap.get(api.name());
        if (entry == null) {
            Logger.warn(TAG, "no jieli topic for " + api.name());
            return new ApiResult(-1);
        }
        DeviceParamFields fields = DeviceParamFields.of(api);
        DeviceParamInfo params = device.params;
        // Option values come from the entry first, then from the field's own options; otherwise
        // they stay null.
        String[] options = entry.options != null ? entry.options : fields == null ? null : fields.getOptions(params);
        int old = fields == null ? -1 : fields.getValue(params);
        // The index is stored before sending, so the answer handler, which runs before sendCommand
        // returns, already sees it; old is kept to undo this.
        if (fields != null) {
            fields.setValue(params, index);
        }
        ArrayMap<String, String> values = new ArrayMap<>();
        // The command carries a single parameter named by entry.cmd; Capability's
        // Config_Video_FileDuration entry, for instance, sends topic VIDEO_LOOP with parameter
        // cyc.
        values.put(entry.cmd, option(options, index));
        ApiResult result = session().sendCommand(JlCmdInfo.createSetting(entry.command, values));
        // On a refusal or a timeout the device goes back to the previous index; with no fields
        // there is nothing to restore.
        if (!result.isSuccess() && fields != null) {
            fields.setValue(params, old);
        }
        return result;
    }

    /** Queues the videos whose cover is missing and starts fetching the first. */
    @Override
    public void requestVideoThumbs(List<RemoteFile> files) {
        // The queue is locked because cycleThumbnail polls it, possibly on another thread.
        // contains keeps a file from being queued twice, and files that already have a cover are
        // left out.
        synchronized (coverQueue) {
            for (RemoteFile file : files) {
                if (!file.isThumbnailExists() && !coverQueue.contains(file)) {
                    coverQueue.add(file);
                }
            }
        }
        // cycleThumb is raised even while a cover stream runs, so the next file is asked for once
        // that stream ends. A new cycle starts here only when no cover is loading.
        session().cycleThumb = true;
        if (!session().coverLoading) {
            // The cycle runs on the caller's thread and can block on each request for up to the
            // session's reply timeout.
            cycleThumbnail();
        }
    }

    /**
     * Asks the camera for the next queued cover; when none is left, cover cycling ends. The camera
     * announces the cover stream with MULTI_COVER_FIGURE, which starts the receiver; a refused
     * request moves on to the next file.
     */
    public void cycleThumbnail() {
        RecordingSession session = session();
        while (true) {
            RemoteFile next;
            synchronized (coverQueue) {
                // poll removes the head, so each queued file is requested at most once.
                next = coverQueue.poll();
            }
            if (next == null) {
                session.cycleThumb = false;
                return;
            }
            // A file whose cover arrived after it was queued is skipped.
            if (next.isThumbnailExists()) {
                continue;
            }
            // The target and the pending flag are set before sending because the answer can be
            // handled on the reader thread before sendCommand returns, and the cover task started
            // then reads thumbnailFile.
            session.thumbnailFile = next;
            session.thumbnailPending = true;
            ArrayMap<String, String> params = new ArrayMap<>();
            // The first character of remoteUrl is dropped, so "/DCIM/a.jpg" is sent as
            // "DCIM/a.jpg"; remoteUrl must not be empty.
            params.put("path_0", next.remoteUrl.substring(1));
            ApiResult result = session.sendCommand(JlCmdInfo.createSetting("MULTI_COVER_FIGURE", params));
            // Once the camera accepts, the loop stops and the rest of the queue waits for a later
            // call.
            if (result.isSuccess()) {
                return;
            }
            Logger.warn(TAG, "cover request failed: " + next.remoteUrl);
            // A refused request clears the pending flag, and the loop tries the next file.
            session.thumbnailPending = false;
        }
    }
}
