/*
 * Builds the request data for album commands from the device's command table and reads only the
 * delete replies. buildRequest stores the command plus any value in req.data and always returns
 * "". handleResponse turns a delete's status into the result code.
 */
package app.camera.api.device.nvt.handler;

import app.camera.api.handler2.ApiHandler;
import app.camera.link.NvtUtils;
import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.HttpResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * NVT ALBUM commands. A file to delete goes as its path on the camera ("&str=FPATH"), other
 * values follow the command; the eMMC copy commands are complete in the device's table. The file
 * list is read by the router (RemoteFileListParser); a delete's reply status becomes the result
 * code.
 */
public class AlbumHandler extends ApiHandler {

    @Override
    public String buildRequest(AbsApi api, ApiRequest req) {
        String data = resolveCmdForDevice(api, (Device) req.target);
        // A file is appended only for a single delete; for any other album command a RemoteFile
        // param adds nothing.
        if (req.param instanceof RemoteFile) {
            if (api == AbsApi.Album_Event_DeleteFile) {
                data += ((RemoteFile) req.param).remoteUrl;
            }
        } else if (req.param != null) {
            // Other non-null values follow the command through toString.
            data += req.param;
        }
        req.data = data;
        // The whole command goes in req.data; the return value is always empty.
        return "";
    }

    @Override
    public void handleResponse(AbsApi api, ApiResult r) {
        // Non-HTTP results, failed transports and replies without a parsed document keep their
        // code.
        if (!(r instanceof HttpResponse) || r.code != 0 || ((HttpResponse) r).document == null) {
            return;
        }
        if (api == AbsApi.Album_Event_DeleteFile || api == AbsApi.Album_Playback_FileDeleteAll) {
            // The reply's status replaces code 0, so a refused delete shows as a failed result.
            r.code = NvtUtils.getStatusInt((HttpResponse) r);
        }
    }

    @Override
    public void handleEvent(Device dev, Object event, Object data) {
    }
}
