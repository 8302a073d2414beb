/*
 * Wraps a Jieli CmdInfo bean together with a message id. createSetting builds a PUT SettingCmd
 * carrying params, and createRequest builds a GET RequestCmd. Both first try to replace the
 * caller's topic with the one returned for the current capability's topicMap.
 */
package app.cmd.json;

import androidx.collection.ArrayMap;

import app.camera.router.CapabilityFactory;
import app.camera.router.JieliUtils;
import app.camera.router.capability.Capability;
import app.util.StringUtils;

import com.jieli.lib.dv.control.json.bean.CmdInfo;
import com.jieli.lib.dv.control.json.bean.RequestCmd;
import com.jieli.lib.dv.control.json.bean.SettingCmd;

public class JlCmdInfo {
    /**
     * Neither the constructor nor the factories set this, so it stays 0 until a caller assigns it.
     */
    public int msgId;
    public CmdInfo cmdInfo;

    public JlCmdInfo(CmdInfo cmdInfo) {
        new ArrayMap<>();
        this.cmdInfo = cmdInfo;
    }

    public static JlCmdInfo createSetting(String topic, ArrayMap<String, String> params) {
        // With no capability, or when the mapping returns an empty string, the caller's topic is
        // sent unchanged.
        Capability capability = CapabilityFactory.finalCapability;
        if (capability != null) {
            String cmdStr = JieliUtils.getCompatibleTopic(capability.topicMap, topic);
            if (!StringUtils.isEmpty(cmdStr)) {
                topic = cmdStr;
            }
        }
        CmdInfo cmd = new SettingCmd();
        cmd.setTopic(topic);
        cmd.setOperation("PUT");
        // params goes to the command as given, so later edits the caller makes to the same map
        // object may show up in the command.
        cmd.setParams(params);
        return new JlCmdInfo(cmd);
    }

    @Override
    public String toString() {
        return "JlCmdInfo{msgId=" + msgId + ", topic=" + cmdInfo.getTopic() + "}";
    }

    public static JlCmdInfo createRequest(String topic) {
        Capability capability = CapabilityFactory.finalCapability;
        if (capability != null) {
            String cmdStr = JieliUtils.getCompatibleTopic(capability.topicMap, topic);
            if (!StringUtils.isEmpty(cmdStr)) {
                topic = cmdStr;
            }
        }
        CmdInfo cmd = new RequestCmd();
        cmd.setTopic(topic);
        cmd.setOperation("GET");
        return new JlCmdInfo(cmd);
    }
}
