/*
 * Refreshes a device's settings from the iCatch property client held by ICatchManager. Four
 * switches are copied as raw values, and four choosers are converted from raw values to option
 * positions. Both the property client and the code table must exist; otherwise the load fails with
 * result -1 and nothing changes. The returned result carries the device, so the caller gets the
 * updated params.
 */
package app.camera.device.api;

import android.content.Context;

import app.camera.device.api.status.CameraStatus;
import app.stabilization.DeviceSettingsManager;
import lib.net.api.ApiResult;

import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

/**
 * Settings of an iCatch camera (devApiType 8): the current values are read from the camera's
 * properties (CameraStatus codes). Switches take the value as is; choosers the position of the
 * value among the setting's options. A property the camera cannot read (-1) leaves the setting
 * as it was.
 */
public class SettingRouter extends AbsDeviceSettingRouter {

    public SettingRouter(Context context) {
        super(context);
    }

    @Override
    public ApiResult loadingSettingItems(Device device) {
        ICatchManager manager = ICatchManager.getInstance();
        DeviceSettingsManager properties = manager.propertyClient;
        CameraStatus ids = manager.deviceInfo;
        if (properties == null || ids == null) {
            return new ApiResult(-1);
        }
        DeviceParamInfo params = device.params;
        params.wdrSwitch = read(properties, ids.wdrParamId, params.wdrSwitch);
        params.voiceMicrophone = read(properties, ids.voiceMicParamId, params.voiceMicrophone);
        params.motionCheck = read(properties, ids.motionCheckParamId, params.motionCheck);
        params.startupVoiceSwitch = read(properties, ids.startupVoiceParamId, params.startupVoiceSwitch);
        // The raw read defaults to -1 so that index keeps the old position when the property is
        // unreadable.
        params.speedUnit = index(params.speedUnitOptions, read(properties, ids.speedUnitParamId, -1), params.speedUnit);
        params.captureQuality = index(params.captureQualityOptions, read(properties, ids.captureQualityParamId, -1), params.captureQuality);
        params.timelapseRecFrameRate = index(params.timelapseRecFrameRateOptions,
                read(properties, ids.timelapseFrameRateParamId, -1), params.timelapseRecFrameRate);
        params.timelapseRecDuration = index(params.timelapseRecDurationOption,
                read(properties, ids.timelapseDurationParamId, -1), params.timelapseRecDuration);
        ApiResult result = new ApiResult();
        result.device = device;
        return result;
    }

    private static int read(DeviceSettingsManager properties, int id, int keep) {
        int value = properties.getProperty(id);
        // Any negative property value, not just -1, is treated as unreadable.
        return value < 0 ? keep : value;
    }

    /**
     * Maps a raw value to its option position: if value 20 is the second option, the result is 1.
     * A value not among the options, or a missing options list, keeps the old position.
     */
    private static int index(String[] options, int value, int keep) {
        if (value < 0 || options == null) {
            return keep;
        }
        int i = DeviceParamInfo.indexOf(options, value);
        return i < 0 ? keep : i;
    }
}
