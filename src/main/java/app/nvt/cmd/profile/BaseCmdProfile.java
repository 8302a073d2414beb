/*
 * Builds the inherited sectionMap, keyed by AbsApi name, with the command entries for one camera
 * family; subclasses override addCommands and load to change it. addCommands must run before load,
 * because it creates a fresh map and load writes into it. The base adds three fixed album copy
 * commands and then calls load, which sets empty entries for features this profile sets to "".
 */
package app.nvt.cmd.profile;

import app.device.cam.ConfigSection;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.HashMap;

public class BaseCmdProfile extends ConfigSection {

    public void addCommands(Device dev) {
        // Each call starts with a new map, so entries from an earlier call are dropped.
        sectionMap = new HashMap<>();
        sectionMap.put(AbsApi.Album_Emmc_copyto_sdcard.name(), new CommandEntry("%s?custom=1&cmd=9949&par=1", "9949"));//拷贝emmc到sd卡命令
        sectionMap.put(AbsApi.Album_Emmc_copyto_sdcard_check_plugin.name(), new CommandEntry("?custom=1&cmd=9947", "9947"));//检查sd卡命令
        sectionMap.put(AbsApi.Album_Emmc_copyto_sdcard_progress.name(), new CommandEntry("?custom=1&cmd=9948", "9948"));//拷贝emmc到sd卡进度
        // Dispatches to the subclass's load when it is overridden, so the base entries here are
        // only the three above.
        load();
    }

    @Override
    public void load() {
        sectionMap.put(AbsApi.Config_Video_WideDynamic.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_ALARM_ADAS.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Video_AutoRecord.name(),new CommandEntry(""));

    }
}
