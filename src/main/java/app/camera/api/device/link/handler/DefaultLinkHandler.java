/*
 * Serves two camera kinds with one handler. Requests are built from the device's command table and
 * also stored on request.path. JSON replies with "result" and "info" are written into the device
 * according to the api. Socket CmdResponse replies and pushes are only logged. AllWinMailMsg
 * events change recording and microphone state and are posted on the EventBus. Callers can read
 * the built command either from buildPath's return value or from request.path, since both are set
 * together.
 */
package app.camera.api.device.link.handler;

import org.greenrobot.eventbus.EventBus;

import app.camera.remote.CommandHandler;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import lib.base.util.Logger;
import lib.data.model.CmdResponse;
import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.JsonResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.allwin.AllWinMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.DeviceParamFields;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handler of every module of the Nello (devApiType 5) and AllWinner (6) cameras.
 * <p>
 * Commands come from the device's table (AllwinCommandRegistry): the caller's value is appended
 * to an entry ending in "par=" or "str=" (a file as its camera path). AllWinner mail events
 * (AllWinMailMsg, Novatek event ids) update recording, microphone and card state and are posted
 * like the Novatek ones; their JSON replies set the device (see applyAllWinReply). Nello HTTP
 * commands (/ini.htm?cmd=, table NelloCommandMap) answer in the same JSON form; Nello socket
 * packets (CmdResponse) are logged, their status being the result code. The command goes to the
 * transport as the request's path.
 */
public class DefaultLinkHandler implements CommandHandler {
    /**
     * Log tag for replies, pushes and events.
     */
    public static final String TAG = "LinkHandler";

    @Override
    public String buildParams(AbsApi api, Device device) {
        // Without a device or command table there is no command, and the empty string becomes the
        // request path.
        if (device == null || device.cmdMap == null) {
            return "";
        }
        CommandEntry entry = device.cmdMap.getSections().get(api.name());
        // Entries are keyed by the AbsApi constant name; a missing entry or a null command gives
        // "".
        return entry == null || entry.command == null ? "" : entry.command;
    }

    @Override
    public String buildPath(AbsApi api, ApiRequest request) {
        String command = buildParams(api, (Device) request.device);
        Object value = request.param;
        // With no value, or with a command that takes none, the command is sent as it stands and
        // the param is dropped. Only the "par=" and "str=" endings accept a value.
        if (value == null || !(command.endsWith("par=") || command.endsWith("str="))) {
            return request.path = command;
        }
        if (value instanceof RemoteFile) {
            // A file goes as its camera path unchanged, unlike the '$'-joined form used by
            // AlarmHandler. For example, "...str=" with remoteUrl "/A/B.MP4" gives
            // "...str=/A/B.MP4".
            value = ((RemoteFile) value).remoteUrl;
        }
        // Other values are appended through toString; for example, an Integer 3 after "par=" gives
        // "par=3".
        return request.path = command + value;
    }

    @Override
    public void handleResponse(AbsApi api, ApiResult result) {
        // Socket replies already carry their status in code, so only their id, code and length are
        // logged.
        if (result instanceof CmdResponse) {
            CmdResponse rsp = (CmdResponse) result;
            Logger.d(TAG, "nello answer " + rsp.cmdId + ", code " + rsp.code + ", " + rsp.dataLength + " bytes");
        } else if (result instanceof JsonResponse && ((JsonResponse) result).json != null && result.code == 0) {
            applyAllWinReply(api, result.device, (JsonResponse) result);
        }
    }

    /**
     * An AllWinner reply is {"result": status, "info": ...}: a status other than 0 is the result
     * code (the camera refused). The info of the queries sets the device: base info (version,
     * model, brand), record state and camera count ("value"), card ("status", "total"/"free" in
     * KB), and the settings, keyed by the command number of their table entry: their choices
     * (Config_All_Capability: the labels, the option values being the positions) and their values.
     */
    private void applyAllWinReply(AbsApi api, Device device, JsonResponse result) {
        // A missing "result" counts as success (0).
        int status = result.json.optInt("result", 0);
        if (status != 0) {
            // Copying the camera's status into code makes the refusal show as a failed result, and
            // info is then not read at all.
            result.code = status;
            return;
        }
        JSONObject info = result.json.optJSONObject("info");
        // A reply without an info object, or without a device, changes nothing.
        if (info == null || device == null) {
            return;
        }
        switch (api) {
            case Basic_Device_GetBaseinfo:
                // optString gives "" for a missing key, so absent fields keep the old version and
                // model. brand is written only together with a non-empty model, and then it can
                // become "".
                if (!info.optString("version").isEmpty()) {
                    device.setVersion(info.optString("version"));
                }
                if (!info.optString("model").isEmpty()) {
                    device.model = info.optString("model");
                    device.brand = info.optString("brand");
                }
                break;
            case Media_Video_GetRecordStatus:
                // Camera reports are ignored while the app itself changes the recording. Otherwise
                // a value of 1 means started, and anything else, including a missing value (read
                // as 0), means stopped.
                if (!device.recordInfo.isOperating) {
                    if (info.optInt("value") == 1) {
                        device.recordInfo.started();
                    } else {
                        device.recordInfo.stoped();
                    }
                }
                break;
            case Media_Play_GetCameraNum: {
                // A missing value counts as one camera. The options are the positions; for
                // example, a count of 3 gives {"0", "1", "2"}, and a count of 0 gives an empty
                // array.
                int count = info.optInt("value", 1);
                device.camCount = count;
                device.params.camNumOptions = new String[count];
                for (int i = 0; i < count; i++) {
                    device.params.camNumOptions[i] = String.valueOf(i);
                }
                break;
            }
            case DEV_SDCARD_STATUS_QUERY:
                // A missing status reads as 0, the only state for which the sizes are read.
                device.status.sdcardState = info.optInt("status");
                if (device.status.sdcardState == 0) {
                    // Sizes arrive in KB and are stored multiplied by 1024. For example, total
                    // 31250000 and free 1000000 give capacity 32000000000, free 1024000000 and
                    // used 30976000000.
                    device.sdCapacity = info.optLong("total") * 1024;
                    device.params.sdFree = info.optLong("free") * 1024;
                    device.params.sdUsed = device.sdCapacity - device.params.sdFree;
                }
                break;
            case Config_All_Capability:
            case Config_All_Items_Value:
                // Settings are matched through the command table, so a device without one takes no
                // settings.
                if (device.cmdMap == null) {
                    break;
                }
                for (java.util.Map.Entry<String, CommandEntry> e : device.cmdMap.getSections().entrySet()) {
                    String cmd = e.getValue().cmd;
                    DeviceParamFields fields;
                    try {
                        // An entry is used only when its cmd is a key of the info object and its
                        // name is an AbsApi constant with a field mapping. valueOf throws for
                        // other names, and those entries are skipped.
                        fields = cmd == null || !info.has(cmd) ? null : DeviceParamFields.of(AbsApi.valueOf(e.getKey()));
                    } catch (IllegalArgumentException ex) {
                        fields = null;
                    }
                    if (fields == null) {
                        continue;
                    }
                    if (api == AbsApi.Config_All_Capability) {
                        // A key whose value is not an array, such as a single number, gives no
                        // choices and is skipped.
                        JSONArray items = info.optJSONArray(cmd);
                        if (items == null) {
                            continue;
                        }
                        String[] options = new String[items.length()];
                        String[] labels = new String[items.length()];
                        for (int i = 0; i < options.length; i++) {
                            // The option values are the positions and the labels are the camera's
                            // strings. For example, ["Low", "High"] gives options {"0", "1"} and
                            // labels {"Low", "High"}, so a later value of 1 selects High.
                            options[i] = String.valueOf(i);
                            labels[i] = items.optString(i);
                        }
                        fields.setOptions(device.params, options);
                        fields.setLabels(device.params, labels);
                    } else {
                        String value = info.optString(cmd);
                        // The capability reply must be applied before the value reply so that
                        // options exist. Then the reported text becomes its position via indexOf.
                        // Without options, the value is read as a number, giving -1 when it is
                        // missing or cannot be read as one.
                        String[] options = fields.getOptions(device.params);
                        fields.setValue(device.params, options != null
                                ? DeviceParamInfo.indexOf(options, value) : info.optInt(cmd, -1));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onSend(Device device, Object cmd, Object param) {
        // Events that arrive without a device are dropped.
        if (device == null) {
            return;
        }
        if (cmd instanceof AllWinMailMsg) {
            // An AllWinMailMsg command is a camera event that changes state. A CmdResponse param
            // is a socket push and is only logged.
            onAllWinEvent(device, (AllWinMailMsg) cmd);
        } else if (param instanceof CmdResponse) {
            CmdResponse push = (CmdResponse) param;
            Logger.d(TAG, "nello push " + push.cmdId + ", " + push.dataLength + " bytes");
        }
    }

    private void onAllWinEvent(Device device, AllWinMailMsg msg) {
        // There is no default branch, so any other message changes nothing.
        switch (msg) {
            case REC_STARTED:
                // While the app is itself changing the recording, the camera's change is ignored
                // and no preview restart is posted either.
                if (!device.recordInfo.isOperating) {
                    device.recordInfo.started();
                    EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_NEED_RESTART_PREVIEW_BY_REC_CHANGED, true));
                }
                break;
            case REC_STOPPED:
                if (!device.recordInfo.isOperating) {
                    device.recordInfo.stoped();
                    EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_NEED_RESTART_PREVIEW_BY_REC_CHANGED, true));
                }
                break;
            case MIC_ON:
                // The microphone value is set before posting, so the device already holds the new
                // state when the event goes out, and the event's boolean carries it as well.
                device.params.voiceMicrophone = 1;
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.MIC_STATUS_CHANGED, true));
                break;
            case MIC_OFF:
                device.params.voiceMicrophone = 0;
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.MIC_STATUS_CHANGED, false));
                break;
            case POWER_OFF:
                // Power and card events change no device state; they only post the device on the
                // bus.
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_POWEROFF_MSG, device));
                break;
            case CARD_FULL:
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.NVT_SD_CARD_FULL, device));
                break;
            case CARD_ERROR:
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.NVT_SD_CARD_ERR, device));
                break;
            case CARD_SLOW:
                EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.NVT_SD_CARD_SLOW, device));
                break;
        }
    }
}
