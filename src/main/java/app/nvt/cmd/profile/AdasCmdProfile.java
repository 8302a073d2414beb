/*
 * Adjusts the inherited command table for the ADAS line by overwriting two entries of sectionMap
 * with empty commands.
 */
package app.nvt.cmd.profile;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;

import com.dalterex.app.core.custom.api.AbsApi;

/**
 * Command table of the ADAS app line: the base table, except that the ADAS switch (8020) stays
 * available; wide dynamic range and auto record are blanked as in the base.
 */
public class AdasCmdProfile extends BaseCmdProfile {

    @Override
    public void load() {
        // An empty CommandEntry stored under the API name blanks that setting in this profile.
        sectionMap.put(AbsApi.Config_Video_WideDynamic.name(), new CommandEntry(""));
        sectionMap.put(AbsApi.Config_Video_AutoRecord.name(), new CommandEntry(""));
    }
}
