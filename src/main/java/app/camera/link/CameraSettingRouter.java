/*
 * Builds a device's settings data from the camera. loadingSettingCapability runs the base class
 * step, queries the capability lists, pins the live-mode option lists and then turns raw option
 * arrays into localized labels through updateLabels. loadingSettingItems queries the current
 * setting values. Every request goes through RemoteCommander, and each of the two bulk queries is
 * retried once when its first reply is not a success.
 */
package app.camera.link;

import android.content.Context;

import app.camera.remote.RemoteCommander;
import app.device.capability.DeviceRules;
import lib.net.api.ApiResult;

import com.dalterex.app.core.R;
import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.AbsDeviceSettingRouter;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

public class CameraSettingRouter extends AbsDeviceSettingRouter {

    public CameraSettingRouter(Context context) {
        super(context);
    }

    /**
     * 处理 Live 模式拍照/录像选项。
     */
    public static void applyLiveModeOptions(Device device) {
        // Only live-mode models get the fixed lists; for other models any existing lists stay as
        // they are. device.params must be non-null here.
        if (DeviceRules.isLiveModeModel(device)) {
            DeviceParamInfo p = device.params;
            p.liveModeSnapshotOptions = new String[]{"0", "4"};
            p.liveModeRecOptions = new String[]{"1", "3", "5", "6"};
        }
    }

    /**
     * 获取设备固件设置功能
     */
    @Override
    public void loadingSettingCapability(Device device) {
        super.loadingSettingCapability(device);
        DeviceParamInfo params = new DeviceParamInfo();
        if (DeviceRules.isLiveModeModel(device)) {
            // The fixed live-mode lists come along: a mode switch made while this loads still reads them.
            params.liveModeSnapshotOptions = device.params.liveModeSnapshotOptions;
            params.liveModeRecOptions = device.params.liveModeRecOptions;
            // Only live-mode models get a fresh params object and a reset of the shared setting
            // table, so every other field filled earlier is dropped before the queries run; other
            // models keep their current params.
            device.params = params;
            DalterexSDK.settingTable.reset();
        }
        ApiResult result = RemoteCommander.send(device, AbsApi.Config_All_Capability);
        if (!result.isSuccess()) {
            // One retry, and the retry's result is not checked.
            RemoteCommander.send(device, AbsApi.Config_All_Capability);
        }
        RemoteCommander.send(device, AbsApi.Config_Video_RecordResolution_Capability);
        //应用
        applyLiveModeOptions(device);

        updateLabels(device);
    }

    @Override
    public void updateLabels(Device device) {
        DeviceParamInfo params = device.params;
        String[] defaultTfTypes = params.formateTypeLabels;
        // Only label lists of length 3 or 2 are swapped for the localized arrays; any other length
        // keeps the device's own labels.
        if (defaultTfTypes != null) {
            if (defaultTfTypes.length == 3) {
                params.formateTypeLabels = mContext.getResources().getStringArray(R.array.app_format_type3);
            } else if (defaultTfTypes.length == 2) {
                params.formateTypeLabels = mContext.getResources().getStringArray(R.array.app_format_type2);
            }
        }

        params.devWorkModeLabels = params.devWorkModeOptions;
        String[] workModeOptionArray = mContext.getResources().getStringArray(R.array.app_dev_workmode);
        String[] workModes = params.devWorkModeLabels;
        // The work-mode labels start as the raw options and become the localized list only when
        // both have the same count, e.g. four options and four resource strings; on a count
        // mismatch the raw option strings are shown.
        if (workModes != null && (workModeOptionArray.length == workModes.length)) {
            params.devWorkModeLabels = workModeOptionArray;
        }
    }

    /**
     * 拉取所有设置参数
     */
    @Override
    public ApiResult loadingSettingItems(Device device) {
        // the SIM card, GPS signal and parking voltage, for a camera that lists their commands
        RemoteCommander.send(device, AbsApi.DEV_GET_ICCID);
        RemoteCommander.send(device, AbsApi.DEV_GET_IMEI);
        RemoteCommander.send(device, AbsApi.DEV_QUERY_GPS_SIGNAL);
        RemoteCommander.send(device, AbsApi.DEV_GET_VOLTAGE);
        ApiResult result = RemoteCommander.send(device, AbsApi.Config_All_Items_Value);
        if (!result.isSuccess()) {
            // The first reply is returned when it succeeds; otherwise the caller gets the retry's
            // reply, success or not.
            return RemoteCommander.send(device, AbsApi.Config_All_Items_Value);
        }
        return result;
    }
}
