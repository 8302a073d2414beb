/*
 * Builds media command paths, applies media query responses to the Device, and handles pushed
 * recording, microphone, SD card, battery and GPS notices, posting event-bus messages for changes.
 * The gpsData field keeps the last usable GPS point. Each new GPS notice is parsed with that point
 * as context, so the handler instance carries state from one notice to the next. buildPath appends
 * the raw request param for camera switching and for setting the record status.
 */
package app.remote.handler;

import org.greenrobot.eventbus.EventBus;

import app.camera.sync.DevicePropertyParser;
import app.map.bounds.GpsPoint;
import app.geo.convert.GpsStatusUtil;

import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.DataApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.vii.ViiMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import org.json.JSONObject;

public class MediaApiHandler extends BaseApiHandler {
  public DevicePropertyParser mediaHelper = new DevicePropertyParser();

  public GpsPoint gpsData = null;

  @Override
  public String buildPath(AbsApi absApi, ApiRequest apiRequest) {
    Device camera = (Device) apiRequest.device;
    String path = this.buildParams(absApi, camera);

    switch (absApi) {
      case Media_Play_SwitchCamera:
      case Media_Video_SetRecordStatus:
        Object mediaIndex = apiRequest.param;
        // The param is appended by string concatenation, so a null param becomes "null".
        path += mediaIndex;
        break;
    }

    apiRequest.path = path;
    return "";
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
        case Media_Video_GetStreamUrl:
          mediaHelper.applyStreamInfo(camera, json);
          break;
        case DEV_SDCARD_STATUS_QUERY:
          mediaHelper.applySdCardInfo(camera, json);
          break;
        case DEV_GET_BATTERY_STATUS:
          mediaHelper.applyBatteryInfo(camera, json);
          break;
        case Media_Video_GetRecordStatus:
          mediaHelper.applyRecordState(camera, json);
          break;
        case Media_Video_GetRecordDuration:
          mediaHelper.applyRecordDuration(camera, json);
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

    ViiMailMsg mailMsg = (ViiMailMsg) any;
    switch (mailMsg) {
      case REC_STATUS:
        // A missing "value" reads as 0 and so counts as a stop. Any value other than 0 or 1 is
        // ignored.
        int start = info.optInt("value");
        if (start == 1) {
          //开始录像
          camera.recordInfo.started();
        } else if (start == 0) {
          //结束录像
          camera.recordInfo.stoped();
        }
        break;
      case MIC_STATUS:
        // The -1 default separates an absent value from a real 0. A status of 1 posts true; any
        // other value posts false.
        int status = info.optInt("value", -1);
        if (status != -1) {
          camera.params.voiceMicrophone = status;
          EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.MIC_STATUS_CHANGED,
              status == 1));
        }
        break;
      case SDCARD_STATUS:
        mediaHelper.applySdCardStatus(camera, info);
        break;
      case BATTERY_STATUS:
        mediaHelper.applyBatteryInfo(camera, info);
        break;
      case GPS_RT_DATA:
        // The last usable point is passed to the parser as context for the new point.
        GpsPoint gpsPoint = new GpsPoint(info.optString("value"), gpsData);
        // Unparsed points are dropped without touching gpsStatus or gpsData.
        if (gpsPoint.isParsed()) {
          // -99 表示尚未收到过 GPS 状态
          if (camera.status.gpsStatus == -99) {
            // On the first parsed point, the status is recorded and a plugin-status event is
            // posted. The check below then finds the statuses equal, so no signal-change event
            // follows that first point.
            camera.status.gpsStatus = gpsPoint.gpsStatus;
            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_GPS_PLUGIN_STATUS_CHANGED, camera.status.gpsStatus));
          }
          // Later status changes post GPS_SIGNAL_CHANGE carrying the whole point.
          if (camera.status.gpsStatus != gpsPoint.gpsStatus) {
            camera.status.gpsStatus = gpsPoint.gpsStatus;
            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.GPS_SIGNAL_CHANGE, gpsPoint));
          }
          // Only points that GpsStatusUtil judges usable replace gpsData and reach
          // DEVICE_GPS_CHANGED subscribers.
          if (GpsStatusUtil.isUsable(gpsPoint)) {
            gpsData = gpsPoint;
            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_GPS_CHANGED, gpsPoint));
          }
        }
        break;
    }
  }

}
