/*
 * Keeps the base fixed commands and replaces the base load with empty entries for battery, wide
 * dynamic, parking sensor, snapshot size and auto record. Config_ALARM_ADAS is not added, because
 * the base load no longer runs.
 */
package app.nvt.cmd.profile;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import app.util.StringUtils;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public class BatteryCmdProfile extends BaseCmdProfile {

    @Override
    public void addCommands(Device dev) {
        super.addCommands(dev);
        // super.addCommands already ran this override, so the second call only rewrites the same
        // keys.
        load();
        String sp = dev.getSp();
        // Neither branch of the switch changes the map; a null or empty sp skips it.
        if(!StringUtils.isEmpty(sp)){
            switch (sp){
                case "HUIYING":
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void load() {
        sectionMap.put(AbsApi.DEV_GET_BATTERY_VALUE.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Video_WideDynamic.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Parking_Sensor.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Snapshot_ImageSize.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Video_AutoRecord.name(),new CommandEntry(""));
    }
}
