/*
 * Applies two device queries from the reply map. The version query sets the device version when it
 * is present and non-empty. The card query maps the card word to sdcardState. Any other command
 * falls through without effect.
 */
package app.camera.api.device.alarm.handler;

import app.util.StringUtils;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.Map;

/**
 * MStar (devApiType 2) handler of the DEV module: the firmware version ("Camera.Menu.FWversion")
 * and the card state ("Camera.Menu.SD0": a card state word, NONE when no card).
 */
public class AlarmDeviceHandler extends AlarmHandler {
    /**
     * These keys are lower case because reply keys are read lower-cased; the mixed-case menu names
     * would never match.
     */
    public static final String KEY_VERSION = "camera.menu.fwversion";
    public static final String KEY_SD = "camera.menu.sd0";

    @Override
    public void apply(AbsApi api, Device device, Map<String, String> values) {
        switch (api) {
            case DEV_GET_VERSION: {
                String version = values.get(KEY_VERSION);
                if (!StringUtils.isEmpty(version)) {
                    device.setVersion(version);
                }
                break;
            }
            case DEV_SDCARD_STATUS_QUERY: {
                String sd = values.get(KEY_SD);
                if (sd != null) {
                    // Only NONE or NOCARD, in any case, give state 2; every other word gives 0. A
                    // missing key leaves the state untouched.
                    device.status.sdcardState = "NONE".equalsIgnoreCase(sd) || "NOCARD".equalsIgnoreCase(sd) ? 2 : 0;
                }
                break;
            }
            default:
                break;
        }
    }
}
