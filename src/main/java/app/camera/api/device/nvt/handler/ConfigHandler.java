/*
 * Reads the XML replies of the setting queries into device.params and into the shared settings
 * table, and builds setting commands as the table command plus a value. Capability replies must
 * come before value replies. readCapability or readResolutions stores each setting's option list,
 * and readValues later turns a reported value into its position in that list, falling back to the
 * number itself. Settings are matched by command number through isCommandOf, which prefers the
 * device table's numbers and skips blanked entries. The recording resolution is kept apart as
 * RecordResolutionInfo objects.
 */
package app.camera.api.device.nvt.handler;

import app.camera.api.handler2.ApiHandler;
import app.camera.link.NvtUtils;
import app.device.cam.SettingItem;
import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;
import lib.net.api.ApiRequest;
import lib.net.api.ApiResult;
import lib.net.api.HttpResponse;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;
import com.dalterex.app.core.modules.camera.service.DeviceParamFields;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * NVT CONFIG commands: a setting's value follows its command ("&par="), and its reply status
 * becomes the result code. Reads the settings into device.params (fields per DeviceParamFields):
 * <ul>
 * <li>Config_All_Capability (3031): {@code <Item><Cmd>N</Cmd><Option><Index>i</Index><Id>label</Id></Option>...</Item>}
 * per setting gives its options (the indexes) and labels;</li>
 * <li>Config_Video_RecordResolution_Capability (3030): {@code <Item><Index/><Name/><Width/><Height/><FrameRate/></Item>}
 * per recording resolution;</li>
 * <li>Config_All_Items_Value (3014): a {@code <Cmd>N</Cmd><Status>value</Status>} pair per setting.</li>
 * </ul>
 * A setting is found by its command number (any of a "#" list), as the device's table names it;
 * a command the table blanks is not read. A row of the settings table (DalterexSDK.settingTable)
 * keyed by the command number takes the options, labels and value as well.
 */
public class ConfigHandler extends ApiHandler {

    @Override
    public String buildRequest(AbsApi api, ApiRequest req) {
        // Any non-null value is appended through toString; for example, 2 after "...par=" gives
        // "...par=2".
        String data = resolveCmdForDevice(api, (Device) req.target);
        if (req.param != null) {
            data += req.param;
        }
        req.data = data;
        // The command goes in req.data; the return value is always "".
        return "";
    }

    @Override
    public void handleResponse(AbsApi api, ApiResult r) {
        if (!(r instanceof HttpResponse) || r.code != 0) {
            return;
        }
        HttpResponse resp = (HttpResponse) r;
        if (resp.document == null) {
            return;
        }
        Device dev = (Device) r.target;
        switch (api) {
            case Config_All_Capability:
                readCapability(dev, resp);
                break;
            case Config_Video_RecordResolution_Capability:
                readResolutions(dev, resp);
                break;
            case Config_All_Items_Value:
                readValues(dev, resp);
                break;
            default:
                // Every command other than the three queries is treated as a setting, so its reply
                // status becomes the code.
                r.code = NvtUtils.getStatusInt(resp);
                break;
        }
    }

    @Override
    public void handleEvent(Device dev, Object event, Object data) {
    }

    public void readCapability(Device dev, HttpResponse resp) {
        DeviceParamInfo params = dev.params;
        // getElementsByTagName searches the whole tree, so Item elements at any depth count.
        NodeList items = resp.document.getElementsByTagName("Item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            String cmd = childText(item, "Cmd");
            // Option elements are likewise found at any depth inside the item.
            NodeList optionNodes = item.getElementsByTagName("Option");
            String[] options = new String[optionNodes.getLength()];
            String[] labels = new String[optionNodes.getLength()];
            for (int j = 0; j < optionNodes.getLength(); j++) {
                Element option = (Element) optionNodes.item(j);
                // A missing Index or Id child reads as "".
                options[j] = childText(option, "Index");
                labels[j] = childText(option, "Id");
            }
            // The same arrays go to the table row here and to the field setters below.
            SettingItem row = tableRow(cmd);
            if (row != null) {
                row.valueOptions = options;
                row.onOffLabels = labels;
                // a row without a type of its own is a chooser, or a switch for OFF/ON labels
                if (row.itemType == -1) {
                    row.itemType = SettingItem.TYPE_TEXT;
                }
            }
            // The resolution setting gets RecordResolutionInfo entries instead of field options
            // and skips the field lookup. For example, options {"0", "3"} with labels {"1080P",
            // "720P"} give indexes 0 and 3. A non-numeric index falls back to its position j.
            if (isCommandOf(dev, AbsApi.Config_Video_RecordResolution, cmd)) {
                List<DeviceParamInfo.RecordResolutionInfo> resolutions = new ArrayList<>();
                for (int j = 0; j < options.length; j++) {
                    DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
                    info.index = parseInt(options[j], j);
                    info.name = labels[j];
                    resolutions.add(info);
                }
                params.videoGraphicQCOptions = resolutions;
                params.videoGraphicQCLabels = labels;
                continue;
            }
            // An item whose number no setting claims is kept only in a table row, if there is one.
            DeviceParamFields fields = fieldsOf(dev, cmd);
            if (fields != null) {
                fields.setOptions(params, options);
                fields.setLabels(params, labels);
            }
        }
    }

    public void readResolutions(Device dev, HttpResponse resp) {
        NodeList items = resp.document.getElementsByTagName("Item");
        // An empty reply keeps the previous resolution list rather than clearing it.
        if (items.getLength() == 0) {
            return;
        }
        List<DeviceParamInfo.RecordResolutionInfo> resolutions = new ArrayList<>();
        String[] labels = new String[items.getLength()];
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            DeviceParamInfo.RecordResolutionInfo info = new DeviceParamInfo.RecordResolutionInfo();
            // A missing or non-numeric Index falls back to the item's position, and a missing
            // width or height gives 0.
            info.index = parseInt(childText(item, "Index"), i);
            info.name = childText(item, "Name");
            info.width = parseInt(childText(item, "Width"), 0);
            info.height = parseInt(childText(item, "Height"), 0);
            info.frameRate = childText(item, "FrameRate");
            // fps and frameRate hold the same text.
            info.fps = info.frameRate;
            resolutions.add(info);
            labels[i] = info.name;
        }
        dev.params.videoGraphicQCOptions = resolutions;
        dev.params.videoGraphicQCLabels = labels;
    }

    public void readValues(Device dev, HttpResponse resp) {
        DeviceParamInfo params = dev.params;
        String cmd = null;
        // Only the root's direct children are scanned, in order, because values come as sibling
        // Cmd and Status pairs.
        NodeList nodes = resp.document.getDocumentElement().getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            if (NvtUtils.DOMTAG_CMD.equals(node.getNodeName())) {
                // A Cmd is held until the next Status. A second Cmd before that replaces it, and a
                // Status with no pending Cmd is skipped.
                cmd = node.getTextContent().trim();
            } else if (NvtUtils.DOMTAG_STATUS.equals(node.getNodeName()) && cmd != null) {
                applyValue(dev, params, cmd, node.getTextContent().trim());
                // Clearing cmd keeps one Cmd from claiming two Status elements.
                cmd = null;
            }
        }
    }

    private void applyValue(Device dev, DeviceParamInfo params, String cmd, String value) {
        SettingItem row = tableRow(cmd);
        if (row != null) {
            // The table row takes the value's position among the options it got from the
            // capability reply.
            row.selectedIndex = DeviceParamInfo.indexOf(row.valueOptions, value);
        }
        if (isCommandOf(dev, AbsApi.Config_Video_RecordResolution, cmd)) {
            // The value is the resolution's Index, not its position; for example, "3" selects the
            // entry whose index is 3. A non-numeric value (-1) or an unknown index leaves
            // videoGraphicQC unchanged.
            int index = parseInt(value, -1);
            if (params.videoGraphicQCOptions != null) {
                for (DeviceParamInfo.RecordResolutionInfo info : params.videoGraphicQCOptions) {
                    if (info.index == index) {
                        params.videoGraphicQC = info;
                    }
                }
            }
            return;
        }
        DeviceParamFields fields = fieldsOf(dev, cmd);
        if (fields == null) {
            return;
        }
        // A value is stored as its index in the options when the camera gave options.
        String[] options = fields.getOptions(params);
        // For example, options {"0", "1", "2"} with value "2" give 2. When indexOf finds no match,
        // the value itself is parsed, so "5" stores 5.
        int index = DeviceParamInfo.indexOf(options, value);
        if (index < 0) {
            index = parseInt(value, Integer.MIN_VALUE);
        }
        // MIN_VALUE marks a value that is neither an option nor a number, and such a value leaves
        // the setting untouched.
        if (index != Integer.MIN_VALUE) {
            fields.setValue(params, index);
        }
    }

    /** The settings table's row keyed by the command number, or null. */
    private static SettingItem tableRow(String cmd) {
        // settingTable is static and shared by all devices. Null means no table is loaded, and a
        // number the table lacks also gives null.
        return DalterexSDK.settingTable == null ? null : DalterexSDK.settingTable.items.get(cmd);
    }

    /** The setting whose command (for this device) is cmd; null for none or a blanked one. */
    private DeviceParamFields fieldsOf(Device dev, String cmd) {
        // The first setting that claims the number wins, so settings that share a number resolve
        // in DeviceParamFields.all() order.
        for (DeviceParamFields fields : DeviceParamFields.all()) {
            if (isCommandOf(dev, fields.api, cmd)) {
                return fields;
            }
        }
        return null;
    }

    private boolean isCommandOf(Device dev, AbsApi api, String cmd) {
        // Blank numbers from missing Cmd or Index children never match.
        if (cmd == null || cmd.isEmpty()) {
            return false;
        }
        // Starts from the api's own number list; a device table entry overrides it.
        String cmds = api.nvtCmd;
        if (dev.cmdMap != null) {
            CommandEntry entry = dev.cmdMap.getSections().get(api.name());
            if (entry != null) {
                // A table entry with no command marks the setting as unsupported, so its number is
                // never read even if the api has one.
                if (entry.command == null || entry.command.isEmpty()) {
                    return false;
                }
                cmds = entry.cmd;
            }
        }
        // The list is split on NvtUtils.NVT_CMD_SPLID and matched exactly; for example,
        // "2002#2003" matches "2003" but not "200". A null list matches nothing.
        return cmds != null && Arrays.asList(cmds.split(NvtUtils.NVT_CMD_SPLID)).contains(cmd);
    }

    private static String childText(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        // Takes the first matching descendant's trimmed text, or "" when there is none.
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : "";
    }

    private static int parseInt(String text, int fallback) {
        try {
            // Surrounding spaces are trimmed; for example, " 12 " gives 12, while "abc" or ""
            // gives the fallback.
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
