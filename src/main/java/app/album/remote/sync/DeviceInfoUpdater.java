/*
 * Reads device answers and writes the results onto a Device, its params and app-wide camera state.
 * updateSupportedCommands turns an XML command list into capability settings, replaces the shared
 * CameraService.supportCmdSet and narrows feature flags on the device's camera config.
 * applyStatusText passes a response string to DeviceFeatures for capacity-code parsing.
 * parseSdCapacity fills sdFree and sdCapacity from a response through a chain of fallbacks. The
 * class holds no state of its own, so its methods can be called in any order.
 */
package app.album.remote.sync;

import app.bootstrap.AppBootstrap;
import app.camera.config.DeviceCameraConfig;
import app.camera.link.DeviceSettingHelper;
import app.camera.link.NvtUtils;
import app.device.cam.DeviceFeatures;
import app.util.FileUtils;
import lib.net.api.HttpResponse;
import lib.base.util.Logger;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 更新设备支持的命令和SD卡容量等信息
 *
 */
public class DeviceInfoUpdater {

    /**
     * The document's first child node is taken as the list element. The text content of each of
     * its element children is one command; whitespace text nodes between them are skipped by the
     * node-type check.
     */
    public void updateSupportedCommands(Device device, Document doc) {
        NodeList stringNodeLst = doc.getChildNodes();
        // An empty document returns here, so capabilities, the shared command set and the config
        // flags all stay as they were.
        if (stringNodeLst.getLength() <= 0) {
            return;
        }

        Node listNode = stringNodeLst
                .item(0);
        NodeList subChildNodes = listNode
                .getChildNodes();
        int cmdCount = subChildNodes.getLength();

        ArrayList<String> supportedCmds = new ArrayList<>();
        for (int j = 0; j < cmdCount; j++) {
            Node item = subChildNodes.item(j);
            if (item.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            String elementName = item
                    .getTextContent();
            supportedCmds.add(elementName);
        }
        DeviceSettingHelper.applyCapabilities(device, supportedCmds);
        // The static set is cleared before refilling so commands from an earlier list do not
        // remain. Every reader of CameraService.supportCmdSet sees this replaced content.
        CameraService.supportCmdSet.clear();
        CameraService.supportCmdSet.addAll(supportedCmds);
        //用于控制app支持的功能
        DeviceCameraConfig cameraConfig = AppBootstrap.getInstance()
                .cameraRegistry.getDeviceAdapter(device);
        // Each flag is ANDed with the presence of its paired command constant, so it can only be
        // switched off here, never on. For example, if wdrEnabled is true but the list lacks
        // AbsApi.Manage_Wifi_Name.cmd, it becomes false; a flag already false stays false whatever
        // the list holds.
        cameraConfig.wdrEnabled = cameraConfig.wdrEnabled
                && supportedCmds.contains(AbsApi.Manage_Wifi_Name.cmd);
        cameraConfig.gpsEnabled = cameraConfig.gpsEnabled
                && supportedCmds.contains(AbsApi.Manage_Wifi_Password.cmd);
        cameraConfig.audioEnabled = cameraConfig.audioEnabled
                && supportedCmds.contains(AbsApi.Manage_Sdcard_Format.cmd);
        cameraConfig.motionEnabled = cameraConfig.motionEnabled
                && supportedCmds.contains(AbsApi.Manage_Reset_Config.cmd);
        cameraConfig.timelapseEnabled = cameraConfig.timelapseEnabled
                && supportedCmds.contains(AbsApi.Config_Volgate_level.cmd);
    }


    public void applyStatusText(Device device, HttpResponse response) {
        String value = NvtUtils.getStringValue(response);
        DeviceFeatures.parseCapacityCode(device, value);
    }

    /**
     * Tries three sources in turn and stops at the first that yields values: the string value as
     * "a|b", then the value text in the same form, then separate numeric codes and elements. In
     * the pipe forms the smaller number becomes sdFree and the larger sdCapacity, so order on the
     * wire does not matter: "1024|4096" and "4096|1024" both give free 1024 and capacity 4096.
     */
    public void parseSdCapacity(Device device, HttpResponse response) {
        DeviceParamInfo params = device.params;
        String value = NvtUtils.getStringValue(response);
        boolean hasValue = false;
        // The pipe is escaped because split takes a regular expression, and an unescaped | would
        // split between every character. Any count other than two parts skips straight to the next
        // source.
        String[] capacity = value.split("\\|");
        if (capacity.length == 2) {
            try {
                long ts1 = Long.parseLong(capacity[0]);
                long ts2 = Long.parseLong(capacity[1]);
                params.sdFree = Math.min(ts1, ts2);
                device.sdCapacity = Math.max(ts1, ts2);
                hasValue = true;
            } catch (Exception e) {
                // A non-numeric part lands here and is logged. hasValue stays false, so the
                // value-text form is tried next.
                Logger.d("NvtUtils", "sd capacity getElementInt fail :" + e);
            }
        }
        if (!hasValue) {
            value = NvtUtils.getValueText(response);
            capacity = value.split("\\|");
            if (capacity.length == 2) {
                try {
                    long ts1 = Long.parseLong(capacity[0]);
                    long ts2 = Long.parseLong(capacity[1]);
                    params.sdFree = Math.min(ts1, ts2);
                    device.sdCapacity = Math.max(ts1, ts2);
                    hasValue = true;
                } catch (Exception e) {
                    Logger.d("NvtUtils", "sd capacity getElementInt fail :" + e);
                }
            }

        }
        if (!hasValue) {
            // Last resort: sdFree is taken from the second value code without any check. The total
            // is accepted only when above zero and not exactly 999, first from the value code and
            // then from a Total element.
            params.sdFree = NvtUtils.getValue2Code(response);
            long sdCapacity = NvtUtils.getValueCode(response);
            if (sdCapacity > 0
                    && sdCapacity != 999
                    ) {
                device.sdCapacity = sdCapacity;
            } else {
                sdCapacity = NvtUtils.getElementLong(response, "Total");
                if (sdCapacity > 0
                        && sdCapacity != 999) {
                    device.sdCapacity = sdCapacity;
                } else {
                    // When neither total is usable, capacity is estimated from file-list usage
                    // plus free space, rounded by FileUtils.roundCapacity. This estimate can only
                    // raise device.sdCapacity, never lower it.
                    long fileListCapacity = FileUtils.roundCapacity(params.sdUsed
                            + params.sdFree);
                    if (device.sdCapacity < fileListCapacity) {
                        device.sdCapacity = fileListCapacity;
                    }
                }
            }
        }
    }

}
