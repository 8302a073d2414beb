/*
 * Builds request paths for basic device commands and applies basic query responses to the Device
 * model. buildPath appends one value to the API's base path and stores the result in
 * apiRequest.path. That value is the Wi-Fi name or password from a JSON param, the current local
 * time, the selected language string, or enter/exit for a UI mode. handleResponse passes
 * successful JSON results to the DevicePropertyParser method that matches the API, and that method
 * updates the Device carried by the result. onSend does nothing.
 */
package app.remote.handler;

import app.camera.sync.DevicePropertyParser;

import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.DataApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class BasicApiHandler extends BaseApiHandler {
  public DevicePropertyParser basicHelper = new DevicePropertyParser();

  @Override
  public String buildPath(AbsApi absApi, ApiRequest apiRequest) {
    Device camera = (Device) apiRequest.device;
    String path = this.buildParams(absApi, camera);

    switch (absApi) {
      case Manage_Wifi_Name:
        JSONObject json = (JSONObject) apiRequest.param;
        // The SSID is read from the "username" key. If the key is missing, optString yields an
        // empty string and the path stays unchanged.
        String ssid = json.optString("username");
        path += ssid;
        break;
      case Manage_Wifi_Password:
        json = (JSONObject) apiRequest.param;
        String password = json.optString("password");
        path += password;
        break;
      case Basic_Device_SetDate:
        // The time is the phone's current clock in the default time zone: 14 digits from year to
        // second, with no separators.
        String str = new SimpleDateFormat("yyyyMMddHHmmss")
            .format(new Date(System.currentTimeMillis()));
        path += str;
        break;
      case Basic_Device_SetLanguage:
        DeviceParamInfo info = camera.params;
        // The stored language is an index into languageOptions, and the option string itself is
        // sent. An index outside the array throws.
        String languageValue = info.languageOptions[info.language];
        path += languageValue;
        break;
      case UI_Into_Setting:
      case UI_Into_Playback:
        // The param must be a Boolean: true appends "enter" and false appends "exit".
        boolean enter = (boolean) apiRequest.param;
        String type = enter ? "enter" : "exit";
        path += type;
        break;
    }

    apiRequest.path = path;
    return "";
  }

  @Override
  public void onSend(Device camera, Object any, Object obj) {

  }

  @Override
  public void handleResponse(AbsApi absApi, ApiResult apiResult) {
    if (apiResult.code == 0 && apiResult instanceof DataApiResult) {
      DataApiResult stringApiResult = (DataApiResult) apiResult;
      Object obj = stringApiResult.data;
      if (obj == null || obj instanceof String) return;
      // Any non-null, non-string data is cast to JSONObject; a different type makes the cast
      // throw.
      JSONObject json = (JSONObject) obj;
      Device camera = (Device) apiResult.device;
      switch (absApi) {
        case Basic_GetModel:
          basicHelper.applyModelInfo(camera, json);
          break;
        case Basic_Device_GetBaseinfo:
          basicHelper.applyDeviceNetworkInfo(camera, json);
          break;
        case Basic_Device_GetCapability:
          basicHelper.applyDeviceValue(camera, json);
          break;
        // The mailbox response is what sets the recording switch on the Device.
        case Basic_Msg_MailBox:
          basicHelper.applyRecordingSwitch(camera, json);
          break;
      }
    }
  }

}
