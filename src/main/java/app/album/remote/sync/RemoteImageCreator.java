/*
 * Builds a RemoteImage from a camera response that carries the path of a just-taken photo. It
 * registers the image with the remote resource service and posts an event asking for it to be
 * downloaded.
 */
package app.album.remote.sync;

import app.camera.link.NvtUtils;
import app.util.FileUtils;
import app.util.StringUtils;
import lib.net.api.ApiResult;
import lib.net.api.HttpResponse;

import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteImage;
import com.dalterex.app.core.modules.album.service.AlbumService;
import com.dalterex.app.core.modules.base.DalterexSDK;

import org.greenrobot.eventbus.EventBus;

public class RemoteImageCreator {

    public static RemoteImage createRemoteImage(ApiResult result) {
        RemoteImage remoteImage = null;
        // The result must be an HttpResponse. An empty path yields null, and then nothing is
        // registered or posted.
        String filepath = NvtUtils.getStringValue((HttpResponse) result);
        if (StringUtils.isEmpty(filepath) == false) {
            remoteImage = new RemoteImage();
            // Backslashes are converted only to extract the name, while remoteUrl keeps the path
            // as returned. createTime comes from the local clock, and makeType is 3.
            remoteImage.name = FileUtils.getFileName(filepath.replace("\\", "/"));
            remoteImage.createTime = System.currentTimeMillis();
            remoteImage.remoteUrl = filepath;
            remoteImage.makeType = 3;
            // The image is added to the service before the event is posted, so listeners receive
            // an already registered file.
            DalterexSDK.getModule(AlbumService.class).remoteResService.newRemoteFile(remoteImage);
            // 通知拍照完成
            EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_IMG_NEED_DOWNLOAD, remoteImage));
        }
        return remoteImage;
    }
}
