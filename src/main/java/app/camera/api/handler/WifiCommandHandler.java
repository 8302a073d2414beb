/*
 * Supplies Wi-Fi name and password arguments from a JSON parameter holding "username" and
 * "password". Replies to these commands are ignored. Missing keys become empty strings.
 */
package app.camera.api.handler;

import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import org.json.JSONObject;

public class WifiCommandHandler extends BaseCommandHandler {

    @Override
    public String buildPath(AbsApi api, ApiRequest request) {
        Device device = (Device) request.device;
        switch (api) {
            case Manage_Wifi_Name_And_Password:
                JSONObject jsonObj1 = (JSONObject) request.param;
                String username1 = jsonObj1.optString("username");
                String password1 = jsonObj1.optString("password");
                // The combined command fills the device's command string with username and then
                // password, so that string needs two %s placeholders. The result is written into
                // request.path directly, and the method then returns an empty string.
                request.path = String.format(buildParams(api, device), username1, password1);
                break;
            case Manage_Wifi_Name:
                JSONObject jsonObj2 = (JSONObject) request.param;
                return jsonObj2.optString("username");
            case Manage_Wifi_Password:
                JSONObject jsonObj3 = (JSONObject) request.param;
                return jsonObj3.optString("password");
        }
        return "";
    }

    /**
     * Wi-Fi replies are not processed, so no device state changes after these commands.
     */
    @Override
    public void handleResponse(AbsApi api, ApiResult data) {

    }
}
