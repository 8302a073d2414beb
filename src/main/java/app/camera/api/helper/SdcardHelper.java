/*
 * Maps the card's status word to a state code. Capacity figures are converted from KB to bytes and
 * stored. A change event is posted only when the new state differs from the one stored on the
 * device.
 */
package app.camera.api.helper;

import org.greenrobot.eventbus.EventBus;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

/**
 * Reads a Hisilicon camera's card state (getsdstatus.cgi "sdstatus"; free and total space in KB)
 * into the device: mounted 0, no card 2, unusable 3. A change of state is posted (589832, card
 * usable or not).
 */
public class SdcardHelper {

    public void handleSdcardStatus(Device device, Map<String, String> values) {
        String status = values.get("sdstatus");
        if (status == null) {
            return;
        }
        int state;
        // Matching ignores case. Any word not listed, including an empty one, counts as unusable
        // (3).
        switch (status.toLowerCase()) {
            case "mount":
            case "mounted":
            case "normal":
                state = 0;
                break;
            case "umount":
            case "unmount":
            case "out":
            case "none":
                state = 2;
                break;
            default:
                state = 3;
                break;
        }
        long freeKb = parseLong(values.get("sdfreespace"));
        long totalKb = parseLong(values.get("sdtotalspace"));
        // Space figures are written only when a positive total arrived. For example, a total of
        // 1000 KB with 400 KB free gives a capacity of 1024000, free 409600 and used 614400 bytes.
        if (totalKb > 0) {
            device.sdCapacity = totalKb * 1024L;
            device.params.sdFree = freeKb * 1024L;
            device.params.sdUsed = (totalKb - freeKb) * 1024L;
        }
        // Posting only on a change keeps repeated status replies from re-notifying listeners. The
        // event's flag is true only for state 0.
        if (state != device.status.sdcardState) {
            device.status.sdcardState = state;
            EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.SD_CARD_STATUS_CHANGED, state == 0));
        }
    }

    /**
     * Returns -1 for null or non-numeric text; spaces around the number are trimmed.
     */
    private static long parseLong(String value) {
        try {
            return value == null ? -1 : Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
