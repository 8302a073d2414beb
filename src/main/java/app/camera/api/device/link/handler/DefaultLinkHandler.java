package app.camera.api.device.link.handler;

import org.greenrobot.eventbus.EventBus;

import app.camera.remote.CommandHandler;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import lib.base.util.Logger;
import lib.data.model.CmdResponse;
import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.custom.impl.soc.allwin.AllWinMailMsg;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Handler of every module of the Nello (devApiType 5) and AllWinner (6) cameras.
 * <p>
 * Commands come from the device's table (AllwinCommandRegistry): the caller's value is appended
 * to an entry ending in "par=" or "str=" (a file as its camera path). AllWinner mail events
 * (AllWinMailMsg, Novatek event ids) update recording, microphone and card state and are posted
 * like the Novatek ones; Nello socket packets (CmdResponse) are logged, their status being the
 * result code.
 */
public class DefaultLinkHandler implements CommandHandler {
    public static final String TAG = "LinkHandler";

    @Override
    public String buildParams(AbsApi api, Device device) {
        if (device == null || device.cmdMap == null) {
            return "";
        }
        CommandEntry entry = device.cmdMap.getSections().get(api.name());
        return entry == null || entry.command == null ? "" : entry.command;
    }

    @Override
    public String buildPath(AbsApi api, ApiRequest request) {
        String command = buildParams(api, (Device) request.device);
        Object value = request.param;
        if (value == null || !(command.endsWith("par=") || command.endsWith("str="))) {
            return command;
        }
        if (value instanceof RemoteFile) {
            value = ((RemoteFile) value).remoteUrl;
        }
        return command + value;
    }

    @Override
    public void handleResponse(AbsApi api, ApiResult result) {
        if (result instanceof CmdResponse) {
            CmdResponse rsp = (CmdResponse) result;
            Logger.d(TAG, "nello answer " + rsp.cmdId + ", code " + rsp.code + ", " + rsp.dataLength + " bytes");
        }
    }

    @Override
    public void onSend(Device device, Object cmd, Object param) {
        if (device == null) {
            return;
        }
        if (cmd instanceof AllWinMailMsg) {
            onAllWinEvent(device, (AllWinMailMsg) cmd);
        } else if (param instanceof CmdResponse) {
            CmdResponse push = (CmdResponse) param;
            Logger.d(TAG, "nello push " + push.cmdId + ", " + push.dataLength + " bytes");
        }
    }

    private void onAllWinEvent(Device device, AllWinMailMsg msg) {
        switch (msg) {
            case REC_STARTED:
                if (!device.recordInfo.isOperating) {
                    device.recordInfo.started();
                    EventBus.getDefault().post(new CameraEBusMsg(589834, true));
                }
                break;
            case REC_STOPPED:
                if (!device.recordInfo.isOperating) {
                    device.recordInfo.stoped();
                    EventBus.getDefault().post(new CameraEBusMsg(589834, true));
                }
                break;
            case MIC_ON:
                device.params.voiceMicrophone = 1;
                EventBus.getDefault().post(new CameraEBusMsg(589830, true));
                break;
            case MIC_OFF:
                device.params.voiceMicrophone = 0;
                EventBus.getDefault().post(new CameraEBusMsg(589830, false));
                break;
            case POWER_OFF:
                EventBus.getDefault().post(new CameraEBusMsg(262145, device));
                break;
            case CARD_FULL:
                EventBus.getDefault().post(new CameraEBusMsg(589827, device));
                break;
            case CARD_ERROR:
                EventBus.getDefault().post(new CameraEBusMsg(589828, device));
                break;
            case CARD_SLOW:
                EventBus.getDefault().post(new CameraEBusMsg(589829, device));
                break;
        }
    }
}
