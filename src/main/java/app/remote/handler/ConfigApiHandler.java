/*
 * Builds set-parameter request paths from the Device's current settings and stores capability and
 * value responses back into them. For most settings, buildPath appends either a stored field as it
 * is, or the option string that a stored index selects from the matching options array. Each
 * options array must therefore hold an entry for its stored index before a path is built. The
 * language case is different: it derives its value from the app's locale rather than from the
 * Device. handleResponse hands successful non-string data to DeviceParamParser, as either option
 * lists or current values. onSend does nothing.
 */
package app.remote.handler;

import app.camera.sync.DeviceParamParser;

import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.DataApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.ConfigMgr;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

public class ConfigApiHandler extends BaseApiHandler {
  public DeviceParamParser configHelper = new DeviceParamParser();

  @Override
  public String buildPath(AbsApi absApi, ApiRequest apiRequest) {
    Device camera = (Device) apiRequest.device;
    DeviceParamInfo info = camera.params;
    String path = this.buildParams(absApi, camera);

    switch (absApi) {
      case Config_Video_RecordResolution:
        // The resolution is sent as the index of the current videoGraphicQC entry, not as a name.
        path += info.videoGraphicQC.index;
        break;
      case Config_Video_FileDuration:
        // The stored index picks the string that is sent, so index 1 sends the second option; an
        // index outside the array throws. The cases below that read an options array work the same
        // way.
        path += info.recordFileDurationOptions[info.recordFileDuration];
        break;
      case Config_Video_WideDynamic:
        // Switch-style fields are appended as stored, with no lookup.
        path += info.wdrSwitch;
        break;
      case Config_Video_Watermark:
        path += info.videoOsd;
        break;
      case Config_Video_ENC:
        path += info.videoEncodeOptions[info.videoEncode];
        break;
      case Config_Rear_Mirror:
        path += info.rearMirror;
        break;
      case Config_ANTI_FLICKER:
        path += info.antiFlickerOptions[info.antiFlicker];
        break;
      case Config_ALARM_ADAS:
        path += info.adasSwitch;
        break;
      case Config_Snapshot_SensorLevel:
        path += info.gSensorOptions[info.gSensor];
        break;
      case Config_Voice_SpeakerLevel:
        path += info.voiceSpeakerOptions[info.voiceSpeaker];
        break;
      case Config_Voice_Microphone:
        path += info.voiceMicrophone;
        break;
      case Config_Voice_Ctrl_Switch:
        path += info.voiceCtrlSwitch;
        break;
      case Config_Voice_StartUp:
        path += info.startupVoiceSwitch;
        break;
      case Config_Device_ScreenSaverDuration:
        path += info.autoScreenSaverDurationOptions[info.autoScreenSaverDuration];
        break;
      case Config_PowerOff_Delay:
        path += info.autoPowerOffDurationOptions[info.autoPowerOffDuration];
        break;
      case Basic_Device_SetLanguage:
        // 语言编号为 App 当前语言在下表中的位置，未匹配时为 0
        String[] input = {"EN", "FR", "ES", "PO", "DE", "IT", "SC", "TC", "RU", "JP"};
        ConfigMgr configMgr = DalterexSDK.configMgr;
        // The locale's language code is upper-cased. Java's "JA", "PT" and "ZH" are then remapped
        // to the table's own codes "JP", "PO" and "SC"/"TC".
        String language = ConfigMgr.appInfo.curLocale.getLanguage().toUpperCase();
        if (language.equals("JA")) {
          language = "JP";
        } else if (language.equals("PT")) {
          language = "PO";
        } else if (language.equals("ZH")) {
          String country = ConfigMgr.appInfo.curLocale.getCountry();
          // Chinese counts as traditional if the script is Hant or the country is TW, HK or MO.
          // Any other Chinese locale is simplified: zh-CN becomes "SC", which gives code 6.
          boolean traditional = "Hant".equals(ConfigMgr.appInfo.curLocale.getScript())
              || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
          language = traditional ? "TC" : "SC";
        }
        int languageCode = 0;
        for (int i = 0; i < input.length; i++) {
          // Lookup trace: "FR" matches index 1 and sends 1. "KO" matches nothing, so it sends 0,
          // the same code as English.
          if (language.contains(input[i])) {
            languageCode = i;
            // The loop stops at the first match, so the earliest table entry wins.
            break;
          }
        }
        path += languageCode;
        break;
      case Config_Parking_Mode:
        path += info.parkModeOptions[info.parkMode];
        break;
      case Config_Parking_Guard:
        path += info.parkProtect;
        break;
      case Config_Parking_Sensor:
        path += info.parkingSensorOptions[info.parkingSensor];
        break;
      case Config_Parking_RecFrame:
        path += info.timelapseRecFrameRateOptions[info.timelapseRecFrameRate];
        break;
      case Config_Parking_DurationLimit:
        path += info.timelapseRecDurationOption[info.timelapseRecDuration];
        break;
      case Config_Preview_Rear_first:
        path += info.rearFirstPreviewSwitch;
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
      Device camera = (Device) apiResult.device;
      switch (absApi) {
        case Config_All_Capability:
          // The data is passed untyped; the parser decides how to read the capability lists.
          configHelper.applyParamOptions(camera, obj);
          break;
        case Config_All_Items_Value:
          configHelper.applyParamValues(camera, obj);
          break;
      }
    }
  }

}
