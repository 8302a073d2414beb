/*
 * Each command goes through GoPlusLink.await, so the caller blocks until the camera answers or the
 * timeout passes. The code is 0 on ACK and -1 on NAK or timeout. Record and microphone commands
 * toggle on the camera, so the sender compares the request with the state already on the Device
 * and sends nothing when they match. The status request is shared by the record, microphone and
 * card queries.
 */
package app.camera.gopluscmd;

import app.device.mode.RecordingState;
import lib.net.api.ApiResult;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;

import generalplus.com.GPCamLib.CamWrapper;

/**
 * Command sender of GoPlus (GeneralPlus, devApiType 7) cameras: GPCamLib commands over {@link GoPlusLink}, each
 * waiting for the camera's answer. The camera reports its state (recording, microphone, stream) in its status,
 * which the message handler applies to the device.
 */
public class GoPlusCmdSender extends AbsDevApiSender {

    /** Asks the camera's status; its record bit is applied at once. */
    @Override
    public ApiResult getMediaRecordStatus(Device device) {
        // The flag is set before the status request goes out, so it is already set when the answer
        // arrives on the link's thread.
        RecordingState.isCheckRecStatus = true;
        // GPCamSendGetStatus returns a command index; await turns it into a result, and an index
        // of -1 fails at once.
        return GoPlusLink.getInstance().await(CamWrapper.getComWrapperInstance().GPCamSendGetStatus());
    }

    /** The record command starts or stops recording, so it goes only when the state differs. */
    @Override
    public ApiResult setMediaRecordStatus(Device device, boolean isStarted) {
        if (device.recordInfo.isStarted == isStarted) {
            // A default ApiResult is returned without contacting the camera. Sending the toggle
            // here would flip the state away from the one requested.
            return new ApiResult();
        }
        return GoPlusLink.getInstance().await(CamWrapper.getComWrapperInstance().GPCamSendRecordCmd());
    }

    /** The camera's answer turns the microphone setting over, so the command goes only when it differs. */
    @Override
    public ApiResult setVoiceMicrophone(Device device, boolean enable) {
        // The value 1 means the microphone is on. For example, voiceMicrophone 1 with enable true
        // sends nothing; voiceMicrophone 0 with enable true sends GPCamSendAudioOnOff(true).
        if ((device.params.voiceMicrophone == 1) == enable) {
            return new ApiResult();
        }
        return GoPlusLink.getInstance().await(CamWrapper.getComWrapperInstance().GPCamSendAudioOnOff(enable));
    }

    @Override
    public ApiResult setVoiceMicrophoneSetting(Device device, boolean enable) {
        // The setting screen and the live switch share one path, including the same-state check.
        return setVoiceMicrophone(device, enable);
    }

    /** The card state comes with the camera's status. */
    @Override
    public ApiResult sdcardPresentQuery(Device device) {
        // This sends the same status request as getMediaRecordStatus, so it also sets
        // RecordingState.isCheckRecStatus.
        return getMediaRecordStatus(device);
    }
}
