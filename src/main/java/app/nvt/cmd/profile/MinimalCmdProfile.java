/*
 * Keeps the inherited addCommands and the base fixed commands, but its load only sets empty ADAS
 * and auto-record entries.
 */
package app.nvt.cmd.profile;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;

import com.dalterex.app.core.custom.api.AbsApi;

public class MinimalCmdProfile extends BaseCmdProfile {

    @Override
    public void load() {
        sectionMap.put(AbsApi.Config_ALARM_ADAS.name(),new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Video_AutoRecord.name(),new CommandEntry(""));

    }
}
