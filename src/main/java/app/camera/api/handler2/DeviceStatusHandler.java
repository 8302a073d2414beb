/*
 * Keeps the Device model in step with the camera. handleResponse copies version, battery, storage,
 * SIM, voltage, GPS, update and stream-URL replies into dev, dev.status and dev.params.
 * handleEvent turns pushed NvtMailMsg events into state changes. Both work on the Device passed to
 * them as target or argument. lastGpsFix is the one value this handler keeps between calls,
 * carrying the last usable GPS fix into the parsing of the next sentence. buildRequest adds no
 * command text and returns an empty string.
 */
package app.camera.api.handler2;

import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.HttpResponse;

import app.bootstrap.AppBootstrap;
import app.album.remote.sync.EmptyPlaceholder;
import app.camera.link.NvtUtils;
import app.core.main.module.ui.preview.ParseUtils;
import app.geo.convert.GpsStatusUtil;
import app.map.bounds.GpsPoint;
import app.util.StringUtils;
import org.greenrobot.eventbus.EventBus;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.nvt.NvtMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.json.JSONObject;

/**
 * Applies status replies and pushed device events to the Device model, and hands a CameraEBusMsg
 * to EventBus.getDefault().post(...) for each change.
 */
public class DeviceStatusHandler extends ApiHandler {

	/**
	 * Last fix that GpsStatusUtil judged usable. It is handed to the GpsPoint constructor with
	 * each new gnrmc sentence and is replaced only by another usable fix.
	 */
	public GpsPoint lastGpsFix = null;

	public DeviceStatusHandler() {
		new EmptyPlaceholder();
	}

	@Override
	public String buildRequest(AbsApi api,ApiRequest req) {
		switch (api) {
		default:break;
		}
		return "";
	}

	@Override
	public void handleResponse(AbsApi api,ApiResult r) {
		//pre check
		if (!(r instanceof HttpResponse) || (r.code != 0)) {
			return;
		}
		HttpResponse resp = (HttpResponse) r;
		if (resp.document == null) {
			return;
		}
		Device dev = (Device) r.target;
		DeviceParamInfo cfg = dev.params;
		switch (api) {
		case DEV_GET_VERSION: {
			dev.version = NvtUtils.getStringValue(resp);
		} break;
		case DEV_GET_BATTERY_STATUS: {
			// Battery replies are applied only while preview is enabled and the reply's own status
			// code is 0. Otherwise the old battery value stays.
			if (AppBootstrap.getInstance().cameraRegistry.adapter.isPreviewEnabled()) {
				if ((int) NvtUtils.getStatusCode(resp) == 0) {
					dev.status.setBatteryStatus((int) NvtUtils.getValueCode(resp));
				}
			}
		} break;
		case DEV_GET_BATTERY_VALUE: {
			if (AppBootstrap.getInstance().cameraRegistry.adapter.isPreviewEnabled()) {
				if ((int) NvtUtils.getStatusCode(resp) == 0) {
					dev.status.setBatteryCapactiy((int) NvtUtils.getValueCode(resp));
				}
			}
		} break;
		case DEV_SDCARD_STATUS_QUERY: {
			// Value 1 maps straight to state 0; any other value is split into nibbles. For
			// example, 0x11 (17) gives sd_val 1 and card_type 1, so state 11. 0x21 (33) gives 9,
			// 0x02 gives 10, 0x00 and 0x10 give 2, and 0x03 gives 99.
			int code = (int) NvtUtils.getValueCode(resp);
			if (code == 1) {
				dev.status.sdcardState = 0;
			} else {
				// low nibble: card state, high nibble: card type
				int sd_val = code & 0x0f;
				int card_type = (code >> 4);
				if (sd_val == 0) {
					dev.status.sdcardState = 2;
				} else if (sd_val == 2) {
					dev.status.sdcardState = 10;
				} else if (sd_val == 1) {
					// With sd_val 1 and a card type other than 1 or 2, the previous sdcardState is
					// kept.
					if (card_type == 1) {
						dev.status.sdcardState = 11;
					} else if (card_type == 2) {
						dev.status.sdcardState = 9;
					}
				} else {
					dev.status.sdcardState = 99;
				}
			}
		} break;
		case DEV_GET_IMEI: {
			cfg.imei = NvtUtils.getStringValue(resp);
		} break;
		case DEV_GET_ICCID: {
			cfg.iccid = NvtUtils.getStringValue(resp);
		} break;
		case DEV_GET_VOLTAGE: {
			// Text that is not a number makes parseFloat throw NumberFormatException out of this
			// method.
			cfg.voltage = Float.parseFloat(NvtUtils.getStringValue(resp));
		} break;
		case DEV_QUERY_GPS_SIGNAL: {
			// one level per satellite, comma separated; the settings screen shows its row on 265732
			dev.status.gpsSignalArray = ParseUtils.parseIntArray(NvtUtils.getStringValue(resp));
			EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.GPS_SIGNAL_DATA_CHANGE, dev));
		} break;
		case DEV_QUERY_UPDATE_SOURCE: {
			dev.status.updateSourceUrl = NvtUtils.getStringValue(resp);
		} break;
		case DEV_QUERY_UPDATE_UPLOAD_URL: {
			dev.updateUrlAction = NvtUtils.getStringValue(resp);
		} break;
		case DEV_QUERY_GPS_PLUGIN_STATUS: {
			long rep = NvtUtils.getValueCode(resp);
			if (rep == 1) {
				// Reply 1 maps to -999 and any other value to -99, the same mapping that event 18
				// uses.
				dev.status.gpsStatus = -999;
			}else{
				dev.status.gpsStatus = -99;
			}
		} break;
		case Media_Video_GetStreamUrl:
		{
			dev.streamLiveUrl = NvtUtils.getElementText(resp,"MovieLiveViewLink");
			dev.photoLiveUrl = NvtUtils.getElementText(resp,"PhotoLiveViewLink");
			String transMode = NvtUtils.getElementText(resp,"Over");
			// The transport is lower-cased and stored only when present. An empty or missing Over
			// element keeps the previous streamTransport.
			if(!StringUtils.isEmpty(transMode))
				dev.streamTransport = transMode.toLowerCase();
		} break;
		default:break;
		}
	}

	@Override
	public void handleEvent(Device dev,Object event,Object data) {
		// events are dispatched by their NvtMailMsg ordinal
		switch (((NvtMailMsg) event).ordinal()) {
		case 13:
			EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.NVT_SD_CARD_FULL,dev));
			break;
		case 14:
			EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.NVT_SD_CARD_ERR,dev));
			break;
		case 15:
			EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.NVT_SD_CARD_SLOW,dev));
			break;
		case 0:
			// A pushed record start or stop is applied only when recordInfo.isOperating is false.
			// Otherwise both the record state change and the preview-restart message are skipped.
			if(!dev.recordInfo.isOperating) {
				dev.recordInfo.started();
				EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_NEED_RESTART_PREVIEW_BY_REC_CHANGED,true));
			}
			break;
		case 1:
			if (!dev.recordInfo.isOperating) {
				dev.recordInfo.stoped();
				EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_NEED_RESTART_PREVIEW_BY_REC_CHANGED,true));
			}
			break;
		case 23:
			dev.recordInfo.isSensorRecOn = true;
			EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_SENSOR_RECORD_STATUS_CHANGE,true));
			break;
		case 24:
			dev.recordInfo.isSensorRecOn = false;
			EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_SENSOR_RECORD_STATUS_CHANGE,false));
			break;
		case 3:
			dev.params.voiceMicrophone = 1;
			EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.MIC_STATUS_CHANGED,true));
			break;
		case 4:
			dev.params.voiceMicrophone = 0;
			EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.MIC_STATUS_CHANGED,false));
			break;
		case 6:
			EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_OTHER_USER_LOGIN,dev));
			break;
		case 16:
			// Uses the same preview-enabled gate as the battery replies. The battery status is
			// forced to 4 before the message goes out.
			if (AppBootstrap.getInstance().cameraRegistry.adapter.isPreviewEnabled()) {
				dev.status.setBatteryStatus(4);
				EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_BATTARY_EXHAUSTED,dev));
			}
			break;
		case 5:
			EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_POWEROFF_MSG,dev));
			break;
		case 18:
			// A missing status key reads as -1 and so maps to -99.
			if ( ((JSONObject)data).optLong("status",-1) == 1) {
				dev.status.gpsStatus = -999;
			}else{
				dev.status.gpsStatus = -99;
			}
			EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_GPS_PLUGIN_STATUS_CHANGED,(Integer)dev.status.gpsStatus));
			break;
		case 17:
			GpsPoint gpsVal = new GpsPoint(((JSONObject)data).optString("gnrmc"),lastGpsFix);
			// A sentence that does not parse changes nothing, neither the statuses nor lastGpsFix.
			if (gpsVal.isParsed()) {
				// 告诉UI,GPS状态有变化
				if (dev.status.gpsStatus == -99) {
					dev.status.gpsStatus = gpsVal.gpsStatus;
					EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_GPS_PLUGIN_STATUS_CHANGED,(Integer)dev.status.gpsStatus));
				}
				// After the -99 branch above, the two statuses already match. So the first parsed
				// fix reports only a plugin-status change, not a signal change.
				if (dev.status.gpsStatus != gpsVal.gpsStatus) {
					dev.status.gpsStatus = gpsVal.gpsStatus;
					// 状态有变化才会通知刷新
					EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.GPS_SIGNAL_CHANGE,gpsVal));
				}
				// An unusable fix is neither posted as a position nor stored, so lastGpsFix keeps
				// the previous usable one.
				if (GpsStatusUtil.isUsable(gpsVal)) {
					lastGpsFix = gpsVal;
					EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_GPS_CHANGED,gpsVal));
				}
			}
			break;
		case 19:
			int level = -1;
			// Null data or a missing status key leaves level at -1, which is never stored. A level
			// equal to the current status posts nothing.
			if (data != null) {
				level = ((JSONObject) data).optInt("status", -1);
			}
			if (dev.status.getBatteryStatus() != (int) level) {
				if (level != -1) {
					dev.status.setBatteryStatus(level);
					EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_BATTARY_STATUS_CHANGED, (Integer)dev.status.getBatteryStatus()));
				}
			}
			break;
		case 22:
			// Status 5 is set and posted only on the first such event; repeats are ignored while
			// it stays 5.
			if (dev.status.getBatteryStatus() != 5) {
				dev.status.setBatteryStatus(5);
				EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_BATTARY_STATUS_CHANGED, (Integer)dev.status.getBatteryStatus()));
			}
			break;
		case 20:
			int level0 = -1;
			// setBatteryCapactiy reports whether the value changed, and the message is posted only
			// then. Null data does nothing.
			if (data != null) {
				level0 = ((JSONObject) data).optInt("status", -1);
				boolean chaged = dev.status.setBatteryCapactiy(level0);
				if (chaged) {
					EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_BATTARY_VALUE_CHANGED, (Integer)dev.status.batteryCapactiy));
				}
			}
			break;
		case 25: {
			CameraService cmdService = DalterexSDK.getModule(CameraService.class);
			if (cmdService.isSwitchingMode) {
				// 正在进行模式切换的时候，我们不处理该事件
				return;
			}
			// Also returns when the work mode is already 0, so repeated events restart the preview
			// only once.
			if (cmdService.curWorkMode == 0) {
				return;
			}
			// Switching to mode 0 resets uiHistoryStatus to -1 and points streamLiveUrl at port
			// 8192 on the device's ipAddrStr, before the UI is asked to restart the preview.
			cmdService.curWorkMode = 0;
			dev.recordInfo.uiHistoryStatus = -1;
			dev.streamLiveUrl = "http://" + dev.ipAddrStr + ":8192";
			EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_NEED_RESTART_PREVIEW,true));
		}
		break;
		case 10: {
			DeviceParamInfo cameraConfig = dev.params;
			// Sets the same three options as the camera-count reply in the record handler, but
			// camNumIndex is not touched here.
			cameraConfig.camNumOptions = new String[]{"0","1","2"};
			EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEV_CAM_NUM_STATUS_CHANGED,null));
		}
		break;
		case 11: {
			DeviceParamInfo cameraConfig = dev.params;
			// 重置为空即可
			cameraConfig.camNumOptions = null;
			EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEV_CAM_NUM_STATUS_CHANGED,null));
		}
		break;
		default:
			break;
		}
	}
}
