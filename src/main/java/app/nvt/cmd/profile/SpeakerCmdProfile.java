/*
 * Adds speaker level 8052 and parking duration 3041 after this load's empty auto-record, ADAS and
 * wide-dynamic entries. Parking duration here is a single number, so NvtUtils.resolveCmdInfo
 * leaves it as it is.
 */
package app.nvt.cmd.profile;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public class SpeakerCmdProfile extends BaseCmdProfile {

    @Override
    public void addCommands(Device dev) {
        super.addCommands(dev);
        load();
        sectionMap.put(AbsApi.Config_Voice_SpeakerLevel.name(),new CommandEntry("/?custom=1&cmd=8052&par=", "8052"));//扬声器音量等级
        sectionMap.put(AbsApi.Config_Parking_DurationLimit.name(),new CommandEntry("/?custom=1&cmd=3041&par=", "3041"));//停车录影时间
    }

    @Override
    public void load() {
        sectionMap.put(AbsApi.Config_Video_AutoRecord.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_ALARM_ADAS.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Video_WideDynamic.name(),new CommandEntry(""));
    }
}
