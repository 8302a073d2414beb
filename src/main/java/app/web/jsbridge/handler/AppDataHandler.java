package app.web.jsbridge.handler;

import android.app.Activity;

import com.dalterex.app.core.modules.account.service.AccountService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * GET_APP_DATA: answers the app's data for the page: app version and model, language, the
 * signed-in user name ("" when nobody is) and the connected camera's brand and model ("" when none).
 */
public class AppDataHandler {

    public String handle(Activity activity, JsRequest req) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("appVersion", ConfigMgr.appInfo.appVersion);
        data.put("appModel", DalterexSDK.appMode.value);
        data.put("language", ConfigMgr.appInfo.curLocale.toString());
        AccountService account = DalterexSDK.getModule(AccountService.class);
        data.put("username", account != null && account.isLogon() ? account.user.username : "");
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        Device dev = cameraService.isCurDevConnected() ? cameraService.curConnectedDevice : null;
        data.put("deviceBrand", dev != null && dev.brand != null ? dev.brand : "");
        data.put("deviceModel", dev != null && dev.model != null ? dev.model : "");
        return JsRequest.answer(0, data);
    }
}
