/*
 * Spreads one all-parameters reply over the individual config settings. For each config-module
 * AbsApi, it finds the parameter type named in the api's default command and feeds that type's
 * value through the config module's CommandHandler as a single reply. When an options list is
 * present, it is written to the setting's options and labels first, so the handler can map the
 * value onto them. Settings whose command does not match the pattern, or whose type is absent from
 * the reply, are left untouched.
 */
package app.camera.api.helper;

import app.camera.remote.CommandHandler;
import app.camera.remote.CommandRouter;
import lib.base.util.Logger;
import lib.net.api.JsonResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.DeviceParamFields;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Applies a Hisilicon camera's whole record configuration (getcommparam.cgi ... -type=all, one
 * value per parameter type, and the values it takes as "T_OPTIONS", comma separated) to the
 * device. Each setting's type comes from its hisnet command (AbsApi.defaultCmd
 * "setcommparam.cgi?-workmode=NORM_REC&amp;-type=T&amp;-value="); its values become the setting's
 * options and labels, then its value is read as the config handler reads a single reply.
 */
public class ConfigHelper {
    public static final String TAG = "HisiConfigHelper";
    /**
     * Group 1 captures the type: "-type=X&-value=" gives X, which is also the reply key for the
     * value and, with "_OPTIONS", for its options.
     */
    private static final Pattern NORM_REC_TYPE = Pattern.compile("setcommparam\\.cgi\\?-workmode=NORM_REC&-type=(\\w+)&-value=");

    public void handleConfig(Device device, Map<String, String> values) {
        CommandHandler handler = CommandRouter.getInstance().getHandler(CommandRouter.CONFIG_MODULE, device.devApiType);
        // Without a config handler for this device's api type, nothing is applied.
        if (handler == null) {
            return;
        }
        for (AbsApi api : AbsApi.values()) {
            if (api.module != CommandRouter.CONFIG_MODULE || api.defaultCmd == null) {
                continue;
            }
            Matcher m = NORM_REC_TYPE.matcher(api.defaultCmd);
            if (!m.find()) {
                continue;
            }
            String value = values.get(m.group(1));
            if (value == null) {
                continue;
            }
            String options = values.get(m.group(1) + "_OPTIONS");
            DeviceParamFields fields = DeviceParamFields.of(api);
            if (options != null && fields != null) {
                // The same array serves as both options and labels, so the labels show the
                // camera's raw values.
                String[] taken = options.split(",");
                fields.setOptions(device.params, taken);
                fields.setLabels(device.params, taken);
            }
            JsonResponse one = new JsonResponse(0);
            one.device = device;
            one.values = new HashMap<>();
            one.values.put("value", value);
            try {
                // A failure on one setting is logged and the loop goes on with the next.
                handler.handleResponse(api, one);
            } catch (Exception e) {
                Logger.warn(TAG, api.name() + "=" + value + " not applied: " + e.getMessage());
            }
        }
    }
}
