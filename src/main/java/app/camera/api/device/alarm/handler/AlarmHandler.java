/*
 * Base flow for the table-driven cgi cameras. buildParams finds the command in the device table by
 * the AbsApi constant name. buildPath appends the request's value when the command ends in '='.
 * handleResponse passes a successful reply's key/value map to apply(), which each module subclass
 * overrides. The base apply does nothing, and pushed events are only logged.
 */
package app.camera.api.device.alarm.handler;

import app.camera.remote.CommandHandler;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import lib.base.util.Logger;
import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.JsonResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.album.model.RemoteFile;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.DeviceParamFields;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * MStar (devApiType 2) command handler, the ALARM module's and the base of the other MStar
 * modules' handlers. A command is the device table's entry (CameraApi, after
 * "/cgi-bin/Config.cgi?action="); a value the caller gives is appended when the entry ends in "=".
 * The camera answers "0\nOK\nkey=value" lines, read with lower-case keys (TransportLayer);
 * each module applies the values it knows in apply().
 */
public class AlarmHandler implements CommandHandler {
    /**
     * Log tag shared with the subclasses, which log through it too.
     */
    public static final String TAG = "MStarHandler";

    /** The device's command for api, "" when it has none (then nothing is sent). */
    @Override
    public String buildParams(AbsApi api, Device device) {
        // A missing device or table gives "" rather than null, so callers only have to test for
        // emptiness.
        if (device == null || device.cmdMap == null) {
            return "";
        }
        CommandEntry entry = device.cmdMap.getSections().get(api.name());
        // Entries are keyed by the enum constant's name, so an AbsApi constant with no matching
        // table key has no command.
        return entry == null || entry.command == null ? "" : entry.command;
    }

    @Override
    public String buildPath(AbsApi api, ApiRequest request) {
        String command = buildParams(api, (Device) request.device);
        // A command that does not end in '=' is sent as it stands, and the request param is
        // ignored.
        if (!command.endsWith("=")) {
            return command;
        }
        Object value = request.param;
        if (api == AbsApi.Basic_Device_SetDate) {
            // The camera takes its clock as one value, yyyy$MM$dd$HH$mm$ss.
            value = new SimpleDateFormat("yyyy$MM$dd$HH$mm$ss", Locale.US).format(new Date());
        } else if (value instanceof RemoteFile) {
            // Camera paths go with '$' for '/', e.g. /SD/Normal/F/A.MOV as $SD$Normal$F$A.MOV.
            value = ((RemoteFile) value).remoteUrl.replace('/', '$');
        } else if (DeviceParamFields.of(api) != null && !DeviceParamFields.of(api).hasOptions()) {
            // A switch (1 on, 0 off) goes as the table's words, ON first: 1 gives "ON", 0 "OFF".
            String[] words = ((Device) request.device).cmdMap.getSections().get(api.name()).options;
            // A param of "1" picks words[0]; anything else, including "0" or null, picks words[1].
            // For example, words {ON, OFF} with param "1" give command + "ON".
            value = words == null ? value : words["1".equals(value) ? 0 : 1];
        }
        // A null value leaves the bare command, still ending in '='.
        return value == null ? command : command + value;
    }

    @Override
    public void handleResponse(AbsApi api, ApiResult result) {
        // Only JsonResponse results with code 0 are applied. Failures and other result types leave
        // the device as it is.
        if (!(result instanceof JsonResponse) || result.code != 0) {
            return;
        }
        Map<String, String> values = ((JsonResponse) result).values;
        Device device = result.device;
        if (values == null || device == null) {
            return;
        }
        // Subclass overrides run only after the checks above, so they always receive a non-null
        // device and map.
        apply(api, device, values);
    }

    /** Applies the reply values of api to the device; the ALARM module has none to apply. */
    public void apply(AbsApi api, Device device, Map<String, String> values) {
    }

    /** MStar cameras push nothing to the command handlers (their status comes over UDP). */
    @Override
    public void onSend(Device device, Object cmd, Object param) {
        Logger.d(TAG, "no push handling for " + cmd);
    }
}
