/*
 * Gathers camera identity and picks the command profile for it. fetchDeviceInfo fills a
 * SocDetectInfo from a CgiClient reply made of '@'-separated parts. createModeSettings builds the
 * profile that matches the app mode, and applyCapabilities reads the command codes the camera
 * reports to switch to the mailbox profile or set copy and storage flags. The static
 * isCheckValidSettingItem flag is shared: createModeSettings sets it to true and applyCapabilities
 * may clear it, so the false value only holds if applyCapabilities runs after createModeSettings.
 */
package app.camera.link;

import app.device.cam.CgiClient;
import app.device.cam.SocDetectInfo;
import app.device.capability.NeoMeCapability;
import app.nvt.cmd.profile.AdasCmdProfile;
import app.nvt.cmd.profile.BaseCmdProfile;
import app.nvt.cmd.profile.BatteryCmdProfile;
import app.nvt.cmd.profile.CloudCmdProfile;
import app.nvt.cmd.profile.CompactCmdProfile;
import app.nvt.cmd.profile.DualCamCmdProfile;
import app.nvt.cmd.profile.ExposureCmdProfile;
import app.nvt.cmd.profile.ExtendedCmdProfile;
import app.nvt.cmd.profile.GpsCmdProfile;
import app.nvt.cmd.profile.MailBoxCmdProfile;
import app.nvt.cmd.profile.MinimalCmdProfile;
import app.nvt.cmd.profile.MotionCmdProfile;
import app.nvt.cmd.profile.MotionPowerOffCmdProfile;
import app.nvt.cmd.profile.ParkingCmdProfile;
import app.nvt.cmd.profile.RearCamCmdProfile;
import app.nvt.cmd.profile.SpeakerCmdProfile;
import app.nvt.cmd.profile.VehicleCmdProfile;
import app.nvt.cmd.profile.WifiCmdProfile;
import lib.net.api.HttpResponse;
import lib.shared.framework.net.parser.impl.socket.SocketMessageParser;
import app.util.StringUtils;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

import java.util.ArrayList;

public class DeviceSettingHelper {

    /**
     * Global flag, set to true on every profile build and cleared only for cameras that report
     * both 1503 and 3501.
     */
    public static boolean isCheckValidSettingItem = true;

    /**
     * 查询设备soc类型与厂商信息
     */
    public static SocDetectInfo fetchDeviceInfo(SocDetectInfo socDetectInfo, SocketMessageParser socketMessageParser) {
        String url = String.format("http://%s/?custom=1&cmd=9090", "192.168.1.254");
        HttpResponse response = (HttpResponse) CgiClient.request(url, socketMessageParser);
        if (response.isSuccess()) {
            String info = NvtUtils.getStringValue(response);
            // A reply without '@' leaves every field as it was.
            if (!StringUtils.isEmpty(info) && info.contains("@")) {
                String[] cc = info.split("@");
                // Only two or three parts are read; one part, or four and more, leave the fields
                // unchanged. Java's split drops trailing empty parts, so "abc@" gives one part. A
                // part equal to NA, in any case, is skipped and the earlier value kept.
                if (cc.length == 2) {
                    if (!"NA".equalsIgnoreCase(cc[0])) {
                        socDetectInfo.serialNumber = cc[0];
                    }
                    if (!"NA".equalsIgnoreCase(cc[1])) {
                        socDetectInfo.sp = cc[1];
                    }
                } else if (cc.length == 3) {
                    if (!"NA".equalsIgnoreCase(cc[0])) {
                        socDetectInfo.serialNumber = cc[0];
                    }
                    if (!"NA".equalsIgnoreCase(cc[1])) {
                        socDetectInfo.sp = cc[1];
                    }
                    if (!"NA".equalsIgnoreCase(cc[2])) {
                        socDetectInfo.brand = cc[2];
                    }
                    // The third part (brand) fills sp only when it is still empty, e.g.
                    // "soc@NA@alt" gives sp "alt".
                    if (!StringUtils.isEmpty(socDetectInfo.brand) && StringUtils.isEmpty(socDetectInfo.sp)) {
                        socDetectInfo.sp = socDetectInfo.brand;
                    }
                }
            }
        }
        // Runs even when the request failed, so an sp set before the call is renamed too.
        if (!StringUtils.isEmpty(socDetectInfo.sp) && socDetectInfo.sp.equalsIgnoreCase("LDQ")) {
            socDetectInfo.sp = "LOOKING";
        }
        return socDetectInfo;
    }

    /**
     * 创建项目定制
     */
    public static BaseCmdProfile createModeSettings(Device device) {
        // Setting this here undoes a false left by an earlier applyCapabilities call.
        DeviceSettingHelper.isCheckValidSettingItem = true;
        BaseCmdProfile dataMapper = null;
        // Each app mode maps to one profile, and some modes share a class: peztio with navycrest,
        // papago with gocam, xbhk with kaedear, finalcamx with kinta. Any mode not listed gets
        // BaseCmdProfile, so dataMapper is never null at addCommands.
        switch (DalterexSDK.appMode) {
            case looking:
                dataMapper = new ExposureCmdProfile();
                break;
            case feichang:
                dataMapper = new ExtendedCmdProfile();
                break;
            case luzhitong:
                dataMapper = new BatteryCmdProfile();
                break;
            case peztio:
            case navycrest:
                dataMapper = new CompactCmdProfile();
                break;
            case fitcamx:
                dataMapper = new ParkingCmdProfile();
                break;
            case finalcamx:
                dataMapper = new MotionCmdProfile();
                break;
            case papago:
            case gocam:
                dataMapper = new GpsCmdProfile();
                break;
            case pacam:
                dataMapper = new AdasCmdProfile();
                break;
            case kroad:
                dataMapper = new SpeakerCmdProfile();
                break;
            case wuling:
                dataMapper = new VehicleCmdProfile();
                break;
            case skycamm:
                dataMapper = new CloudCmdProfile();
                break;
            case pioneer:
                dataMapper = new DualCamCmdProfile();
                break;
            case motocam:
                dataMapper = new MotionPowerOffCmdProfile();
                break;
            case sargo:
                dataMapper = new WifiCmdProfile();
                break;
            case kycam2:
                dataMapper = new MinimalCmdProfile();
                break;
            case xbhk:
            case kaedear:
                dataMapper = new RearCamCmdProfile();
                break;
            case kinta:
                dataMapper = new MotionCmdProfile();
                break;
            default:
                dataMapper = new BaseCmdProfile();
                break;
        }
        // The profile registers its commands for this device and is returned; unlike
        // applyCapabilities, this method does not set the device's cmdMap.
        dataMapper.addCommands(device);
        return dataMapper;
    }

    public static void applyCapabilities(Device device, ArrayList<String> cmds) {
        // cmds holds the command codes the camera reports, as strings. The static
        // NeoMeCapability.isNeoMe is overwritten on every call and is true only when both 1503 and
        // 3501 are present.
        boolean is1503 = cmds.contains("1503");
        boolean is3501 = cmds.contains("3501");

        if (is1503 && is3501) {
            NeoMeCapability.isNeoMe = true;
        } else {
            NeoMeCapability.isNeoMe = false;
        }
        if (NeoMeCapability.isNeoMe) {
            // The NeoMe path sets the app mode's flag, turns off setting-item checks and installs
            // the mailbox profile as the device's command map, leaving isCanCopy and isHasEmmc
            // untouched.
            DalterexSDK.appMode.modeFlag = 1;
            DeviceSettingHelper.isCheckValidSettingItem = false;
            // mailbox
            MailBoxCmdProfile dataMapper = new MailBoxCmdProfile();
            dataMapper.addCommands(device);
            device.cmdMap = dataMapper;
        } else {
            // Copying needs all three of 9950, 9949 and 8018, while eMMC needs only 9950; e.g.
            // cmds [9950, 9949] gives isCanCopy false and isHasEmmc true.
            boolean cpBasic = cmds.contains("9950") && cmds.contains("9949") && cmds.contains("8018");
            device.params.isCanCopy = cpBasic;
            boolean emmc = cmds.contains("9950");
            device.params.isHasEmmc = emmc;
        }
    }
}
