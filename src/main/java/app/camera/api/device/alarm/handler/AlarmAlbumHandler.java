/*
 * Adds paging to the album listing command. When the request carries a FileListParams page, the
 * device's command gets the page size and offset appended. Any other request, such as a delete,
 * falls back to the base handler's path building, including its '=' value appending.
 */
package app.camera.api.device.alarm.handler;

import app.detect.MStarDeviceRouter;
import lib.net.api.ApiRequest;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * MStar (devApiType 2) handler of the ALBUM module: builds the listing and delete commands. A
 * listing page adds "&amp;count=N&amp;from=offset" to the "dir" command; a file to delete goes as
 * its '$'-separated camera path (AlarmHandler). The pages are read by FileListMerger from the
 * reply body.
 */
public class AlarmAlbumHandler extends AlarmHandler {

    @Override
    public String buildPath(AbsApi api, ApiRequest request) {
        if (request.param instanceof MStarDeviceRouter.FileListParams) {
            MStarDeviceRouter.FileListParams page = (MStarDeviceRouter.FileListParams) request.param;
            String command = buildParams(api, (Device) request.device);
            // An empty command means the device table has no entry, so it stays empty and nothing
            // is sent. For example, a "...dir" command with pageSize 20 and offset 40 becomes
            // "...dir&count=20&from=40".
            return command.isEmpty() ? command : command + "&count=" + page.pageSize + "&from=" + page.offset;
        }
        return super.buildPath(api, request);
    }
}
