/*
 * Adds no commands of its own. Its load sets empty entries for parking duration, parking mode,
 * wide dynamic, ADAS, parking frame rate and battery on top of the base fixed commands. The second
 * load call in addCommands rewrites the same keys.
 */
package app.nvt.cmd.profile;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public class ParkingCmdProfile extends BaseCmdProfile {

    @Override
    public void addCommands(Device dev) {
        super.addCommands(dev);
        load();
    }

    @Override
    public void load() {
        sectionMap.put(AbsApi.Config_Parking_DurationLimit.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Parking_Mode.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Video_WideDynamic.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_ALARM_ADAS.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Parking_RecFrame.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.DEV_GET_BATTERY_VALUE.name(),new CommandEntry(""));
    }
}
