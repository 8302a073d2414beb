/*
 * Base of a camera family's command set, through which the screens act on a connected camera.
 * Subclasses supply connection, photos, the preview address, file lists, downloads and upload
 * addresses. The base gives defaults where a family needs nothing special and sends the generic
 * work-mode and playback commands through RemoteCommander. The constructor copies CameraService's
 * sender and device store, so the camera module must be registered first. downloadTrack ties the
 * camera's file transport to the album's event bus.
 */
package com.dalterex.app.core.modules.camera;

import android.content.Context;

import app.camera.remote.RemoteCommander;
import app.kit.common.net.socket.udp.UdpSocket;
import app.util.StringUtils;
import lib.base.util.Logger;
import lib.net.api.ApiResult;
import lib.net.api.DeviceConnectInfo;
import lib.net.http.download.DownloadListener;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.db.DeviceDaoPlus;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One camera family's way of doing what the screens ask of a connected camera: connecting, the
 * work mode, recording and photos, the preview address, the file list, downloads and firmware
 * upload. CgiClient creates one per connection; it uses the sender and the device store the
 * CameraService holds at that time.
 */
public abstract class AbsDeviceRouter {
    private static final String TAG = "AbsDeviceRouter";

    /**
     * Not set here; it stays null unless a subclass assigns it.
     */
    public AbsDeviceSettingRouter settingRouter;
    public AbsDevApiSender cmdSender;
    public DeviceDaoPlus devDao;
    public CameraService devMgr;
    /** The UDP status listener of families that have one; closed on disconnect. */
    public UdpSocket udpSocketHandler;

    /** Progress of a copy from the camera's internal memory to its card. */
    public interface ICopyTfFileListener {
        boolean isInterrupt();

        void copySize(RemoteFile file, long size);
    }

    public AbsDeviceRouter(Context context) {
        // Null when the camera module is not registered, and the next line then throws, so routers
        // must be built after DalterexSDK.initModules.
        devMgr = DalterexSDK.getModule(CameraService.class);
        // Copied once: if CameraService later swaps its sender or device store, this router keeps
        // the old ones.
        cmdSender = devMgr.cmdSender;
        devDao = devMgr.devDao;
    }

    // ---------------------------------------------------------------- connection

    /** Logs on and sets the camera up; the outcome is also left in device.uCode (0 = connected). */
    public abstract int connectDev(Device device, int loginLevel, boolean updateParams);

    public abstract int initDeviceBaseInfo(Device device);

    /** Reads the connected camera's state (card, settings, record state, preview address...). */
    public abstract int getDevInfosWhenConnected(Device device);

    // ---------------------------------------------------------------- preview screen

    /** Switches the camera's work mode (0 photo, 1 movie, 2 playback, 3 setting, or a live mode). */
    public ApiResult setMediaWorkMode(Device device, int mode) {
        // Sends the generic work-mode command with the mode as its argument; a family with its own
        // command overrides this.
        return RemoteCommander.send(device, AbsApi.Media_Work_SetWorkMode, mode);
    }

    /** Shows the next camera of a multi-camera device; returns the result code. */
    public abstract int switchCamera(Device device);

    public abstract ApiResult takePhoto(Device device, int camNum);

    public abstract String queryPreviewUrl(Device device);

    public abstract ApiResult queryMicStatus(Device device);

    public abstract ApiResult intoSettingUi(Device device, boolean isInto);

    /** Tells the camera the app enters (true) or leaves its file list. */
    public ApiResult intoPlaybackUi(Device device, boolean isInto) {
        return RemoteCommander.send(device, AbsApi.UI_Into_Playback, isInto);
    }

    public abstract ApiResult restoreFactorySettings(Device device);

    // ---------------------------------------------------------------- files

    /** Reads the camera's file list into the album. */
    public abstract ApiResult handleDeviceRemoteFileList(Device device);

    /**
     * The next page of the file list. Families that list everything at once have no more pages,
     * which the empty list says.
     */
    public List<RemoteFile> handleDeviceRemoteFileMoreList(Device device, int type) {
        // A new empty list on each call, so callers may add to it.
        return new ArrayList<>();
    }

    public abstract boolean deleteRemoteFile(Device device, RemoteFile file);

    public abstract boolean downloadFileThumbnail(Device device, RemoteFile file) throws IOException;

    public abstract void downloadImage(Device device, RemoteFile file, DownloadListener listener) throws Exception;

    public abstract void downloadVideo(Device device, RemoteFile file, DownloadListener listener) throws Exception;

    /** Stops a running download. Families that download over HTTP stop through the listener. */
    public void interruptDownload(Device device, RemoteFile file, DownloadListener listener) {
    }

    /**
     * Downloads the GPS track of a video from the path the camera named (video.gpsPath) and
     * announces it (197636). False when the video has no track file or the download failed.
     */
    public boolean downloadTrack(Device device, RemoteVideo video, VTrack track) {
        // A track already on disk returns true at once, without announcing it again.
        if (track.exist()) {
            return true;
        }
        // With no path named by the camera there is nothing to fetch.
        if (StringUtils.isEmpty(video.gpsPath)) {
            return false;
        }
        try {
            // Downloads over the file transport into track.localUrl. A failure is only logged,
            // because the result is decided below by whether the file now exists.
            device.getTransportLayer(Device.FILE_TP).download(video.gpsPath, new File(track.localUrl), null, true);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        if (track.exist()) {
            // Announced only after a fresh download, so listeners hear of each track once per
            // download.
            EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_GPS_OR_GYRO_FINISH, track));
            return true;
        }
        return false;
    }

    /** Copies a file from internal memory to the card; returns the copy status, -1 when unsupported. */
    public int emmcCopy2SdCard(Device device, RemoteFile file, ICopyTfFileListener listener) {
        // The default for families without internal memory to copy from.
        return -1;
    }

    public abstract String getPlayBackFileUrl(DeviceConnectInfo connectInfo, RemoteFile file);

    // ---------------------------------------------------------------- firmware

    /** Where a firmware package is uploaded to. */
    public abstract String getUploadUrl(Device device, int packageType);

    /** The file name the package is uploaded under; empty means its own name. */
    public String getUploadFilename(Device device, int packageType) {
        // The default keeps the package's own file name.
        return "";
    }

    /** What the camera needs after the package is uploaded; the base camera needs nothing. */
    public ApiResult doUpdateAfterSendPackage(Device device, int packageType) {
        // The default returns a fresh ApiResult and sends no follow-up command.
        return new ApiResult();
    }
}
