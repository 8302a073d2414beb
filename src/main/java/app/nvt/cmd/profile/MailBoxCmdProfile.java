/*
 * Sets up a mailbox-mode camera. Commands for mailbox messages, wide dynamic, anti-flicker, voice
 * tone, event file count and event file list go into sectionMap. Hard-coded option codes and
 * display labels are written into dev.params. Option and label arrays are parallel, so the option
 * at index i is shown with the label at index i. This load replaces the base load and only blanks
 * Basic_Auth_Logon, so the base load's empty entries are not added here.
 */
package app.nvt.cmd.profile;

import app.dashcam.client.core.modules.device.cam.detect.entry.CommandEntry;

import com.dalterex.app.core.custom.api.AbsApi;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceParamInfo;

import java.util.ArrayList;
import java.util.List;

public class MailBoxCmdProfile extends BaseCmdProfile {
    @Override
    public void addCommands(Device dev) {
        super.addCommands(dev);
        sectionMap.put(AbsApi.Basic_Msg_MailBox.name(), new CommandEntry("/?custom=1&cmd=3019", "3019"));
        // Writes to the shared AbsApi.Basic_Msg_MailBox constant, not to this device's map. Code
        // that later reads that constant's cmd, such as resolveCmdForApi, sees 3019 whichever
        // device is in use.
        AbsApi.Basic_Msg_MailBox.cmd = "3019";
        sectionMap.put(AbsApi.Config_Video_WideDynamic.name(),new CommandEntry("/?custom=1&cmd=2004&par=", "2004"));
        //反频闪获取能力
        sectionMap.put(AbsApi.Config_ANTI_FLICKER.name(),new CommandEntry("/?custom=1&cmd=3515&par=", "3515"));//反频闪
        //获取可提示能力
        sectionMap.put(AbsApi.Config_Voice_Tone.name(),new CommandEntry("/?custom=1&cmd=3512&par=", "3512"));//可提示能力

        // dev.params must be non-null, since the lists built below are assigned to it.
        DeviceParamInfo devParam = dev.params;

        // The four resolutions get indexes 1 to 4 in the order 1080P, 720P, WVGA, VGA. Their names
        // double as the labels array.
        List<DeviceParamInfo.RecordResolutionInfo> graphicQCInfos = new ArrayList<>();
        List<String> vqcNames = new ArrayList<>();//视频QC Labels
        DeviceParamInfo.RecordResolutionInfo mailBoxRecordInfo_1 = new DeviceParamInfo.RecordResolutionInfo();
        mailBoxRecordInfo_1.index = 1;
        mailBoxRecordInfo_1.name = "1080P";
        graphicQCInfos.add(mailBoxRecordInfo_1);
        vqcNames.add(mailBoxRecordInfo_1.name);

        DeviceParamInfo.RecordResolutionInfo mailBoxRecordInfo_2 = new DeviceParamInfo.RecordResolutionInfo();
        mailBoxRecordInfo_2.index = 2;
        mailBoxRecordInfo_2.name = "720P";
        graphicQCInfos.add(mailBoxRecordInfo_2);
        vqcNames.add(mailBoxRecordInfo_2.name);

        DeviceParamInfo.RecordResolutionInfo mailBoxRecordInfo_3 = new DeviceParamInfo.RecordResolutionInfo();
        mailBoxRecordInfo_3.index = 3;
        mailBoxRecordInfo_3.name = "WVGA";
        graphicQCInfos.add(mailBoxRecordInfo_3);
        vqcNames.add(mailBoxRecordInfo_3.name);

        DeviceParamInfo.RecordResolutionInfo mailBoxRecordInfo_4 = new DeviceParamInfo.RecordResolutionInfo();
        mailBoxRecordInfo_4.index = 4;
        mailBoxRecordInfo_4.name = "VGA";
        graphicQCInfos.add(mailBoxRecordInfo_4);
        vqcNames.add(mailBoxRecordInfo_4.name);

        devParam.videoGraphicQCOptions = graphicQCInfos;
        devParam.videoGraphicQCLabels = vqcNames.toArray(new String[vqcNames.size()]);

        // Codes pair with labels by position, so "2" is shown as "5MIN".
        devParam.recordFileDurationOptions = new String[]{"1", "2", "3"};
        devParam.recordFileDurationLabels = new String[]{"3MIN", "5MIN", "10MIN"};

        devParam.timelapseRecDurationOption = new String[]{"1", "2", "3", "4", "5"};
        devParam.timelapseRecDurationLabels = new String[]{"1SEC", "5SEC", "10SEC", "30SEC", "60SEC"};

        devParam.captureResolutionOptions = new String[]{"1", "2", "3", "4", "5"};
        devParam.captureResolutionLabels = new String[]{"8M (3264x2448)", "5M (2592x1944)", "3M (2048x1536)", "1M (1280x960)", "VGA (640x480)"};

        devParam.antiFlickerOptions = new String[]{"0", "1"};
        devParam.antiFlickerLabels = new String[]{"50HZ", "60HZ"};

        sectionMap.put(AbsApi.Album_Event_FileCount.name(), new CommandEntry("/?custom=1&cmd=3513&par=", "3513"));//获取文件数量
        // Contains two %s placeholders around a fixed par=0, to be filled in before the request is
        // sent.
        sectionMap.put(AbsApi.Album_Event_FileList.name(), new CommandEntry("/?custom=1&cmd=3514&par=%s&par=0&par=%s", "3514"));//信箱模式

        // Runs load again after all the puts, so Basic_Auth_Logon ends up empty even though
        // super.addCommands already blanked it.
        load();
    }

    @Override
    public void load() {
        sectionMap.put(AbsApi.Basic_Auth_Logon.name(),new CommandEntry(""));
    }
}
