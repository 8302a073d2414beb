/*
 * Keeps live device state current from two sources. Polled status replies update the work mode and
 * SD card state. Pushed mail messages passed to onSend update the recording flags, SD card
 * presence and GPS status, and announce each change on the EventBus. lastestGpsPoint carries the
 * last usable fix from one GPS message to the next. It is a single field per handler instance, not
 * per device. buildPath sends no argument for any API.
 */
package app.camera.api.handler;

import app.camera.api.helper.SdcardHelper;
import app.geo.convert.GpsStatusUtil;
import app.map.bounds.GpsPoint;

import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.JsonResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.hilicon.HisiMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.RecordInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;

import org.json.JSONObject;

public class DeviceStatusHandler extends BaseCommandHandler {

    /**
     * Parses SD card status replies into the device.
     */
    public SdcardHelper sdcardHelper = new SdcardHelper();

    @Override
    public String buildPath(AbsApi api, ApiRequest request) {
        return "";
    }

    @Override
    public void handleResponse(AbsApi api, ApiResult data) {
        if (!(data instanceof JsonResponse) || data.code != 0)
            return;
        Map<String, String> values = ((JsonResponse) data).values;
        if (null == values)
            return;
        Device device = (Device) data.device;
        switch (api) {
            case DEV_GET_BATTERY_STATUS:
                // Work mode is stored as the raw text of "workmode", or null when that key is
                // absent.
                device.status.workMode = ((JsonResponse) data).values.get("workmode");
                break;
            case DEV_SDCARD_STATUS_QUERY:
                sdcardHelper.handleSdcardStatus(device, values);
                break;
        }
    }

    /**
     * Last usable GPS fix. It is null until the first usable point arrives and is passed to each
     * new GpsPoint as its predecessor.
     */
    public GpsPoint lastestGpsPoint = null;

    @Override
    public void onSend(Device device, Object msg, Object data) {
        // The message must be a HisiMailMsg, or the cast throws ClassCastException.
        HisiMailMsg mMsg = (HisiMailMsg) msg;
        switch (mMsg) {
            case mailmsg_record_go:
                // Recording is marked started only if it is neither already started nor
                // mid-operation. The sensor-recording flag and its event are set in every case.
                if (!device.recordInfo.isStarted && !device.recordInfo.isOperating)
                    device.recordInfo.started();
                device.recordInfo.isSensorRecOn = true;
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_SENSOR_RECORD_STATUS_CHANGE, true));
                break;
            case mailmsg_record_stop:
                device.recordInfo.isSensorRecOn = false;
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_SENSOR_RECORD_STATUS_CHANGE, false));
                break;
            case mailmsg_record_jpg:
                // Photo capture start and finish toggle the recording state unless an operation is
                // already in progress.
                if (!device.recordInfo.isOperating)
                    device.recordInfo.started();
                break;
            case mailmsg_record_jpgfinish:
                if (!device.recordInfo.isOperating)
                    device.recordInfo.stoped();
                break;
            case mailmsg_notify_card_out:
                // A value of 2 marks the card as removed. If recording was active, stoped() is
                // called and this branch posts no SD_CARD_STATUS_CHANGED event itself.
                device.status.sdcardState = 2;
                if (device.recordInfo.isStarted)
                    device.recordInfo.stoped();
                else
                    EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.SD_CARD_STATUS_CHANGED, false));
                break;
            case mailmsg_notify_card_in:
                CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                // If the camera module is not registered, card insertion triggers no queries and
                // no event.
                if (null != cameraService) {
                    cameraService.cmdSender.sdcardPresentQuery(device);
                    cameraService.cmdSender.getMediaRecordStatus(device);
                    if (device.recordInfo.isStarted) {
                        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE, true));
                    }
                }
                break;
            case mailmsg_gps_info_start:
                // The data must be a JSONObject. A missing "info" key gives an empty string.
                String info = ((JSONObject) data).optString("info");
                GpsPoint gpsPoint = new GpsPoint(info, lastestGpsPoint);
                if (gpsPoint.isParsed()) {
                    // -99: GPS status not reported yet
                    if (device.status.gpsStatus == -99) {
                        device.status.gpsStatus = gpsPoint.gpsStatus;
                        EventBus.getDefault().post(new CameraEBusMsg(
                                CameraEBusMsg.DEVICE_GPS_PLUGIN_STATUS_CHANGED, device.status.gpsStatus));
                    }
                    // Sample trace with a stored status of -99: a first point with status 3 stores
                    // 3 and posts the plugin event, and this check then finds no change. A later
                    // point with status 1 posts GPS_SIGNAL_CHANGE.
                    if (device.status.gpsStatus != gpsPoint.gpsStatus) {
                        device.status.gpsStatus = gpsPoint.gpsStatus;
                        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.GPS_SIGNAL_CHANGE, gpsPoint));
                    }
                    // Only points that pass isUsable become the new reference and are broadcast.
                    // Unusable points leave lastestGpsPoint unchanged.
                    if (GpsStatusUtil.isUsable(gpsPoint)) {
                        lastestGpsPoint = gpsPoint;
                        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_GPS_CHANGED, gpsPoint));
                    }
                }
                break;
        }
    }
}
