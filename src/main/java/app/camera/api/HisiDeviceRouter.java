/*
 * Device router for one camera family. connectDev logs on, then initDeviceBaseInfo asks for base
 * info and sets the camera clock. getDevInfosWhenConnected marks the device connected, sends the
 * follow-up queries, saves the device and posts the connected events around them.
 * handleDeviceRemoteFileList works through the album handler's AlbumHelper. It reads
 * helper.folders and helper.files right after sending the commands whose replies fill them. It
 * then sorts the files into four lists by folder name and hands them to the album service.
 */
package app.camera.api;

import android.content.Context;

import app.camera.api.handler.AlbumCommandHandler;
import app.camera.api.helper.AlbumHelper;
import app.camera.remote.CommandRouter;
import app.camera.remote.RemoteCommander;
import device.router.QueryDeviceRouter;
import lib.net.api.ApiResult;
import lib.net.api.JsonResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Router of the Hisilicon cameras, devApiType 3: hisnet CGI at /cgi-bin/hisnet/ ("var name=value;"
 * replies) through the app.camera.api.handler handlers, the recording and card events on the mail
 * socket (HttpHeartbeatClient). The file list is read folder by folder: the folders
 * (getdircapability), each folder's file names (getdirfilelist "filelist", comma separated) and
 * each file's info (getfileinfo), handed to the album by folder kind (event/emr, photo, park, the
 * rest loop videos). The photo, the settings entry (recording stops on the way in), reset, deleting,
 * thumbnails, downloads and playback URLs are as the Huiying router has them.
 */
public class HisiDeviceRouter extends QueryDeviceRouter {
    private static final String TAG = "HisiDeviceRouter";

    public HisiDeviceRouter(Context context) {
        super(context);
        settingRouter = new HisiSettingRouter(context);
    }

    /** The app registers with the camera (logon), then reads its base info. */
    @Override
    public int connectDev(Device device, int loginLevel, boolean updateParams) {
        // uCode is reset to 0 first so a value left by an earlier failed attempt does not survive
        // a successful logon.
        device.loginLevel = loginLevel;
        device.uCode = 0;
        ApiResult result = cmdSender.logon(device);
        if (!result.isSuccess()) {
            device.uCode = 131332;
            return result.code;
        }
        return initDeviceBaseInfo(device);
    }

    @Override
    public int initDeviceBaseInfo(Device device) {
        // Results of both calls are ignored, so this always reports 0.
        RemoteCommander.send(device, AbsApi.Basic_Device_GetBaseinfo);
        cmdSender.setDeviceDatetime(device);
        return 0;
    }

    @Override
    public int getDevInfosWhenConnected(Device device) {
        device.lastAccessDate = System.currentTimeMillis();
        device.status.isConnected = true;
        // The first-connected event goes out before the queries and the save, the done event only
        // after the save and the preview URL.
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_FIRST, device));
        cmdSender.sdcardPresentQuery(device);
        RemoteCommander.send(device, AbsApi.Media_Play_GetCameraNum);
        RemoteCommander.send(device, AbsApi.Media_Work_GetWorkModeState);
        settingRouter.asynLoadingSetting(device);
        devDao.save(device);
        queryPreviewUrl(device);
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_DONE, device));
        return 0;
    }

    @Override
    public int switchCamera(Device device) {
        String[] options = device.params.camNumOptions;
        if (options == null || options.length == 0) {
            return 8200;
        }
        // Cycles through the options: with 3 options, index 2 goes to 0. A negative index counts
        // as 0, so -1 goes to 1, and the index changes only when the camera accepts the switch.
        int next = (Math.max(0, device.params.camNumIndex) + 1) % options.length;
        ApiResult result = RemoteCommander.send(device, AbsApi.Media_Play_SwitchCamera, options[next]);
        if (result.isSuccess()) {
            device.params.camNumIndex = next;
            device.params.camNumHistoryIndex = next;
        }
        return result.code;
    }

    @Override
    public String queryPreviewUrl(Device device) {
        // Built from the IP address alone; no request is sent to the camera.
        device.streamLiveUrl = "rtsp://" + device.ipAddrStr + ":554";
        return device.streamLiveUrl;
    }

    @Override
    public ApiResult queryMicStatus(Device device) {
        // Mic status is taken from the full config read.
        return RemoteCommander.send(device, AbsApi.Config_get_All);
    }

    @Override
    public ApiResult handleDeviceRemoteFileList(Device device) {
        AlbumHelper helper = ((AlbumCommandHandler) CommandRouter.getInstance()
                .getHandler(CommandRouter.ALBUM_MODULE, device.devApiType)).albumHelper;
        // The folder query fills helper.folders; a copy is taken under its lock so the loop below
        // works on a fixed list.
        ApiResult result = RemoteCommander.send(device, AbsApi.Album_Playback_FileFolderListQuery);
        if (!result.isSuccess()) {
            return result;
        }
        List<String> folders;
        synchronized (helper.folders) {
            folders = new ArrayList<>(helper.folders);
        }
        List<RemoteFile> videos = new LinkedList<>();
        List<RemoteFile> images = new LinkedList<>();
        List<RemoteFile> events = new LinkedList<>();
        List<RemoteFile> parks = new LinkedList<>();
        for (String folder : folders) {
            JSONObject page = new JSONObject();
            try {
                page.put("folder", folder);
            } catch (JSONException e) {
                continue;
            }
            ApiResult list = RemoteCommander.send(device, AbsApi.Album_Playback_FileList, page);
            // The names come from the reply's filelist value; a failed, non-JSON or empty reply
            // skips the folder.
            String names = list instanceof JsonResponse && ((JsonResponse) list).values != null
                    ? ((JsonResponse) list).values.get("filelist") : null;
            if (!list.isSuccess() || names == null || names.isEmpty()) {
                continue;
            }
            // Cleared before the info queries so that the files read below belong to this folder
            // only.
            synchronized (helper.files) {
                helper.files.clear();
            }
            for (String name : names.split(",")) {
                // Each info reply is read to add its RemoteFile to helper.files. The per-file
                // result is not checked, so a failed query just leaves that file out.
                RemoteCommander.send(device, AbsApi.Album_Playback_FileInfoQuery, name.trim());
            }
            // Kind is matched by substring, case-insensitively. Images go to images from any
            // folder. For videos, emr or event is tested before park, so a folder named EventPark
            // counts as event.
            String kind = folder.toLowerCase();
            synchronized (helper.files) {
                for (RemoteFile file : helper.files) {
                    if (file instanceof RemoteImage) {
                        images.add(file);
                    } else if (kind.contains("emr") || kind.contains("event")) {
                        file.makeType = 1;
                        events.add(file);
                    } else if (kind.contains("park")) {
                        file.makeType = 8;
                        parks.add(file);
                    } else {
                        videos.add(file);
                    }
                }
                // Emptied after the folder's files are sorted out, so the helper is left without
                // them.
                helper.files.clear();
            }
        }
        // Each list is ordered by RemoteFile's own compareTo before the album service gets it.
        Collections.sort(videos);
        Collections.sort(images);
        Collections.sort(events);
        Collections.sort(parks);
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(images, videos, events, parks);
        // A plain success result is returned even when some folders or files could not be read.
        return new ApiResult();
    }
}
