/*
 * Builds the argument part of album playback and delete commands from each request's parameter,
 * and passes successful JSON replies to AlbumHelper for file info, folder listing and delete-all.
 * The command string itself comes from the inherited buildParams. This method only produces what
 * follows it.
 */
package app.camera.api.handler;

import app.camera.api.helper.AlbumHelper;

import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.JsonResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

import org.json.JSONObject;

public class AlbumCommandHandler extends BaseCommandHandler {

    /**
     * One helper per handler instance, reused for every album reply this handler processes.
     */
    public AlbumHelper albumHelper = new AlbumHelper();

    @Override
    public String buildPath(AbsApi api, ApiRequest request) {
        switch (api) {
            case Album_Playback_FileList:
                JSONObject jsonObj = (JSONObject) request.param;
                // Missing keys fall back to defaults. For example, {"folder":"norm","start":"5"}
                // yields "&-dir=norm&-start=5&-end=10000".
                return String.format("&-dir=%s&-start=%s&-end=%s",
                        jsonObj.optString("folder", ""),
                        jsonObj.optString("start", "0"),
                        jsonObj.optString("end", "10000"));
            case Album_Playback_FileTotalCount:
            case Album_Playback_FileInfoQuery:
                // The parameter must already be a String for these two APIs, or the cast throws
                // ClassCastException.
                return (String) request.param;
            case Album_Event_DeleteFile:
                return ((RemoteFile) request.param).remoteUrl;
        }
        // Any album API not listed above gets an empty argument.
        return "";
    }

    @Override
    public void handleResponse(AbsApi api, ApiResult data) {
        // Non-JSON results and any nonzero code are dropped, so the helpers only ever see
        // successful replies with a value map.
        if (!(data instanceof JsonResponse) || data.code != 0)
            return;
        Map<String, String> values = ((JsonResponse) data).values;
        if (null == values)
            return;
        Device device = (Device) data.device;
        switch (api) {
            case Album_Playback_FileInfoQuery:
                albumHelper.handleFileInfo(device, values);
                break;
            case Album_Playback_FileFolderListQuery:
                albumHelper.handleFolderList(device, values);
                break;
            case Album_Playback_FileDeleteAll:
                albumHelper.handleDeleteAll(device);
                break;
        }
    }
}
