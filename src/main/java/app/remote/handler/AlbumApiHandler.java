/*
 * Translates album API requests into device URL paths, and turns pushed file-deletion notices into
 * event-bus messages. buildPath starts from the base path given by buildParams and appends a query
 * range or a file URL, depending on the API. It then stores the result in apiRequest.path.
 * handleResponse lets through only successful, non-null, non-string data, and its switch has no
 * action for any API. onSend reads the "info" object of a pushed JSON message and acts only on
 * FILE_DEL.
 */
package app.remote.handler;

import org.greenrobot.eventbus.EventBus;

import app.detect.MStarDeviceRouter.FileListParams;
import app.camera.sync.RemoteFileParser;
import app.util.StringUtils;
import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.DataApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.vii.ViiMailMsg;
import com.dalterex.app.core.fw.msg.AlbumEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import org.json.JSONObject;

public class AlbumApiHandler extends BaseApiHandler {
  public RemoteFileParser albumHelper = new RemoteFileParser();

  @Override
  public String buildPath(AbsApi absApi, ApiRequest apiRequest) {
    Device camera = (Device) apiRequest.device;
    String path = this.buildParams(absApi, camera);

    switch (absApi) {
      case Album_Event_FileList:
        // A file-list request without params keeps the bare path, so no folder or range is sent.
        if (apiRequest.param != null) {
          FileListParams listParams = (FileListParams) apiRequest.param;
          // The end index is inclusive: offset 20 with pageSize 10 gives start=20&end=29. The
          // values are inserted unescaped.
          path += String.format("?folder=%s&start=%s&end=%s", listParams.path, listParams.offset, listParams.offset + listParams.pageSize - 1);
        }
        break;
      case Album_Event_DeleteFile:
        // Delete requests must carry a RemoteFile, whose URL from the parser is appended directly
        // to the base path.
        RemoteFile file = (RemoteFile) apiRequest.param;
        path += albumHelper.getRemoteUrl(file);
        break;
      default:
        break;
    }

    apiRequest.path = path;
    // Callers read the built path from apiRequest.path; the returned string is always empty.
    return "";
  }

  @Override
  public void handleResponse(AbsApi absApi, ApiResult apiResult) {
    if (apiResult.code == 0 && apiResult instanceof DataApiResult) {
      DataApiResult stringApiResult = (DataApiResult) apiResult;
      Object obj = stringApiResult.data;
      if (obj == null || obj instanceof String) return;
      Device camera = (Device) apiResult.device;
      switch (absApi) {
        case Album_Event_FileList:
          break;
        default:
          break;
      }
    }
  }

  @Override
  public void onSend(Device camera, Object any, Object obj) {
    JSONObject json = (JSONObject) obj;
    if (json == null) return;
    JSONObject info = json.optJSONObject("info");
    if (info == null) return;

    // The `any` argument must be a ViiMailMsg; messages other than FILE_DEL pass through the
    // switch with no effect.
    ViiMailMsg mailMsg = (ViiMailMsg) any;
    switch (mailMsg) {
      case FILE_DEL:
        String filePath = info.optString("name");
        // A notice with a blank or missing "name" posts nothing, so subscribers only ever receive
        // a non-blank path.
        if (StringUtils.isBlank(filePath)) break;
        EventBus.getDefault().post(new AlbumEBusMsg(AlbumEBusMsg.RESOURCE_REMOTE_FILE_DELETED, filePath));
        break;
    }
  }
}
