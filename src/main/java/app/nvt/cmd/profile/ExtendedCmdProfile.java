/*
 * Builds a profile in three layers, where each layer may overwrite the one before it. First come
 * the base fixed commands and this load's empty entries, then fixed ADAS, parking duration and
 * parking sensor commands, then overrides chosen by model. For example, model "M9" replaces the
 * 8020 ADAS entry with an empty one and adds ADAS items 8022 and screen brightness 8060. The model
 * switch matches exact, case-sensitive strings, and a null or empty model skips it.
 */
package app.nvt.cmd.profile;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import app.util.StringUtils;
import lib.base.util.Logger;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public class ExtendedCmdProfile extends BaseCmdProfile {

    @Override
    public void addCommands(Device dev) {
        super.addCommands(dev);
        // A repeat of the load already run inside super.addCommands; it rewrites the same keys.
        load();
        sectionMap.put(AbsApi.Config_ALARM_ADAS.name(),new CommandEntry("/?custom=1&cmd=8020&par=", "8020"));//adas开启/关闭,获得adas当前状态
        // The alternatives joined by "#" are narrowed later by NvtUtils.resolveCmdInfo against the
        // supported command set.
        sectionMap.put(AbsApi.Config_Parking_DurationLimit.name(),new CommandEntry("/?custom=1&cmd=6015#9968#3041#3040&par=", "6015#9968#3041#3040"));//停车录影时间
        sectionMap.put(AbsApi.Config_Parking_Sensor.name(),new CommandEntry("/?custom=1&cmd=8005&par=", "8005"));//停车录影退出灵敏度

        String devModel = dev.getModel();
        if (!StringUtils.isEmpty(devModel)) {
            switch (devModel) {
                case "M9":
                case "UQ-M3":
                case "UQ-ID7":
                    Logger.d(this.simpleName, "nvt special cmd for M9");
                    sectionMap.put(AbsApi.Basic_Device_SetTheme.name(),new CommandEntry(""));//修改UI风格
                    sectionMap.put(AbsApi.Config_Device_ScreenLight.name(),new CommandEntry("/?custom=1&cmd=8060&par=", "8060"));//屏幕亮度
                    // Overrides the 8020 ADAS entry set above for these three models.
                    sectionMap.put(AbsApi.Config_ALARM_ADAS.name(),new CommandEntry(""));//adas开启/关闭
                    sectionMap.put(AbsApi.Config_ALARM_ADAS_ITEMS.name(),new CommandEntry("/?custom=1&cmd=8022&par=", "8022"));//adas警报类型
                    break;
                case "M2":
                    Logger.d(this.simpleName, "nvt special cmd for M2");
                    // Only "M2" gets a logon command.
                    sectionMap.put(AbsApi.Basic_Auth_Logon.name(),new CommandEntry("/?custom=1&cmd=3035", "3035"));
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void load() {
        sectionMap.put(AbsApi.DEV_GET_BATTERY_VALUE.name(), new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Video_WideDynamic.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Parking_RecFrame.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Snapshot_ImageSize.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Video_AutoRecord.name(),new CommandEntry(""));
    }
}
