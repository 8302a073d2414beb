/*
 * Keeps the base fixed commands and the base load's empty entries, then adds an empty exposure
 * entry and a battery command 8005.
 */
package app.nvt.cmd.profile;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import app.camera.link.NvtUtils;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public class ExposureCmdProfile extends BaseCmdProfile {

    @Override
    public void addCommands(Device dev) {
        super.addCommands(dev);
        // Put after super.addCommands so that load cannot overwrite it.
        sectionMap.put(AbsApi.DEV_GET_BATTERY_VALUE.name(),new CommandEntry("/?custom=1&cmd=8005&par=", "8005"));//设备电量
    }

    @Override
    public void load() {
        super.load();
        NvtUtils.putDefaultCmd(sectionMap,AbsApi.Config_Video_Exposure);
    }
}
