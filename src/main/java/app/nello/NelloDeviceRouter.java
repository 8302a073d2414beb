/*
 * Connects to the camera and feeds its state to the app. connectDev opens the command socket
 * through the NelloMgr singleton and needs a successful device-info reply before calling
 * initDeviceBaseInfo. getDevInfosWhenConnected then runs the follow-up queries between the
 * first-connected and connected-done events. handleDeviceRemoteFileList fetches the listing,
 * parseFileList turns its JSON into album files, and the sorted lists go to the album service.
 */
package app.nello;

import android.content.Context;

import app.camera.remote.CameraAddress;
import app.camera.remote.RemoteCommander;
import app.device.cam.NetworkConstants;
import app.nello.cmd.CmdNames;
import app.nello.cmd.NelloCmd;
import device.router.QueryDeviceRouter;
import lib.base.util.Logger;
import lib.data.model.CmdResponse;
import lib.net.api.ApiResult;
import lib.net.api.JsonResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Router of Nello cameras (devApiType 5). The command socket (NelloMgr, TCP 10080: device info,
 * heartbeat, disconnect) opens on connect; everything else is HTTP {@code /ini.htm?cmd=} with the
 * commands of {@link NelloCommandMap}, answered in JSON {"result": status, "info": ...} and read by
 * the shared link handler. The file list's info is an array of {name, path, size, time
 * "yyyy-MM-dd HH:mm:ss", duration, thumb}. Live view is rtsp://ip/livesubstream.h264. The base info,
 * photo, settings entry, reset, deleting, downloads and playback URLs are as the Huiying router has them.
 */
public class NelloDeviceRouter extends QueryDeviceRouter {
    private static final String TAG = "NelloDeviceRouter";

    public NelloDeviceRouter(Context context) {
        super(context);
        // Settings loading in getDevInfosWhenConnected goes through this NelloSettingRouter.
        settingRouter = new NelloSettingRouter(context);
    }

    /** The command socket must open and answer the device info; its uid is kept in NelloMgr. */
    @Override
    public int connectDev(Device device, int loginLevel, boolean updateParams) {
        device.loginLevel = loginLevel;
        // uCode is cleared first, so only this attempt's failure code can remain.
        device.uCode = 0;
        NelloMgr mgr = NelloMgr.getInstance();
        // NelloMgr is a single shared instance, and its address must be set before connect is
        // called.
        mgr.ip = device.ipAddrStr;
        mgr.port = CameraAddress.port(NelloMgr.SOCKET_PORT);
        // sendCmd runs only when connect succeeded; either failure leaves info null, and both give
        // -1 with the same uCode.
        CmdResponse info = mgr.connect(device) ? mgr.sendCmd(NelloCmd.create(CmdNames.DEVICE_INFO)) : null;
        if (info == null || !info.isSuccess()) {
            device.uCode = 131331;
            return -1;
        }
        return initDeviceBaseInfo(device);
    }

    @Override
    public int getDevInfosWhenConnected(Device device) {
        device.lastAccessDate = System.currentTimeMillis();
        device.status.isConnected = true;
        // Listeners get DEVICE_CONNECTED_FIRST before the queries below, and DEVICE_CONNECTED_DONE
        // only after they return.
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_FIRST, device));
        cmdSender.sdcardPresentQuery(device);
        cmdSender.getMediaRecordStatus(device);
        // This is read after getMediaRecordStatus, so recording is started only when that query
        // left isStarted false.
        if (!device.recordInfo.isStarted) {
            cmdSender.setMediaRecordStatus(device, true);
        }
        settingRouter.asynLoadingSetting(device);
        devDao.save(device);
        // queryPreviewUrl only builds the URL from the IP address; nothing is sent to the camera.
        queryPreviewUrl(device);
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_DONE, device));
        return 0;
    }

    /** One camera only. */
    @Override
    public int switchCamera(Device device) {
        // Returns 0 without sending anything.
        return 0;
    }

    @Override
    public String queryPreviewUrl(Device device) {
        device.streamLiveUrl = "rtsp://" + device.ipAddrStr + NetworkConstants.RTSP_URL_SUFFIX_NELLO;
        return device.streamLiveUrl;
    }

    @Override
    public ApiResult queryMicStatus(Device device) {
        // There is no separate mic query. The full settings request is sent, and its reply carries
        // the mic value among the others.
        return RemoteCommander.send(device, AbsApi.Config_All_Items_Value);
    }

    /** Asks for the file list; videos go to the playback list, photos to the event list. */
    @Override
    public ApiResult handleDeviceRemoteFileList(Device device) {
        ApiResult result = RemoteCommander.send(device, AbsApi.Album_Video_FileList);
        List<RemoteFile> videos = new ArrayList<>();
        List<RemoteFile> images = new ArrayList<>();
        // On failure or a non-JSON reply, the lists stay empty and are still announced, so the
        // album is given no files.
        if (result.isSuccess() && result instanceof JsonResponse && ((JsonResponse) result).json != null) {
            for (RemoteFile file : parseFileList(((JsonResponse) result).json.optJSONArray("info"))) {
                (file instanceof RemoteVideo ? videos : images).add(file);
            }
        }
        // Each list is sorted by RemoteFile's natural ordering before it is handed over.
        Collections.sort(videos);
        Collections.sort(images);
        // The last two lists are always empty.
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(images, videos,
                new ArrayList<RemoteFile>(), new ArrayList<RemoteFile>());
        return result;
    }

    /** The entries of a file list; a video by its extension, an entry without path skipped. */
    public static List<RemoteFile> parseFileList(JSONArray items) {
        List<RemoteFile> files = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // A null array gives an empty list.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Non-object entries and entries with an empty or missing path are skipped.
            String path = item == null ? "" : item.optString("path");
            if (path.isEmpty()) {
                continue;
            }
            // The whole lowercased path must end in a video extension: "/DCIM/A.MP4" is a video,
            // while "a.jpg" and "a.mp4.bak" are images.
            boolean video = path.toLowerCase(Locale.US).matches(".*\\.(mp4|mov|ts|avi)");
            RemoteFile file = video ? new RemoteVideo() : new RemoteImage();
            // Without a name, the part after the last '/' is used: "/x/y.mp4" gives "y.mp4".
            file.name = item.optString("name", path.substring(path.lastIndexOf('/') + 1));
            file.remoteUrl = path.startsWith("/") ? path : "/" + path;
            file.fileSize = item.optLong("size");
            file.datetime = item.optString("time");
            // This is null when thumb is absent, which makes downloadFileThumbnail return false
            // without a request.
            file.thumbnailRemotePath = item.optString("thumb", null);
            try {
                // A missing time gives "", which fails to parse, and createTime then keeps its
                // default.
                file.createTime = format.parse(file.datetime).getTime();
            } catch (ParseException e) {
                Logger.w(TAG, "bad time " + file.datetime + " of " + path);
            }
            // index is the position in the JSON array, so skipped entries leave gaps in the
            // numbering.
            file.index = i;
            if (video) {
                RemoteVideo v = (RemoteVideo) file;
                v.duration = item.optLong("duration");
                v.startTime = file.createTime / 1000;
                // The duration is added to startTime, which is in seconds: a createTime of
                // 1,000,000 ms with a duration of 30 gives 1000 to 1030.
                v.endTime = v.startTime + v.duration;
            }
            files.add(file);
        }
        return files;
    }

    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile file) {
        // Short-circuits: with no thumb path, NelloUtils is never called.
        return file.thumbnailRemotePath != null && NelloUtils.downloadThumbnail(device, file);
    }
}
