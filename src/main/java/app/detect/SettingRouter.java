/*
 * loadingSettingCapability walks the device's command table and copies each settable entry's
 * options and labels into the device params, then calls updateLabels once. loadingSettingItems
 * sends the query-all command through RemoteCommander and returns its reply. The first fills the
 * choices a setting offers; the reply to the second carries the values currently set.
 */
package app.detect;

import android.content.Context;

import app.camera.remote.RemoteCommander;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import lib.net.api.ApiResult;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.DeviceParamFields;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Settings of an MStar camera (devApiType 2). The settings and their values come from the
 * device's command table (CameraApi: each entry's options and labels); the current values from
 * the camera's menu ("Camera.Menu.*", applied by the CONFIG handler).
 */
public class SettingRouter extends AbsDeviceSettingRouter {

    public SettingRouter(Context context) {
        super(context);
    }

    @Override
    public void loadingSettingCapability(Device device) {
        // With no table yet, the params are left untouched and updateLabels is not called.
        if (device.cmdMap == null) {
            return;
        }
        DeviceParamInfo params = device.params;
        for (Map.Entry<String, CommandEntry> e : device.cmdMap.getSections().entrySet()) {
            CommandEntry entry = e.getValue();
            // Skips entries without a value list (plain queries and actions) and unsupported ones
            // whose command is empty.
            if (entry.options == null || entry.command == null || entry.command.isEmpty()) {
                continue;
            }
            AbsApi api;
            try {
                // A key that is no AbsApi name is skipped instead of failing the whole load.
                api = AbsApi.valueOf(e.getKey());
            } catch (IllegalArgumentException ex) {
                continue;
            }
            // Each resolution option becomes one entry whose index and value are both its
            // position, and whose name is the option text. For example, {"1080P30fps","720P30fps"}
            // gives 0 and 1. Labels are not used here.
            if (api == AbsApi.Config_Video_RecordResolution) {
                List<DeviceParamInfo.RecordResolutionInfo> resolutions = new ArrayList<>();
                for (int i = 0; i < entry.options.length; i++) {
                    DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
                    info.index = i;
                    info.value = i;
                    info.name = entry.options[i];
                    resolutions.add(info);
                }
                params.videoGraphicQCOptions = resolutions;
                continue;
            }
            // Other settings go through DeviceParamFields, and an api without a mapping is
            // ignored. Missing labels fall back to the raw option texts.
            DeviceParamFields fields = DeviceParamFields.of(api);
            if (fields != null) {
                fields.setOptions(params, entry.options);
                fields.setLabels(params, entry.labels != null ? entry.labels : entry.options);
            }
        }
        updateLabels(device);
    }

    @Override
    public ApiResult loadingSettingItems(Device device) {
        return RemoteCommander.send(device, AbsApi.Config_All_Items_Value);
    }
}
