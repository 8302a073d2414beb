/*
 * Static yes/no rules that decide feature availability from three inputs: the global
 * DalterexSDK.appMode, the shared NeoMeCapability.isNeoMe flag, and the fields of a Device
 * (devType, devApiType, sp, brand, model, params, status). The class holds no state of its own, so
 * each answer reflects those globals at the moment of the call. Methods that take a Device read
 * its fields directly, so unless a method tests for null itself the caller must pass a non-null
 * device.
 */
package app.device.capability;

import android.os.Build;

import app.bootstrap.AppBootstrap;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.libs.video.VideoLib;

/**
 * 此处汇集跟{@link Device}特性相关的配置
 */

public class DeviceRules {


    public static boolean isOsdEnabled(Device info) {
        // Both live-OSD flags must equal exactly 1; any other value, such as 0 or -1, turns the
        // overlay off.
        return info.params.displayLiveOSD == 1 && info.params.videoOsd == 1;
    }

    public static boolean isStandardDevice(Device device) {
        // devType 4 qualifies on its own; devType 1 qualifies unless sp matches the one excluded
        // string, compared ignoring case.
        return (device.devType  == 1 && !"Goke".equalsIgnoreCase(device.sp)) || device.devType == 4;
    }


    /**
     * 按appMode返回前缀列表
     */
    public static String[] getFilePrefixes() {
        // A new array is built on every call, and only one app mode gets its own prefix list.
        switch (DalterexSDK.appMode) {
            case papago:
                return new String[]{"F666_", "PAPAGO_", "P100pro_I6-", "S100pro_I6-",
                        "P500pro_", "PPG_S60_", "P600_", "F888_", "GS970_", "S36-4K-",
                        "PAPAGO-N291-", "PAPAGO-N291S-", "S200pro_", "RayP_",
                        "PPG_S60-", "Ray9_", "P200pro-", "MotoOne-", "GS110-",
                        "P5_", "F300_", "PAPAGO-Moto3-", "GS560WiFi-", "PPG_S60P_",
                        "PAPAGO-Moto5-", "P6_"};
            // Every other app mode falls through to this shared list.
            default:
                return new String[]{"DB-1_", "WJC_", "WJC-", "hp_", "NVT_", "SAMEUO_", "FISANG-", "SUNLINK",
                        "CARDV-", "CarDV_", "XB", "D1Plus-", "GS560WiFi-", "MT", "CAR-", "car-", "car_",
                        "Lhd_", "youpuda_", "YPD_", "CAR_", "H6_", "BDDVR_", "HiDvr_",
                        "himc_", "Playing_", "car boy dvr", "P5_", "hp_", "HALO ", "CVR_", "M-", "D100_",
                        "BSJ_", "X9_", "H2930_", "H2980_", "R815_", "SUNLINK", "HimDvr_", "LLHT301_",
                        "DY831_", "D101_", "Peztio_", "NPD_", "hp_", "wifi_camera_ac54_", "MATEGO-",
                        "Numbus-", "Midland ", "GPCVR_", "GPLUSPRO", "PILOT ", "BD_", "fvDvr_",
                        "GS970_", "S36-4K-", "RayP_", "Ray9_", "BSJ_S8PRO_", "Onlook_", };
        }
    }

    public static boolean isSupportedMode() {
        return AppMode.papago == DalterexSDK.appMode ||
                AppMode.gocam == DalterexSDK.appMode ||
                AppMode.peztio == DalterexSDK.appMode ||
                AppMode.navycrest == DalterexSDK.appMode;
    }

    public static boolean usesLegacyPlayback(Device info) {
        // Branches are tested in order, so a device whose brand matches here is decided by its
        // model alone, even if its devType is 2 or the NeoMe flag is set.
        if ("PAPAGO".equalsIgnoreCase(info.brand)) {
            return "F666".equalsIgnoreCase(info.getModel()) || "p200pro".equalsIgnoreCase(info.getModel());

        } else if (info.devType == 2 || NeoMeCapability.isNeoMe) {
            return !"LELIAN".equals(info.sp);

        } else {
            // One sp value always qualifies; devType 1 qualifies for any sp except the excluded
            // one, so a devType 3 device with another sp returns false.
            return "ZHENXIANG".equalsIgnoreCase(info.sp) || (info.devType == 1 && !"Goke".equalsIgnoreCase(info.sp));
        }
    }

    /**
     * 判断电量信息.
     *
     * @param info {@linkplain Device}
     */

    public static boolean hasBatteryPower(Device info) {
        // This mode hides battery information whatever the device reports.
        if (AppMode.looking == DalterexSDK.appMode) {
            return false;
        }
        return info.status.batteryCapactiy > 0;
    }


    public static boolean isOnrealMode() {
        return DalterexSDK.appMode == AppMode.onreal;
    }

    public static boolean isVoiceMicEnabled(Device info) {
        // The microphone value must not be -1, three app modes are excluded, and the NeoMe flag
        // turns it off.
        return info.params.voiceMicrophone != -1
            && DalterexSDK.appMode != AppMode.honourrobot
            && DalterexSDK.appMode != AppMode.hpmizhi && DalterexSDK.appMode != AppMode.mufuvideo
            && !NeoMeCapability.isNeoMe;
    }

    public static boolean canCopyFromSdCard(Device device) {
        // Short-circuit order matters: the storage list is indexed by params.sdcard only after the
        // null and copy checks pass, and the selected entry's type must be the string "0".
        return device != null && device.params.isCanCopy &&
                device.params.storageList != null && device.params.storageList.get(device.params.sdcard).type.equals("0");
    }

    public static boolean canDeleteFiles(Device device) {
        if (device != null) {
            boolean isLibSupport = AppBootstrap.getInstance().cameraRegistry.getDeviceAdapter(device).isRawEnabled();
            // devType 7 还需设备状态允许删除
            return device.devType == 7 ? isLibSupport && device.status.isCanDeleteFile : isLibSupport;
        }
        // With no device there is nothing to check, so deletion is reported as allowed.
        return true;
    }


    public static final boolean isHytOrArk(Device device) {
        return ("HYT".equalsIgnoreCase(device.sp) && device.devType == 6) ||
                ("ARK".equalsIgnoreCase(device.sp) && device.devType == 1);
    }


    public static boolean isRoadray(Device info) {
        return "ROADRAY".equals(info.sp);
    }

    public static boolean isDeviceSupported(Device device) {
        // API types 7 and 8 are rejected before the mode check; a null device skips this test and
        // is judged by app mode alone.
        if(device != null && (device.devApiType  == 8 || device.devApiType == 7)) {
            return false;
        }
        return DalterexSDK.appMode != AppMode.redtiger && DalterexSDK.appMode != AppMode.wolfbox;
    }


    /**
     * 视频下载过程中是否可以转码.
     *
     * @param name 文件名
     * @return true : convertable..
     */
    public static boolean isConvertibleFileName(String name) {
        // The suffix is matched on the lowercased name, so "CLIP.TS" qualifies just like
        // "clip.ts".
        boolean localNeedConvert = name.toLowerCase().endsWith("ts");
        if (!localNeedConvert && name.toLowerCase().endsWith("mov")) {
            // MOV files qualify only while the currently connected device has the listed sp value;
            // with no connected device they do not.
            Device info = DalterexSDK.getModule(CameraService.class).curConnectedDevice;
            localNeedConvert = info != null && "HUAXIN".equalsIgnoreCase(info.sp);
        }
        // Even a qualifying name is convertible only if VideoLib reports it can convert that file
        // during download.
        return localNeedConvert && VideoLib.getInstance().isSupportConvertCodeCWhenDown(name);
    }

    public static boolean isNotLenovo() {
        return DalterexSDK.appMode != AppMode.lenovo;
    }

    public static boolean isSargoG10Series(Device device) {
        // sp and brand must match exactly, while the model is compared ignoring case against three
        // accepted names.
        return "JGHT".equals(device.sp) && "SARGO".equals(device.brand) &&
                ("G10".equalsIgnoreCase(device.getModel())
                        || "G10+".equalsIgnoreCase(device.getModel())
                        || "A11".equalsIgnoreCase(device.getModel()));
    }

    public static boolean isAlwaysEnabled() {
        return true;
    }

    public static boolean isFitcamOrSkycam() {
        return DalterexSDK.appMode == AppMode.fitcamx || DalterexSDK.appMode == AppMode.skycamm;
    }

    public static final boolean isPapagoAndroid21() {
        // Requires both that mode and Android API level 21 or newer.
        return (DalterexSDK.appMode == AppMode.papago && Build.VERSION.SDK_INT >= 21);
    }


    public static boolean isNotZjtyOrHeaboli() {
        return DalterexSDK.appMode != AppMode.zjty && DalterexSDK.appMode != AppMode.heaboli;
    }


    public static boolean isOnrealBuild() {
        return DalterexSDK.appMode == AppMode.onreal;
    }

    /**
     * NVT cameras in mailbox mode (NeoMe, commands 1503 and 3501) work in live modes: the current
     * mode is read from the mailbox and photo/record each have their own list of live modes.
     */
    public static boolean supportsLiveMode(Device device) {
        // Both conditions must hold, so a device with devApiType 1 returns false while the NeoMe
        // flag is unset.
        return device.devApiType == 1 && NeoMeCapability.isNeoMe;
    }

    /**
     * This and the two methods below all delegate to supportsLiveMode, so changing that rule
     * changes all four answers.
     */
    public static boolean supportsMailBox(Device device) {
        return supportsLiveMode(device);
    }

    public static boolean isLiveModeModel(Device device) {
        return supportsLiveMode(device);
    }

    public static boolean supportsLiveModeSwitch(Device device) {
        return supportsLiveMode(device);
    }

    /**
     * The preview's resolution warning is not shown in any mode.
     */
    public static boolean isResolutionWarnNeeded() {
        return false;
    }
}
