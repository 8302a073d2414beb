package device.router;

import android.content.Context;

import app.camera.remote.RemoteCommander;
import app.device.cam.NetworkConstants;
import lib.net.api.ApiResult;
import lib.net.api.DeviceConnectInfo;
import lib.net.http.download.DownloadListener;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

/**
 * Router of the Huiying ("query") cameras, devApiType 9: HTTP {@code /?cmd=N[&...]} with JSON
 * replies, the commands from {@link device.command.map.DefaultCommandMap} and the replies read by
 * {@link device.response.parse.CommandHandler}. The recording state comes with the status query
 * (cmd 103, the heartbeat's command); the file lists, one per folder, are handed to the album by
 * the reply parser. Live view is rtsp://ip/live/ch00_&lt;camera&gt;.
 */
public class QueryDeviceRouter extends AbsDeviceRouter {
    private static final String TAG = "QueryDeviceRouter";

    public QueryDeviceRouter(Context context) {
        super(context);
        settingRouter = new QuerySettingRouter(context);
    }

    @Override
    public int connectDev(Device device, int loginLevel, boolean updateParams) {
        device.loginLevel = loginLevel;
        device.uCode = 0;
        return initDeviceBaseInfo(device);
    }

    /** The version query (cmd 305) must answer, then the camera's clock is set. */
    @Override
    public int initDeviceBaseInfo(Device device) {
        ApiResult result = RemoteCommander.send(device, AbsApi.Basic_Device_GetBaseinfo);
        if (!result.isSuccess()) {
            device.uCode = 131331;
            return result.code;
        }
        cmdSender.setDeviceDatetime(device);
        return 0;
    }

    @Override
    public int getDevInfosWhenConnected(Device device) {
        device.lastAccessDate = System.currentTimeMillis();
        device.status.isConnected = true;
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_FIRST, device));
        cmdSender.sdcardPresentQuery(device);
        RemoteCommander.send(device, AbsApi.Basic_Msg_MailBox);
        settingRouter.asynLoadingSetting(device);
        devDao.save(device);
        queryPreviewUrl(device);
        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_DONE, device));
        return 0;
    }

    /** The next camera's live channel; the camera is told nothing. */
    @Override
    public int switchCamera(Device device) {
        int count = Math.max(1, device.getCamCount());
        device.params.camNumIndex = (Math.max(0, device.params.camNumIndex) + 1) % count;
        device.params.camNumHistoryIndex = device.params.camNumIndex;
        queryPreviewUrl(device);
        return 0;
    }

    @Override
    public ApiResult takePhoto(Device device, int camNum) {
        return RemoteCommander.send(device, AbsApi.Media_Snapshot_TakePhotoByLive);
    }

    @Override
    public String queryPreviewUrl(Device device) {
        device.streamLiveUrl = "rtsp://" + device.ipAddrStr + NetworkConstants.RTSP_URL_SUFFIX_HUIYING
                + Math.max(0, device.params.camNumIndex);
        return device.streamLiveUrl;
    }

    @Override
    public ApiResult queryMicStatus(Device device) {
        return RemoteCommander.send(device, AbsApi.Config_QUERY_Voice_Microphone);
    }

    /** The camera has no settings mode: only recording stops on the way in. */
    @Override
    public ApiResult intoSettingUi(Device device, boolean isInto) {
        if (isInto) {
            return cmdSender.setMediaRecordStatus(device, false);
        }
        return new ApiResult();
    }

    @Override
    public ApiResult restoreFactorySettings(Device device) {
        return cmdSender.setDeviceReset(device);
    }

    /** Asks for each folder's list (loop videos, events, photos, parking); the parser hands them on. */
    @Override
    public ApiResult handleDeviceRemoteFileList(Device device) {
        RemoteCommander.send(device, AbsApi.Album_Video_FileList);
        RemoteCommander.send(device, AbsApi.Album_Event_FileList);
        RemoteCommander.send(device, AbsApi.Album_Photo_FileList);
        RemoteCommander.send(device, AbsApi.Album_Park_FileList);
        return new ApiResult();
    }

    @Override
    public boolean deleteRemoteFile(Device device, RemoteFile file) {
        return RemoteCommander.send(device, AbsApi.Album_Event_DeleteFile, file).isSuccess();
    }

    /** Only big thumbnails exist: the image itself; a file of 3000 bytes or less is no thumbnail. */
    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile file) {
        if (!file.isNeedDownBigThumb) {
            return false;
        }
        File thumb = new File(file.getBigThumbnailLocalPath());
        try {
            device.getTransportLayer(Device.FILE_TP).download(file.remoteUrl, thumb, null, true);
        } catch (Exception e) {
            lib.base.util.Logger.w(TAG, "thumbnail " + file.remoteUrl + " failed: " + e);
        }
        if (thumb.exists() && thumb.length() > 3000) {
            return true;
        }
        thumb.delete();
        return false;
    }

    @Override
    public void downloadImage(Device device, RemoteFile file, DownloadListener listener) throws Exception {
        device.getTransportLayer(Device.FILE_TP).download(file.remoteUrl, new File(file.getDownloadDestPath()), listener, true);
    }

    @Override
    public void downloadVideo(Device device, RemoteFile file, DownloadListener listener) throws Exception {
        device.getTransportLayer(Device.FILE_TP).download(file.remoteUrl,
                new File(file.getDownloadDestPath() + "_tmp.mp4"), listener, true);
    }

    @Override
    public String getPlayBackFileUrl(DeviceConnectInfo connectInfo, RemoteFile file) {
        return connectInfo.scheme + "://" + connectInfo.host + ":" + connectInfo.port + file.remoteUrl;
    }

    /** The family takes no firmware upload. */
    @Override
    public String getUploadUrl(Device device, int packageType) {
        return null;
    }
}
