/*
 * Routes device commands for this camera family: logon, setup after connecting, file listing,
 * media, thumbnail and GPS/gyro track downloads, live preview URLs and camera switching.
 * Connecting runs connectDev (logon, then initDeviceBaseInfo), and later getDevInfosWhenConnected
 * queries the camera count, storage and record status, loads settings and posts connection events.
 * The remote file list comes from a SQLite database fetched over HTTP on port 8082. Its MediaFile
 * rows are split into normal, SOS, park and image lists and handed to the album service. Results
 * go out through EventBus messages and fields set on the shared Device object.
 */
package app.camera.allwin.link;

import org.greenrobot.eventbus.EventBus;

import app.camera.remote.CameraAddress;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.ai.cardet.gyro.GyroLoader;
import app.device.cam.CameraCapabilities;
import app.device.cam.DeviceFeatures;
import app.device.cam.NetworkConstants;
import app.device.capability.DeviceRules;
import app.camera.remote.RemoteCommander;
import app.util.StringUtils;

import app.util.FileUtils;
import lib.common.core.base.util.IoUtils;
import lib.base.util.Logger;
import lib.net.http.download.DownloadException2;
import lib.net.http.download.DownloadListener;
import lib.net.api.ApiResult;
import lib.net.api.DeviceConnectInfo;
import lib.net.http.download.FileDownloader;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.handler.GpsDataPhraseHandler;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.core.modules.camera.AbsDeviceRouter;
import com.dalterex.app.core.modules.camera.model.Device;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 全志平台设备命令路由表
 */
public class AllWinDeviceRouter extends AbsDeviceRouter {

   private static final String TAG = "AllWinDeviceRouter";

   /**
    * Installs the setting router that getDevInfosWhenConnected later uses to load settings
    * asynchronously.
    */
   public AllWinDeviceRouter(Context ctx) {
      super(ctx);
      settingRouter = new AllWinSettingRouter(ctx);
   }

   /**
    * A file counts as park or time-lapse when its type ends with "_PARK" or its lowercased name
    * contains "_t" anywhere. For example, "CLIP_T01.MP4" becomes "clip_t01.mp4", which matches.
    * Both arguments must be non-null.
    */
   public static boolean isParkOrTimeLapseFile(String name, String type){
      if (type.endsWith("_PARK")) {
         return true;
      }

      if (name.toLowerCase().contains("_t")) {
         return true;
      }
      return false;
   }

   /**
    * Only the lowercased path is checked: "b_" or "_b" anywhere marks a rear-camera file. For
    * example, "/mnt/F_B001.MP4" becomes "/mnt/f_b001.mp4", which contains "_b", so it is rear.
    */
   public final boolean isRearCamFile(String path, String type) {
      String lowerPath = path.toLowerCase();
      if (lowerPath.contains("b_") || lowerPath.contains("_b")) {
         return true;
      }
      return false;
   }


   /**
    * Sets the login level and clears uCode before logon. On code 0 the device base info is
    * initialised. On any other code uCode is set to a fixed failure value and DEVICE_LOGON_FAILED
    * is posted. The logon result code is returned in both cases.
    */
   @Override
   public int connectDev(Device dev, int loginLevel, boolean notForReal) {

      int retCode = 0;
      dev.loginLevel = loginLevel;
      dev.uCode = 0;

      ApiResult result =
            cmdSender.logon(dev);
      retCode = result.code;
      if (result.code == 0) {
         //初始化设备信息
         initDeviceBaseInfo(dev);
      } else {
         Logger.e(TAG, "auth falied.");
         dev.uCode = 131332;
         CameraEBusMsg evt = new CameraEBusMsg(CameraEBusMsg.DEVICE_LOGON_FAILED, dev);
         EventBus.getDefault().post(evt);
         return retCode;
      }

      return retCode;
   }


   @Override
   public boolean deleteRemoteFile(Device dev, RemoteFile aFile) {
      // Success follows the command result; downloadImage calls this after a
      // delete-after-download.
      ApiResult result = RemoteCommander.send(dev, AbsApi.Album_Event_DeleteFile, aFile);
      return result.isSuccess();
   }

   @Override
   public boolean downloadFileThumbnail(Device dev, RemoteFile aFile) throws IOException {
      // Big thumbnails are downloaded straight from the file's remote URL. Other thumbnails go
      // through AllwinThumbnailFetcher.
      if (aFile.isNeedDownBigThumb) {
         File thumb = new File(aFile.getBigThumbnailLocalPath());
         try {
            dev.getTransportLayer(Device.FILE_TP).download(
                  aFile.remoteUrl, thumb, null, true);
            //必须大于3k才认为缩略图下载成功
            if (thumb.exists() && thumb.length() > 3000) {
               return true;
            } else if (thumb.exists()) {
               thumb.delete();
            }
         } catch (DownloadException2 e) {
            // Download errors are logged and reported as false instead of being thrown.
            Logger.exception(TAG,e);
         }
         return false;
      } else {
         return AllwinThumbnailFetcher.downloadThumbnail(dev, aFile);
      }
   }

   @Override
   public void downloadImage(Device dev, RemoteFile remoteFile,
                             DownloadListener l) throws DownloadException2 {
      String url = remoteFile.remoteUrl;
      File image = new File(remoteFile.getDownloadDestPath());
      // Download errors propagate to the caller. The remote copy is deleted only when the local
      // file exists and the device feature asks for delete-after-download.
      dev.getTransportLayer(Device.FILE_TP).download(url, image, l, true);
      if (image.exists() && DeviceFeatures.isDeleteAfterDownload(dev)) {
         deleteRemoteFile(dev, remoteFile);
      }
   }

   /**
    * First, on HYT/ARK devices, loads the gyro data: a video already in GyroLoader counts as a
    * refresh. Otherwise the gyro file is downloaded and loaded. Next the GPS text is downloaded,
    * or extracted from the video, and then validated. Returns true and posts
    * LOACL_RESOURCE_GPS_OR_GYRO_FINISH only when gyro or valid GPS data is available.
    */
   @Override
   public boolean downloadTrack(Device dev, RemoteVideo video, VTrack track) {
      boolean needRefresh = false;
      try {
         if (DeviceRules.isHytOrArk(dev)) {
            if (GyroLoader.isLoaded(video.remoteUrl)) {
               needRefresh = true;

            } else {
               // The gyro URL is the video URL without its extension plus "_gyro.txt". For
               // example, "/a/V1.MP4" becomes "/a/V1_gyro.txt", saved in the temp cache as
               // "V1_gyro.txt".
               String gyroUrl =
                     FileUtils.removeExtension(video.remoteUrl) + "_gyro.txt";
               File gyroFile = new File(
                     StorageMgr.TEMP_CACHE_FILE_PATH +
                           FileUtils.getFileName(gyroUrl));
               Logger.d(
                     TAG, "start down gyro file:"
                           + gyroUrl + " [ " +
                           gyroFile.getAbsolutePath() + "]");
               dev.getTransportLayer(Device.FILE_TP).download(
                     gyroUrl, gyroFile, null,
                     true);

               if (gyroFile.exists()) {
                  String gyroPath = gyroFile.getAbsolutePath();
                  needRefresh = GyroLoader.load(
                        gyroPath, video.name, video.createTime);
               }
            }
         }

         //下载gps
         if (track.exist() ||
               !CameraCapabilities.isFeatureAllowed(dev) ||
               !CameraCapabilities.hasGpsSupport(dev) &&
                     !CameraCapabilities.isNotMotocam(dev)) {
            // Reached when the track already exists, the feature is not allowed, or hasGpsSupport
            // and isNotMotocam are both false (&& binds before ||). In these cases only a gyro
            // refresh is reported.
            if (needRefresh) {
               EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_GPS_OR_GYRO_FINISH, track));
               return true;
            }
            return false;
         }

         if (CameraCapabilities.isNotMotocam(dev)) {
            // The default remote path is the track fragment plus the track name. A gpsPath set
            // from the file list takes precedence.
            String gpsRemote =
                  NetworkConstants.VII_TRACK_TXT_PATH_FRAGMENT + track.name;
            if (StringUtils.isNotEmpty(video.gpsPath)) {
               gpsRemote = video.gpsPath;
               Logger.d(TAG, "remote gps path:" + gpsRemote);
            }

            dev.getTransportLayer(Device.FILE_TP).download(
                  gpsRemote,
                  new File(track.localUrl), null, true);
         }
      } catch (Exception e) {
         // An exception in the gyro or GPS download is logged, and processing still continues to
         // the HTTP extraction and validation below.
         Logger.exception(TAG,e);
      }

      if (!track.exist() &&
            CameraCapabilities.isGpsAvailable(dev)) {
         GpsDataPhraseHandler hander = new GpsDataPhraseHandler();
         String urlPrefix = "http://" + dev.ipAddrStr + ":8082";
         if (!track.associaVideoUrl.startsWith("/")) {
            urlPrefix += "/";
         }
         String videoUrl = urlPrefix + track.associaVideoUrl;

         hander.phaserHttpVideoFile(dev, videoUrl, track.localUrl);
      }

      if (track.exist()) {
         //判断下文件
         boolean gpsOk = GpsDataPhraseHandler.isGpsTxtValid(track.localUrl);
         // An invalid GPS text file is deleted, so the track no longer counts as existing and does
         // not trigger a refresh.
         if (!gpsOk) {
            Logger.d(TAG, "check gps txt is invalid. delete:" + track.localUrl);
            track.delete();
         }
         needRefresh = needRefresh || gpsOk;
      }

      // Posts the finish event with the track so listeners can reload the GPS or gyro data.
      if (true == needRefresh) {
         EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.LOACL_RESOURCE_GPS_OR_GYRO_FINISH, track));
         return true;
      }
      return false;
   }

   @Override
   public void downloadVideo(Device dev, RemoteFile remoteFile,
                             DownloadListener l) throws DownloadException2 {
      String url = remoteFile.remoteUrl;

      // The download is written to the destination path plus "_tmp.mp4". Errors propagate as
      // DownloadException2.
      File down2 = new File(remoteFile.getDownloadDestPath() + "_tmp.mp4");
      dev.getTransportLayer(Device.FILE_TP).download(
            url, down2, l, true);

      // The GPS/gyro track is fetched only when the file reports itself downloaded. The track is
      // named after the file, and remoteFile must be a RemoteVideo for the cast.
      if (remoteFile.isDownloaded()) {
         downloadTrack(dev, (RemoteVideo) remoteFile, new VTrack(remoteFile.name));
      }
   }

   @Override
   public int getDevInfosWhenConnected(Device dev) {
      dev.lastAccessDate = System.currentTimeMillis();

      // The camera-number query must come first so that getCamCount below reflects the device's
      // real camera count.
      RemoteCommander.send(dev, AbsApi.Media_Play_GetCameraNum);

      // Picks index 1 when there is more than one camera, otherwise 0, and mirrors it into the
      // history index.
      dev.params.camNumIndex = (dev.params.getCamCount(dev) > 1) ? 1: 0;
      dev.params.camNumHistoryIndex = dev.params.camNumIndex;
      dev.status.isConnected = true;
      EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_CONNECTED_FIRST, dev));
      //更新设备信息
      cmdSender.getDeviceBaseinfo(dev);

      ApiResult result =
            cmdSender.sdcardPresentQuery(dev);
      // The SD card presence query is retried once; the second result is not checked.
      if (!result.isSuccess()) {
         cmdSender.sdcardPresentQuery(dev);
      }

      cmdSender.getMediaRecordStatus(dev);

      settingRouter.asynLoadingSetting(dev);

      // The device is saved only after the settings load has been started. DEVICE_CONNECTED_DONE
      // follows, and the method always returns 0.
      devDao.save(dev);
      EventBus.getDefault().post(
            new CameraEBusMsg(
                  CameraEBusMsg.DEVICE_CONNECTED_DONE,
                  dev));

      return 0;
   }

   @Override
   public String getPlayBackFileUrl(DeviceConnectInfo devInfo, RemoteFile aFile) {
      // Builds "<scheme>://<host>:8082/" followed by the file's remote URL.
      return devInfo.scheme + "://" +
            devInfo.host + ":8082" +
            "/" + aFile.remoteUrl;
   }

   @Override
   public String getUploadUrl(Device dev, int mediaType) {
      return null;
   }

   @Override
   public ApiResult handleDeviceRemoteFileList(Device dev) {
      // The result stays at -1 unless the database is downloaded, opened and queried, and the
      // lists are handed to the album service, which sets it to 0.
      ApiResult result = new ApiResult();
      result.code = -1;
      FileDownloader downloader = new FileDownloader();
      String databasePath =
            "http://" + dev.ipAddrStr + ":8082/tmp/sqlite/sunxi.db";
      File destFile = new File(StorageMgr.TEMP_CACHE_FILE_PATH +
            FileUtils.getFileName(databasePath));
      // Any cached copy from an earlier listing is removed first, so a failed download cannot
      // leave an old database to be read.
      if (destFile.exists() && destFile.isFile()) {
         destFile.delete();
      }
      SQLiteDatabase database = null;
      Cursor c = null;

      try {
         downloader.download(CameraAddress.url(databasePath), destFile, null, false);
         if (destFile.exists()) {
            database = SQLiteDatabase.openOrCreateDatabase(destFile, null);
            c = database.rawQuery("select * from MediaFile", new String[0]);
            if (c != null) {
               SimpleDateFormat format0 = new SimpleDateFormat("yyyyMMddHHmmss");

               List<RemoteFile> videos = new LinkedList<RemoteFile>();
               List<RemoteFile> images = new LinkedList<RemoteFile>();
               List<RemoteFile> sosVideos = new LinkedList<RemoteFile>();
               List<RemoteFile> parkVideos = new LinkedList<RemoteFile>();
               // after the first unparsable name, take the time column for all files
               boolean usePhrase = true;
               while (c.moveToNext()) {
                  String path =
                        c.getString(c.getColumnIndex("file"));
                  String fileName =
                        FileUtils.getFileName(path);

                  long createTime;
                  // If the name, with underscores dropped, does not parse as yyyyMMddHHmmss, this
                  // row and every later row use the time column instead.
                  if (usePhrase) {
                     createTime = parseFileTime(fileName, format0);
                     if (-1 == createTime) {
                        // The time column holds seconds; multiplying by 1000 gives milliseconds,
                        // so 100 becomes 100000.
                        createTime = c.getLong(
                              c.getColumnIndex("time")) * 1000;
                        usePhrase = false;
                     }
                  } else {
                     createTime = c.getLong(
                           c.getColumnIndex("time")) * 1000;
                  }
                  String fileType = c.getString(c.getColumnIndex("type"));
                  int fileSize = c.getInt(c.getColumnIndex("size"));

                  String gpsPath = null;
                  //解析, 可能没有此字段
                  int gpsColumnIndex = c.getColumnIndex("GPSPATH");
                  if (gpsColumnIndex > -1) {
                     gpsPath = c.getString(gpsColumnIndex);
                     if (!StringUtils.isNotEmpty(gpsPath)) {
                        gpsPath = null;
                     }
                  } else {
                     if ("HYT".equalsIgnoreCase(dev.sp)) {
                        String gpsName = FileUtils.removeExtension(fileName) + ".TXT";
                        gpsPath = "/mnt/extsd/GPSdata/" + gpsName;
                     }
                  }

                  Logger.d(TAG, "FILE INFO:" + "remotePath:" + path + ",c:" + createTime +
                        ",type:" + fileType + ",fileSize:" + fileSize
                        + ",gpsPath:" + gpsPath);


                  // Anything FileUtils.isVideo rejects is listed as an image.
                  if (FileUtils.isVideo(path)) {
                     RemoteVideo video = new RemoteVideo();
                     video.createTime = createTime;
                     video.fileSize = fileSize;
                     video.name = fileName;
                     video.remoteUrl = path;
                     video.startTime = createTime;
                     video.gpsPath = gpsPath;
                     // Position 2 marks rear and 1 marks front. Single-camera devices leave the
                     // field unset.
                     if (dev.isMultiCam()) {
                        boolean isRearCam = isRearCamFile(
                              video.remoteUrl,
                              fileType);
                        video.postion = isRearCam ? 2 : 1;
                     }

                     // Park and time-lapse are checked before SOS, so a file matching both goes to
                     // the park list with makeType 8. SOS files get makeType 1, and other videos
                     // keep the default.
                     if (isParkOrTimeLapseFile(video.name, fileType)) {
                        parkVideos.add(video);
                        video.makeType = 8;
                     } else {
                        if (fileType.endsWith("_SOS")) {
                           sosVideos.add(video);
                           video.makeType = 1;
                        } else {
                           videos.add(video);
                        }
                     }
                  } else {
                     RemoteFile image = new RemoteImage();
                     image.createTime = createTime;
                     image.fileSize = fileSize;
                     image.name = fileName;
                     image.remoteUrl = path;
                     if (dev.isMultiCam()) {
                        boolean isRearCam = isRearCamFile(
                              image.remoteUrl,
                              fileType);
                        image.postion = isRearCam ? 2 : 1;
                     }
                     images.add(image);
                  }
               }
               // The cursor is closed again in the finally block, which covers the paths where
               // this line is not reached.
               c.close();

               // Each list is sorted by RemoteFile's natural order before the album service
               // receives all four in one call.
               Collections.sort(images);
               Collections.sort(videos);
               Collections.sort(sosVideos);
               Collections.sort(parkVideos);

               AlbumService albumService = DalterexSDK.getModule(AlbumService.class);
               albumService.remoteResService.remoteFileListChanged(
                     images, videos, sosVideos, parkVideos);
               result.code = 0;
            }
         }
      } catch (IOException e) {
         // Only IOException is caught here. Runtime exceptions from opening or querying the
         // database propagate after the finally block closes the cursor and database.
         Logger.exception(TAG,e);
      } finally {
         IoUtils.closeQuietly(c);
         IoUtils.closeQuietly(database);
      }
      return result;
   }

   @Override
   public int initDeviceBaseInfo(Device dev) {
      // Clears uCode, sets the device clock and requests capabilities. Neither result is checked,
      // and 0 is always returned.
      dev.uCode = 0;

      //查询设备型号，更新时间
      cmdSender.setDeviceDatetime(dev);
      RemoteCommander.send(dev, AbsApi.Basic_Device_GetCapability);

      return 0;
   }

   @Override
   public ApiResult intoSettingUi(Device dev, boolean into) {
      if (into) {
         // Recording is stopped before entering the settings UI. After leaving, the record status
         // is queried again only if the command succeeded.
         cmdSender.setMediaRecordStatus(dev, false);
      }
      ApiResult result = RemoteCommander.send(
            dev, AbsApi.UI_Into_Setting, into);
      if (result.isSuccess() && (!into)) {
         cmdSender.getMediaRecordStatus(dev);
      }
      return result;
   }

   @Override
   public ApiResult queryMicStatus(Device dev) {
      ApiResult result = RemoteCommander.send(
            dev, AbsApi.Config_QUERY_Voice_Microphone);
      return result;
   }

   @Override
   public String queryPreviewUrl(Device dev) {
      // Index 1 uses stream ch13 and any other index uses ch01. The URL is also stored on
      // dev.streamLiveUrl.
      if (dev.params.camNumIndex == 1) {
         dev.streamLiveUrl = "rtsp://" + dev.ipAddrStr +
               ":8554/ch13";
      } else {
         dev.streamLiveUrl = "rtsp://" + dev.ipAddrStr +
               ":8554/ch01";
      }
      return dev.streamLiveUrl;
   }

   @Override
   public ApiResult restoreFactorySettings(Device dev) {
      ApiResult result =
            cmdSender.setDeviceReset(dev);
      return result;
   }

   @Override
   public int switchCamera(Device dev) {
      // Cycles through the options with a modulo, so with 2 options index 1 becomes 0; null
      // options reset the index to 0. The options array must be non-empty for the modulo. The
      // return value is the code of a fresh ApiResult.
      if (null != dev.params.camNumOptions) {
         dev.params.camNumIndex = (dev.params.camNumIndex + 1 ) %
               dev.params.camNumOptions.length;
      } else {
         dev.params.camNumIndex = 0;
      }
      dev.params.camNumHistoryIndex = dev.params.camNumIndex;
      return new ApiResult().code;
   }

   @Override
   public ApiResult takePhoto(Device dev, int channel) {
      return RemoteCommander.send(dev, AbsApi.Media_Snapshot_TakePhotoByLive, null);
   }

   /**
    * Drops underscores, then parses the first 14 characters as yyyyMMddHHmmss. Returns -1 on a
    * parse failure, as for a name shorter than 14 characters after removal.
    */
   public final long parseFileTime(String fileName, SimpleDateFormat fileDateFormat) {
      fileName = fileName.replace("_", "");
      // Keeps at most 14 characters, so a longer name is cut to the date and time part.
      fileName = fileName.substring(0, Math.min(14, fileName.length()));

      try {
         // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
         // failing; only unparsable text gives -1.
         Date date = fileDateFormat.parse(fileName);
         return date.getTime();
      } catch (ParseException e) {
         Logger.exception(TAG,e);
      }
      return -1;
   }

}
