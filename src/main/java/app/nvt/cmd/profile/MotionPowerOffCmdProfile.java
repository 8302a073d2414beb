/*
 * Adds motion detection (2006) and power-off delay (3007) commands to the base fixed commands.
 * This load only sets empty auto-record and wide-dynamic entries, so the base load's empty ADAS
 * entry is not added.
 */
package app.nvt.cmd.profile;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

/**
 * 移动侦测+关机延时
 */
public class MotionPowerOffCmdProfile extends BaseCmdProfile {

    @Override
    public void addCommands(Device dev) {
        super.addCommands(dev);
        // Repeats the load already run by super.addCommands. The two commands below come after it,
        // so they are never overwritten.
        load();
        sectionMap.put(AbsApi.Config_Video_MotionCheck.name(),new CommandEntry("/?custom=1&cmd=2006&par=", "2006"));//移动侦测：开启，关闭
        sectionMap.put(AbsApi.Config_PowerOff_Delay.name(),new CommandEntry("/?custom=1&cmd=3007&par=", "3007"));//关机延时设置
    }

    @Override
    public void load() {
        sectionMap.put(AbsApi.Config_Video_AutoRecord.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Video_WideDynamic.name(),new CommandEntry(""));
    }
}
