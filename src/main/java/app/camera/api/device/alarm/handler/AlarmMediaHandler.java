/*
 * Turns the record-status and preview-stream replies into device state. applyRecordStatus is
 * static so that the heartbeat handler can reuse it. It moves recordInfo between started and
 * stopped only when the reported state differs from the current one.
 */
package app.camera.api.device.alarm.handler;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

/**
 * MStar (devApiType 2) handler of the MEDIA module: the recording state
 * ("Camera.Preview.MJPEG.status.record", Recording or Standby) updates recordInfo unless the app
 * is itself starting or stopping a recording; the cameras' preview streams
 * ("Camera.Preview.RTSP.av", one per camera, e.g. "4,5": liveRTSP/av4 and av5) become the
 * preview parameters the router builds the live address from.
 */
public class AlarmMediaHandler extends AlarmHandler {
    public static final String KEY_RECORD = "camera.preview.mjpeg.status.record";
    public static final String KEY_PREVIEW = "camera.preview.rtsp.av";

    @Override
    public void apply(AbsApi api, Device device, Map<String, String> values) {
        if (api == AbsApi.Media_Video_GetRecordStatus) {
            applyRecordStatus(device, values);
        } else if (api == AbsApi.Media_Play_GetCameraNum && values.get(KEY_PREVIEW) != null) {
            // The value is split on commas without trimming; for example, "4,5" becomes {"4",
            // "5"}. A missing key leaves the previous preview parameters.
            device.params.camPreviewParams = values.get(KEY_PREVIEW).split(",");
        }
    }

    public static void applyRecordStatus(Device device, Map<String, String> values) {
        String record = values.get(KEY_RECORD);
        // While the app is itself starting or stopping a recording, the camera's report is ignored
        // so that it cannot undo the pending change.
        if (record == null || device.recordInfo.isOperating) {
            return;
        }
        // Any word other than Recording, case ignored, counts as not recording, so Standby or an
        // unknown word stops a started recording.
        boolean recording = "Recording".equalsIgnoreCase(record);
        if (recording && !device.recordInfo.isStarted) {
            device.recordInfo.started();
        } else if (!recording && device.recordInfo.isStarted) {
            device.recordInfo.stoped();
        }
    }
}
