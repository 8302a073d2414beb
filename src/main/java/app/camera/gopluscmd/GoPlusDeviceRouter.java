/*
 * Connecting sets device.uCode from whether the link opened, then fetches the status through the
 * command sender. Every camera command blocks in GoPlusLink.await until an answer or the timeout,
 * and returns code 0 only on ACK. The file list is read through GPCamLib's per-index getters after
 * the full-list command is answered. Each RemoteFile keeps its list index, which the delete and
 * download calls later send back to the camera. Settings come from the anonymous setting router,
 * which reads the camera's menu through BaseDeviceSetting.
 */
package app.camera.gopluscmd;

import android.content.Context;

import app.camera.gopluscmd.setting.BaseDeviceSetting;
import app.device.mode.GoPlusUtils;
import app.device.mode.RecordingState;
import lib.net.api.ApiResult;
import lib.net.api.DeviceConnectInfo;
import lib.net.http.download.DownloadException;
import lib.net.http.download.DownloadListener;

import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import generalplus.com.GPCamLib.CamWrapper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Router of GoPlus (GeneralPlus, devApiType 7) cameras, driven through GPCamLib over {@link GoPlusLink}: connect
 * opens the link and reads the camera's status (record state, microphone, stream URL); the file list is the
 * card's list as GPCamLib reads it (videos, photos, and locked videos as the warn list). Files play from the
 * camera's stream and download through GPCamLib's file transfer.
 */
public class GoPlusDeviceRouter extends AbsDeviceRouter {

    public GoPlusDeviceRouter(Context context) {
        super(context);
        // The setting router is built here, so settingRouter is ready before connect or
        // getDevInfosWhenConnected use it.
        settingRouter = new AbsDeviceSettingRouter(context) {
            /** The settings of the camera's menu (Menu.xml); code -1 when there is none. */
            @Override
            public ApiResult loadingSettingItems(Device device) {
                return new BaseDeviceSetting(device).createSettings(device);
            }
        };
    }

    @Override
    public int connectDev(Device device, int loginLevel, boolean updateParams) {
        // If the link fails, uCode is set to -1 and no status is requested.
        if (!GoPlusLink.getInstance().connect(device)) {
            device.uCode = -1;
            return -1;
        }
        device.uCode = 0;
        // The connect result is the status request's code: 0 on ACK, -1 otherwise.
        return initDeviceBaseInfo(device);
    }

    @Override
    public int initDeviceBaseInfo(Device device) {
        // Base info is only the status request. Its answer, handled on the link's thread, fills in
        // the device's record state, microphone and stream URL.
        return cmdSender.getMediaRecordStatus(device).code;
    }

    @Override
    public int getDevInfosWhenConnected(Device device) {
        // Marks the device connected, stores the access time through the bssid update, then
        // reloads the menu settings. The result of that reload is not used, and the method always
        // returns 0.
        device.lastAccessDate = System.currentTimeMillis();
        device.status.isConnected = true;
        devDao.updateLastLoginByBssid(device);
        settingRouter.loadingSettingItems(device);
        return 0;
    }

    /** App work mode (0 photo, 1 movie, 2 playback, 3 settings) to the camera's (0 record, 1 capture ...). */
    @Override
    public ApiResult setMediaWorkMode(Device device, int mode) {
        // The app mode is translated by GoPlusUtils before sending; RecordingState.curMode holds
        // the camera's value, not the app's.
        int deviceMode = GoPlusUtils.mapModeValue(mode, false);
        ApiResult result = GoPlusLink.getInstance().await(CamWrapper.getComWrapperInstance().GPCamSendSetMode(deviceMode));
        // curMode changes only on ACK, so a refused or unanswered switch leaves the recorded mode
        // as it was.
        if (result.isSuccess()) {
            RecordingState.curMode = deviceMode;
        }
        return result;
    }

    @Override
    public int switchCamera(Device device) {
        // Switching cameras always fails with -1.
        return -1;
    }

    @Override
    public ApiResult takePhoto(Device device, int camNum) {
        // The camera number is not used; a single capture command is sent.
        return GoPlusLink.getInstance().await(CamWrapper.getComWrapperInstance().GPCamSendCapturePicture());
    }

    @Override
    public String queryPreviewUrl(Device device) {
        // This is the URL the status answer stored on the device, so it is null or stale until a
        // status answer has arrived.
        return device.streamLiveUrl;
    }

    @Override
    public ApiResult queryMicStatus(Device device) {
        // The microphone state arrives with the general status, so this query sends the status
        // request.
        return cmdSender.getMediaRecordStatus(device);
    }

    @Override
    public ApiResult intoSettingUi(Device device, boolean isInto) {
        // Entering or leaving the settings screen needs no command and always succeeds.
        return new ApiResult();
    }

    /** GPCamLib has no reset command. */
    @Override
    public ApiResult restoreFactorySettings(Device device) {
        return new ApiResult(-1);
    }

    @Override
    public ApiResult handleDeviceRemoteFileList(Device device) {
        // The flag stays set while the list is being read and is cleared at the end.
        RecordingState.isFileListQuerying = true;
        CamWrapper wrapper = CamWrapper.getComWrapperInstance();
        GoPlusLink link = GoPlusLink.getInstance();
        // The count comes from the playback handler, which the link's message handler fed from the
        // answer to this command.
        ApiResult result = link.await(wrapper.GPCamSendGetFullFileList());
        List<RemoteFile> images = new ArrayList<>();
        List<RemoteFile> videos = new ArrayList<>();
        List<RemoteFile> locked = new ArrayList<>();
        // On a failed command the count is 0. If the camera never sent a count, fileCount stays
        // -1, and the loop runs zero times either way.
        int count = result.isSuccess() ? link.messageHandler.cmdHelper.playbackHandler.fileCount : 0;
        for (int i = 0; i < count; i++) {
            // A new six-byte buffer is used for each entry. If GPCamGetFileTime fails, null is
            // passed, and the file gets no creation time.
            byte[] time = new byte[6];
            RemoteFile file = toRemoteFile(i, wrapper.GPCamGetFileName(i), wrapper.GPCamGetFileSize(i),
                    wrapper.GPCamGetFileTime(i, time) ? time : null);
            if (file == null) {
                continue;
            }
            (file instanceof RemoteImage ? images : file.name.toUpperCase().contains("LOCK") ? locked : videos).add(file);
        }
        // Each list is sorted by RemoteFile's own ordering before it is published.
        Collections.sort(images);
        Collections.sort(videos);
        Collections.sort(locked);
        // The album gets photos, videos and locked videos; the fourth list is always empty.
        DalterexSDK.getModule(AlbumService.class).remoteResService.remoteFileListChanged(images, videos, locked, new ArrayList<RemoteFile>());
        RecordingState.isFileListQuerying = false;
        return result;
    }

    /**
     * One entry of the camera's file list: a photo (.jpg) or a video, at its index in the list; time is year - 2000,
     * month, day, hour, minute, second (null: unknown). Null for an entry without a name.
     */
    public static RemoteFile toRemoteFile(int index, String name, int size, byte[] time) {
        // Null or empty names are skipped by the caller, so the indexes left on the remaining
        // files still match the camera's list.
        if (name == null || name.isEmpty()) {
            return null;
        }
        // The type comes only from the extension, in any letter case. Anything that does not end
        // in .jpg becomes a video.
        RemoteFile file = name.toLowerCase().endsWith(".jpg") ? new RemoteImage() : new RemoteVideo();
        file.index = index;
        file.name = name;
        // The remote URL is the name with a leading slash. Downloads use the index, not this URL.
        file.remoteUrl = "/" + name;
        // A negative size reported by the camera is stored as 0.
        file.fileSize = Math.max(0, size);
        if (time != null && time.length >= 6) {
            Calendar c = Calendar.getInstance();
            // clear() zeroes the milliseconds and other fields, so the same six bytes always give
            // the same millis.
            c.clear();
            // The year byte is an offset from 2000, and the month byte is one-based while Calendar
            // counts months from 0. For example, time[1] = 1 becomes Calendar month 0.
            c.set(2000 + time[0], time[1] - 1, time[2], time[3], time[4], time[5]);
            file.createTime = c.getTimeInMillis();
        }
        if (file instanceof RemoteVideo) {
            ((RemoteVideo) file).startTime = file.createTime;
        }
        return file;
    }

    @Override
    public boolean deleteRemoteFile(Device device, RemoteFile file) {
        // The delete is by the list index stored when the list was read, and succeeds only on ACK.
        return GoPlusLink.getInstance().await(CamWrapper.getComWrapperInstance().GPCamSendDeleteFile(file.index)).isSuccess();
    }

    @Override
    public boolean downloadFileThumbnail(Device device, RemoteFile file) {
        // Thumbnails are never fetched; this always returns false.
        return false;
    }

    @Override
    public void downloadImage(Device device, RemoteFile file, DownloadListener listener) throws Exception {
        // Photos and videos take the same path, because the transfer goes by list index.
        download(file, listener);
    }

    @Override
    public void downloadVideo(Device device, RemoteFile file, DownloadListener listener) throws Exception {
        download(file, listener);
    }

    /** GPCamLib's file transfer writes the file at its list index to its download path; a refused transfer is thrown. */
    private static void download(RemoteFile file, DownloadListener listener) throws DownloadException {
        CamWrapper wrapper = CamWrapper.getComWrapperInstance();
        // The download path is set on the shared GPCamLib wrapper before the transfer command, so
        // the camera's data is written to this file's destination.
        wrapper.SetGPCamSetDownloadPath(file.getDownloadDestPath());
        if (!GoPlusLink.getInstance().await(wrapper.GPCamSendGetFileRawdata(file.index)).isSuccess()) {
            throw new DownloadException("GoPlus camera file not transferred: " + file.name);
        }
        // The listener hears only of success. A failure is thrown as a DownloadException before
        // this point, and the listener's onFinish is never called.
        if (listener != null) {
            listener.onFinish(file.getDownloadDestPath());
        }
    }

    /** Files play through the camera's stream (after RecordingState.startPlayback). */
    @Override
    public String getPlayBackFileUrl(DeviceConnectInfo connectInfo, RemoteFile file) {
        // Every file gets the same live-stream URL on port 8080 of the connected host; which file
        // plays depends on the camera's playback state, not on this URL.
        return String.format("http://%s:8080/?action=stream", connectInfo.host);
    }

    @Override
    public String getUploadUrl(Device device, int packageType) {
        // No upload URL exists for this family, so null is returned.
        return null;
    }
}
