/*
 * Uses the base fixed commands and base load unchanged, then adds motion detection command 2006
 * after them so load cannot overwrite it.
 */
package app.nvt.cmd.profile;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;

public class MotionCmdProfile extends BaseCmdProfile {

    @Override
    public void addCommands(Device dev) {
        super.addCommands(dev);
        sectionMap.put(AbsApi.Config_Video_MotionCheck.name(),new CommandEntry("/?custom=1&cmd=2006&par=", "2006"));//移动侦测：开启，关闭
    }
}
