/*
 * Converts SDK file records into the app's remote file models and saves their thumbnails through
 * the shared ICatchManager playback client. toRemoteFile takes creation time from the file name
 * through parseCreateTime, and convertWorkMode maps work modes between the app's and the SDK's
 * numbering.
 */
package app.camera.device.api;

import android.graphics.Bitmap;

import com.icatchtek.reliant.customer.type.ICatchFile;
import com.icatchtek.reliant.customer.type.ICatchFrameBuffer;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.model.RemoteVideo;

import app.camera.device.api.client.PlaybackManager;
import app.camera.device.api.uri.UriHelper;
import app.camera.router.JieliUtils;
import app.bootstrap.util.BitmapUtils;

import lib.base.util.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ICatchHelper {
    
    public final static String TAG = "ICatchHelper";

    /**
     * Type 1 yields a RemoteImage and type 2 a RemoteVideo; any other type returns null. Both keep
     * the SDK file so later downloads, thumbnails and deletes can use it. SimpleDateFormat is not
     * thread-safe, so each listing in the router creates its own format.
     */
    public static RemoteFile toRemoteFile(ICatchFile iCatchFile,int fileType, SimpleDateFormat format) {
        RemoteFile remoteFile = null;

        if (fileType == 1) {
            remoteFile = new RemoteImage();
            String dateStr = iCatchFile.getFileDate();
            if (!"not set".equals(dateStr)) {
                remoteFile.createTime = ConvertTools.parseTime(dateStr);
            }
            remoteFile.fileSize = iCatchFile.getFileSize();
            remoteFile.name = iCatchFile.getFileName();
            remoteFile.remoteUrl = iCatchFile.getFilePath();
            remoteFile.createTime = parseCreateTime(remoteFile.name, format);
            remoteFile.iCatchFile = iCatchFile;
        } else if (fileType == 2) {
            RemoteVideo video = new RemoteVideo();
            video.fileSize = iCatchFile.getFileSize();
            video.name = iCatchFile.getFileName();
            video.remoteUrl = iCatchFile.getFilePath();
            video.createTime = parseCreateTime(video.name, format);
            video.startTime = video.createTime;
            video.duration = iCatchFile.getFileDuration();
            // endTime is startTime plus the duration exactly as the SDK returns it.
            video.endTime = video.startTime + video.duration;
            video.iCatchFile = iCatchFile;
            remoteFile = video;
        }
        return remoteFile;
    }

    /**
     * @param name           name
     * @param format format
     * @return create time
     */
    public static long parseCreateTime(String name, SimpleDateFormat format) {
        // Underscores are removed and the first 14 characters are parsed as yyyyMMddHHmmss, e.g.
        // "YYYYMMDD_hhmmss_A.MP4" yields 14 digits. A shorter or unparsable name falls back to
        // the current time.
        long createTime;
        String timeSrc = name.replace("_", "");
        timeSrc = timeSrc.substring(0, Math.min(14, timeSrc.length()));
        try {
            createTime = format.parse(timeSrc).getTime();
        } catch (ParseException e) {
            Logger.e(TAG, e);
            createTime = System.currentTimeMillis();
        }
        return createTime;
    }

    /**
     * Returns false when the URI does not resolve to a file, thumbnails are disabled on the
     * manager, or no playback client exists. Images are decoded from the full image buffer at
     * 200x200 before saving. Videos use the SDK thumbnail, falling back to getFallbackBuffer when
     * it is null or empty. A URI of neither kind returns false.
     */
    public static boolean saveThumbnail(String fileUri,RemoteFile remoteFile) {
        Logger.d(TAG, "getStreamFromTUTK imageUri:"+fileUri);
        ICatchFile iCatchFile = UriHelper.toICatchFile(fileUri);
        if (iCatchFile == null) {
            Logger.d(TAG, "file is null");
            return false;
        }
        if(!ICatchManager.getInstance().thumbnailAllowed){
            Logger.d(TAG, "isAllowDownThumb is false");
            return false;
        }
        PlaybackManager playbackControlOperation =
                ICatchManager.getInstance().playbackClient;
        if (playbackControlOperation == null) {
            return false;
        }
        if (UriHelper.isImageUri(fileUri)) {
            ICatchFrameBuffer buffer = playbackControlOperation.getImageBuffer(iCatchFile);
            if (buffer != null) {
                Bitmap bitmap = MediaUtils.decodeBitmap(buffer.getBuffer(), 200, 200);
                if (bitmap != null) {
                    return BitmapUtils.saveBitmap(bitmap, remoteFile.getThumbnailLocalPath());
                }
            }
            } else if (UriHelper.isVideoUri(fileUri)) {
                ICatchFrameBuffer buffer = playbackControlOperation.getThumbBuffer(iCatchFile);
                if (buffer == null || buffer.getFrameSize() <= 0) {
                    Logger.w(TAG, "buffer == null  send _LOAD_BITMAP_FAILED 01");
                    buffer = playbackControlOperation.getFallbackBuffer(iCatchFile);
                }
                if (buffer != null && buffer.getFrameSize() > 0) {
                    byte[] bt = buffer.getBuffer();
                    if (bt != null) {
                        java.io.File bitmap = JieliUtils.saveThumbnail(remoteFile,bt,remoteFile.getThumbnailLocalPath());
                        // Success means the helper returned a file.
                        return bitmap!=null;
                    }
                }
            }
        return false;
    }

    /**
     * With toSdk, 0 maps to 1 and 1 to 2; the reverse maps 1 to 0 and 2 to 1, so 0 and 1 survive a
     * round trip. Other values pass through unchanged in both directions.
     */
    public static int convertWorkMode(int workMode,boolean toSdk) {
        if(toSdk){
            if(workMode==0) {
                workMode = 1;
            }else if(workMode==1) {
                workMode = 2;
            }
        }else{
            if(workMode==1) {
                workMode = 0;
            }else if(workMode==2) {
                workMode = 1;
            }
        }

        return workMode;
    }
}
