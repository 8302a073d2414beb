/*
 * Copies fields from single JSON status messages sent by the camera into a Device. These cover
 * battery, recording state and duration, identity and network details, stream address, model, and
 * SD card state. Each method reads one object and writes into target, target.status,
 * target.recordInfo or target.params. Missing keys fall back to optInt's 0 or optString's empty
 * string. Battery and SD card status changes are also posted on the default EventBus, and a card
 * reported present triggers a follow-up sdcardPresentQuery through CameraService.
 */
package app.camera.sync;

import app.device.cam.DeviceFeatures;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.greenrobot.eventbus.EventBus;

import org.json.JSONObject;

public class DevicePropertyParser {
    /**
     * A charge of 1 maps to battery status 5 and anything else to -1; the capacity posted on the
     * bus is read back from target.status after being set.
     */
    public void applyBatteryInfo(Device target, JSONObject jObj) {
        int capacity = jObj.optInt("capacity");

        target.status.setBatteryCapactiy(capacity);
        int sdcardCharging = jObj.optInt("charge");
        target.status.setBatteryStatus(sdcardCharging == 1 ? 5 : -1);

        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_BATTARY_VALUE_CHANGED, target.status.batteryCapactiy));
    }

    public void applyRecordDuration(Device target, JSONObject jObj) {
        int duration = jObj.optInt("duration");
        // The reported duration is scaled by 1000, so 90 becomes 90000.
        target.recordInfo.times = duration * 1000;

    }

    public void applyRecordState(Device target, JSONObject jObj) {
        int recordStat = jObj.optInt("value");
        // Values other than 1 and 0 leave the recording state as it was.
        if (recordStat == 1) {
            target.recordInfo.started();
        } else if (recordStat == 0) {
            target.recordInfo.stoped();
        }
    }

    public void applyDeviceNetworkInfo(Device target, JSONObject jObj) {
        target.devUuid = jObj.optString("uuid");
        target.version = jObj.optString("softver");
        target.hardversion = jObj.optString("hwver");

        target.ssid = jObj.optString("ssid");
        target.bssid = jObj.optString("bssid");

        int camNum = jObj.optInt("camnum");
        // Camera choices are rebuilt only for two or more cameras, so camnum 3 gives
        // ["0","1","2"]; with fewer cameras the previous options stay.
        if (camNum >= 2) {
            target.params.camNumOptions = new String[camNum];
            for (int i = 0; i < camNum; i++) {
                target.params.camNumOptions[i] = String.valueOf(i);
            }
        }
        target.params.camNumIndex = jObj.optInt("curcamid", 0);
        target.params.needRebootWifi = jObj.optInt("wifireboot", 0) == 1;

    }

    public void applyDeviceValue(Device target, JSONObject jObj) {
        String value = jObj.optString("value");
        DeviceFeatures.parseCapacityCode(target, value);
    }

    public void applyRecordingSwitch(Device target, JSONObject jObj) {
        int recordStat = jObj.optInt("value");
        // Unlike applyRecordState, started() or stoped() is called only when the reported state
        // differs from isStarted, so a repeated report of the same state makes no call.
        if (recordStat == 1 && !target.recordInfo.isStarted) {
            target.recordInfo.started();
        } else if (recordStat == 0 && target.recordInfo.isStarted) {
            target.recordInfo.stoped();
        }
    }

    public void applyStreamInfo(Device target, JSONObject jObj) {
        target.streamLiveUrl = jObj.optString("rtsp");
        target.streamTransport = jObj.optString("transport");
        target.mailSocketPort = jObj.optInt("port");
    }

    public void applyModelInfo(Device target, JSONObject jObj) {
        target.model = jObj.optString("model");
        target.brand = jObj.optString("company");
        target.sp = jObj.optString("sp");
        target.soc = jObj.optString("soc");
    }

    public void applySdCardInfo(Device target, JSONObject jObj) {
        int sdcardStat = jObj.optInt("status");
        target.status.sdcardState = sdcardStat;
        // Sizes are filled only when status is 0. Total and free are each multiplied by 1024
        // twice, so total 32 becomes 33554432, and used is total minus free.
        if(sdcardStat == 0) {
            target.sdCapacity = jObj.optInt("total") * 1024;
            target.sdCapacity = target.sdCapacity * 1024;
            target.params.sdFree = jObj.optInt("free") * 1024;
            target.params.sdFree = target.params.sdFree * 1024;
            target.params.sdUsed = target.sdCapacity - target.params.sdFree;
        }
    }

    public void applySdCardStatus(Device target, JSONObject jObj) {
        int sdcardStat = jObj.optInt("status", 0);
        target.status.sdcardState = sdcardStat;

        // Status 0 is the only value treated as a card being present, and the posted event carries
        // that flag.
        boolean present = sdcardStat == 0;
        if(present){
            CameraService mCameraService = DalterexSDK.getModule(CameraService.class);
            mCameraService.cmdSender.sdcardPresentQuery(target);
        }

        EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.SD_CARD_STATUS_CHANGED, present));
    }

}
