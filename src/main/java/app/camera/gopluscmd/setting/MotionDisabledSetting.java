/*
 * A setting that ignores the device menu and marks motion detection as -1 on load. It does nothing
 * on status changes and passes applying and creating settings to SettingBase.
 */
package app.camera.gopluscmd.setting;

import lib.net.api.ApiResult;

import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import generalplus.com.GPCamLib.GPXMLParse;

import java.util.ArrayList;

/**
 * 运动检测设置项,加载时将运动检测值置为-1
 */
public class MotionDisabledSetting extends SettingBase {

    public MotionDisabledSetting(Device camera) {
        super(camera);
    }

    @Override
    public void loadMenu(Device camera) {
        // This is set unconditionally, so any earlier value is overwritten each time the menu
        // loads.
        camera.params.motionCheck = -1;
    }

    @Override
    public void onStatusChanged(Device camera) {

    }

    @Override
    public void applySettings(ArrayList<GPXMLParse.GPXMLSetting> aryListGPXMLSettings, Device camera, DeviceParamInfo vconfig) {
        super.applySettings(aryListGPXMLSettings, camera, vconfig);
    }

    @Override
    public ApiResult createSettings(Device camera) {
        return super.createSettings(camera);
    }
}
