/*
 * Lets both mailbox heartbeat replies update the recording state by passing their values to
 * AlarmMediaHandler's shared record-status logic. Every other BASIC reply applies nothing.
 */
package app.camera.api.device.alarm.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

/**
 * MStar (devApiType 2) handler of the BASIC module: the heartbeat's status reply
 * ("Camera.Preview.MJPEG.status.*") carries the recording state.
 */
public class AlarmBasicHandler extends AlarmHandler {

    @Override
    public void apply(AbsApi api, Device device, Map<String, String> values) {
        if (api == AbsApi.Basic_Msg_MailBox || api == AbsApi.Basic_Msg_MailBox_2) {
            AlarmMediaHandler.applyRecordStatus(device, values);
        }
    }
}
