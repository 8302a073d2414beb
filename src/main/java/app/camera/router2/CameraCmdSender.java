/*
 * Sends camera commands through RemoteCommander and adds follow-up steps to SD card formatting.
 * Formatting stops recording, sends the format command, then polls the card state until it leaves
 * 13 or the wait budget runs out. It then zeroes the used-space figure, refreshes base info and
 * posts a format-success event.
 */
package app.camera.router2;

import app.camera.remote.RemoteCommander;

import app.kit.base.common.util.ThreadUtil;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import org.greenrobot.eventbus.EventBus;

public class CameraCmdSender extends AbsDevApiSender {

    @Override
    public ApiResult setDeviceSdcardFormat(Device device, int formatType) {
        // Recording is switched off before the format command goes out.
        setMediaRecordStatus(device, false);
        ApiResult ret = RemoteCommander.send(device, AbsApi.Manage_Sdcard_Format, formatType);
        if (ret.isSuccess()) {
            ThreadUtil.sleep(2000);
            // Timing example: after the first 2 s pause, the loop runs while maxWait is 65000,
            // 63000 down to 1000. That is at most 33 further queries, or about 66 s more of
            // sleeping.
            int maxWait = 65 * 1000;
            sdcardPresentQuery(device);
            // keep polling while the card still reports the formatting state (13)
            while (maxWait > 0 && device.status.sdcardState == 13) {
                ThreadUtil.sleep(2000);
                maxWait -= 2000;
                sdcardPresentQuery(device);
            }
            // Reached after a timeout as well as after the state changes, so the success event
            // below is posted either way once the command itself succeeded.
            device.params.sdUsed = 0l;
            getDeviceBaseinfo(device);
            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_SDCARD_FORMAT_SUCCESS, device));
        }
        return ret;
    }

    @Override
    public void setDeviceDatetime(Device device) {
        RemoteCommander.send(device, AbsApi.Basic_Device_SetDate);
    }

    @Override
    public ApiResult getMediaRecordStatus(Device device) {
        return RemoteCommander.send(device, AbsApi.Media_Video_GetRecordStatus);
    }
}
