package app.camera.api.device.alarm.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

/**
 * MStar (devApiType 2) handler of the MEDIA module: the recording state
 * ("Camera.Preview.MJPEG.status.record", Recording or Standby) updates recordInfo unless the app
 * is itself starting or stopping a recording.
 */
public class AlarmMediaHandler extends AlarmHandler {
    public static final String KEY_RECORD = "camera.preview.mjpeg.status.record";

    @Override
    public void apply(AbsApi api, Device device, Map<String, String> values) {
        if (api == AbsApi.Media_Video_GetRecordStatus) {
            applyRecordStatus(device, values);
        }
    }

    public static void applyRecordStatus(Device device, Map<String, String> values) {
        String record = values.get(KEY_RECORD);
        if (record == null || device.recordInfo.isOperating) {
            return;
        }
        boolean recording = "Recording".equalsIgnoreCase(record);
        if (recording && !device.recordInfo.isStarted) {
            device.recordInfo.started();
        } else if (!recording && device.recordInfo.isStarted) {
            device.recordInfo.stoped();
        }
    }
}
