/*
 * Answers per-device feature and behaviour questions for the camera app with static checks. Each
 * check combines the global DalterexSDK.appMode with fields of the passed Device, such as devType,
 * devApiType, sp, soc, model, brand and capacity. parseCapacityCode writes device.capacity fields
 * and may set appMode.publicMode, and isCanDownloadAlbum reads both, so it should run before that
 * check. resolveDeviceMac uses findDeviceByBssid to keep generated identifiers unique within a
 * device list. getHostIp and getWifiHostIp derive the gateway address from Android's WifiManager.
 */
package app.device.cam;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import app.bootstrap.AppBootstrap;
import app.detect.MstarCameraDetector;
import app.device.mode.RecordingState;
import app.camera.router.JieliUtils;
import app.camera.router.RecordingSession;
import app.util.StringUtils;
import app.util.FileUtils;
import lib.base.util.Logger;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.fw.llmgr.LlService;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.handler.MacHandler;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Holds no fields, so every answer is recomputed from the SDK's current app mode and configuration
 * on each call.
 */
public class DeviceFeatures {


    /**
     * 去掉名称中 '$' 及 '@' 之后的部分
     */
    public static String normalizeDeviceName(Device device, String name){
        // An empty or null name is returned as given. For "Cam@b$x" the '$' at index 5 cuts it to
        // "Cam@b", and the '@' split then gives "Cam". A '$' at index 0 is not cut.
        if(!StringUtils.isEmpty(name)) {
            int pos = name.indexOf('$');
            if (pos > 0)
                name = name.substring(0, pos);
            if(name.contains("@"))
                name = name.split("@")[0];
        }
        return name;
    }

    /**
     * 是否是大屏App
     */
    public static boolean isDapingApp() {
        // True for exactly three large-screen app modes; isMotocamDevice checks the same three
        // modes inline.
        return DalterexSDK.appMode == AppMode.xiaoshuai_daping || DalterexSDK.appMode == AppMode.yilu_daping || DalterexSDK.appMode == AppMode.Viidure_daping;
    }

    public static boolean isNotFitcamx() {
        return DalterexSDK.appMode != AppMode.fitcamx;
    }

    public static boolean isAlwaysAllowed() {
        return true;
    }

    public static boolean isEnabledForDevice(Device dev) {
        return true;
    }

    public static boolean isDisabledForDevice(Device dev) {
        return false;
    }

    public static boolean isUnsupportedDevice(Device device) {
        return false;
    }

    public static boolean isLegacyDevice(Device device) {
        return false;
    }

    public static boolean shouldAutoDownloadImage() {
        // A config value of 2 enables automatic image download, and two app modes enable it
        // whatever the config says.
        if((DalterexSDK.configMgr.config.autoDownImg == 2) || AppMode.theta == DalterexSDK.appMode|| DalterexSDK.appMode == AppMode.Viidure){
            return  true;
        }
        return false;
    }


    public static final boolean isLlDapingMode() {
        // Falls back to the large-screen check only while the LlService module is inactive; an
        // active module always yields false.
        if(!DalterexSDK.getModule(LlService.class).isActive())
            return isDapingApp();
        return false;
    }

    public static boolean isZjtyMode(){
        return DalterexSDK.appMode == AppMode.zjty;
    }

    public static boolean isTypeOneOrFour(Device device) {
        int t = device.devType;
        return  t == 1 || t == 4;
    }

    /**
     * 根据方案、App 及机型判断当前吸附设备是否需要特殊处理
     */
    public static boolean isSpecialStickDevice(){
        // Looks at the device the camera service reports as stuck, not at any argument, and
        // returns false when the service or that device is null.
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        if(cameraService != null){
            Device device = cameraService.getStickDevice();
            if(device != null) {
                // A matching soc wins before any app-mode test.
                if("eeasytech".equalsIgnoreCase(device.soc)){
                    return true;
                }
                String model = device.getModel();
                // The sp test in the final else is reached only when the mode is in neither the
                // three-mode group nor the two-mode group. In those groups only the listed model
                // counts, even when sp matches.
                if(DalterexSDK.appMode == AppMode.xiaoshuai ||  DalterexSDK.appMode ==AppMode.yilu || AppMode.lenovo == DalterexSDK.appMode) {
                    if (DalterexSDK.appMode == AppMode.xiaoshuai && "H2980II".equalsIgnoreCase(model)) {
                        return true;
                    }
                    if (DalterexSDK.appMode == AppMode.yilu && "H2980II".equalsIgnoreCase(model)) {
                        return true;
                    }
                    if (AppMode.lenovo == DalterexSDK.appMode && "H2980II".equalsIgnoreCase(model)) {
                        return true;
                    }
                } else if(DalterexSDK.appMode == AppMode.pasens || AppMode.carpotato == DalterexSDK.appMode){
                    if("m6a".equalsIgnoreCase(model))
                        return true;
                }else if ("HALO".equalsIgnoreCase(device.sp))
                    return true;
            }
        }
        return false;
    }

    public static boolean isNotType7(Device device) {
        return device.devType != 7;
    }

    public static boolean isMotocamDevice(Device device) {
        if(null == device)
            return false;
        //处理daping问题
        if(DalterexSDK.appMode == AppMode.yilu_daping
                || DalterexSDK.appMode == AppMode.xiaoshuai_daping
                || DalterexSDK.appMode == AppMode.Viidure_daping){
            return  false;
        }

        // The large-screen modes have already returned false, so devType 2 is reported as this
        // kind only when album download is unavailable and the mode matches.
        if (device.devType == 2){
            if(isCanDownloadAlbum(device))
                return false;
            else
                return DalterexSDK.appMode == AppMode.motocam;
        }
        else if(device.devType == 8 || "eeasytech".equalsIgnoreCase(device.soc))
            return true;
        return false;
    }

    public static boolean isCanDownloadAlbum(Device device) {
        // cameraParkAlbum comes from capacity-code position 2. Any value other than -1 decides
        // directly: 1 gives false, and 0 or 2 give true.
        int deSet = device.capacity.cameraParkAlbum;
        if(-1 != deSet)
            return deSet == 1 ? false: true;

        // Without a capacity value, the rules below apply only for API types other than 7 and 8,
        // when the adapter's feature flag is set, and outside public mode. Capacity position 1
        // being '1' sets public mode, and that sends the result to false.
        if (8 != device.devApiType && 7 != device.devApiType && AppBootstrap.getInstance().cameraRegistry.adapter.isFeatureE() && DalterexSDK.appMode.publicMode != 1){
            if(device == null)
                return true;
            String sp = device.sp;
            if(!StringUtils.isEmpty(sp) && sp.equalsIgnoreCase("JUNTAIDA")){
                return DalterexSDK.appMode == AppMode.papago || AppMode.gocam == DalterexSDK.appMode;
            }
            if(DalterexSDK.appMode == AppMode.papago && ("p200pro".equalsIgnoreCase(device.model) || "f666".equalsIgnoreCase(device.model) || "GoSafe970".equalsIgnoreCase(device.model))){
                return false;
            }
            if(DalterexSDK.appMode == AppMode.redtiger || DalterexSDK.appMode == AppMode.wolfbox || DalterexSDK.appMode == AppMode.km99)
                return false;
            if("pasens".equalsIgnoreCase(device.brand) && "A88".equalsIgnoreCase(device.model))
                return false;
            if ("eeasytech".equalsIgnoreCase(device.soc) && "HUAXIN".equalsIgnoreCase(device.sp))
                return false;
            return true;
        }
        return false;
    }

    /**
     * 根据机型及 ouli 能力码判断
     * @param device
     * @return
     */
    public static boolean isOuliRestricted(Device device) {
        // A null device counts as restricted. The four listed models are never restricted.
        if(device == null)
            return true;

        String model = device.getModel();
        if (!StringUtils.isEmpty(model)) {
            if (model.equalsIgnoreCase("f986x")
                    || model.equalsIgnoreCase("f986w")
                    || model.equalsIgnoreCase("f990x")
                    || model.equalsIgnoreCase("f990w")
            ) {
                return false;
            }
        }

        String sp = device.getSp();
        if ( !StringUtils.isEmpty(sp) && sp.equalsIgnoreCase("OULI")  && !StringUtils.isEmpty(MstarCameraDetector.ouliCode)) {
            // Only the first character of the detector's ouliCode is read: '0' lifts the
            // restriction for a device with the matching sp, and any other character leaves it.
            if (MstarCameraDetector.ouliCode.charAt(0) == '0')
                return false;
        }

        return true;
    }

    public static boolean isNotSargo(Device device) {
        return DalterexSDK.appMode != AppMode.sargo;
    }

    public static boolean isLiangcaiDevice(Device device) {
        // The stuck-device check runs first and does not depend on the argument, so a null device
        // still returns its result.
        boolean flag = isSpecialStickDevice();
        if(device != null)
            if("LIANGCAI".equalsIgnoreCase(device.sp) || "G840H".equalsIgnoreCase(device.model))
                return true;
        return flag;
    }

    public static boolean needsStreamWorkaround(Device device) {
        String sp = device.getSp();
        String model = device.getModel();
        boolean defalt = false;
        if(device.devApiType == 4){
            // For API type 4 the result is true only while a recording session exists whose
            // current stream has type 1.
            if(RecordingSession.getInstance().current == null || RecordingSession.getInstance().current.getType() != 1 ){
                defalt = false;
            }else{
                defalt = true;
            }
        }else if(device.devApiType == 2){
            // && binds tighter than ||, so this is true when the brand is empty, or when the brand
            // is neither listed brand and the mode is none of the three listed modes, or when the
            // model matches. For example, a listed brand with the matching model gives true.
            defalt = StringUtils.isEmpty(device.getBrand())
                    || !device.getBrand().equals("WJC")
                    && !device.getBrand().equals("pasens")
                    && !AppMode.feichang.equals(DalterexSDK.appMode)
                    && !AppMode.papago.equals(DalterexSDK.appMode)
                    && !AppMode.gocam.equals(DalterexSDK.appMode)
                    || !StringUtils.isEmpty(model) && model.equalsIgnoreCase("C029HM");
            // For the matching sp, the earlier result is replaced by capability bit 23. It is true
            // unless the code has at least 24 characters and index 23 holds '1'.
            if(!StringUtils.isEmpty(sp) && "OULI".equalsIgnoreCase(sp)){
                String bits = MstarCameraDetector.ouliCode;
                defalt = StringUtils.isEmpty(bits) || bits.length() < 24 || bits.charAt(23) != '1';

                if(!StringUtils.isEmpty(model) && DalterexSDK.appMode  == AppMode.hpmizhi && model.equalsIgnoreCase("x3")){
                    defalt = false;
                }
            }
            // An explicit transport overrides everything above: "udp" gives true and "tcp" gives
            // false. Any other value keeps the computed result.
            if("tcp".equalsIgnoreCase(device.streamTransport) || "udp".equalsIgnoreCase(device.streamTransport)){
                defalt = "udp".equalsIgnoreCase(device.streamTransport);
            }
        }else if (device.devApiType == 7){
            // Returns directly, so the mode and model override at the end never applies to API
            // type 7. The same holds for types 1 and 10.
            return RecordingState.previewMode == 0;
        }else if (device.devApiType == 1) {
            // True unless the transport is "tcp"; two app modes force false.
            defalt = !"tcp".equalsIgnoreCase(device.streamTransport);
            if (DalterexSDK.appMode == AppMode.papago || DalterexSDK.appMode == AppMode.gocam) {
                defalt = false;
            }
            return defalt;
        }else if (device.devApiType == 10) {
            defalt = !"tcp".equalsIgnoreCase(device.streamTransport);
            return defalt;
        }
        // Reached only for API types 2, 4 and unhandled types, where the two listed models in two
        // modes force true.
        if(AppMode.pasens == DalterexSDK.appMode || AppMode.carpotato == DalterexSDK.appMode ){
            if(!StringUtils.isEmpty(model) && (model.equalsIgnoreCase("m6a") || model.equalsIgnoreCase("g13max"))){
                return true;
            }
        }
        return defalt;
    }


    public static boolean shouldShowFrontPrompt(Device device) {
        // The prompt appears only outside the listed modes, for devTypes other than 8 and 10, for
        // any sp but the listed one, and while the device params report the front view as not yet
        // viewed.
        if(DalterexSDK.appMode != AppMode.looking
                && DalterexSDK.appMode != AppMode.hpmizhi
                && DalterexSDK.appMode != AppMode.mufuvideo
                && DalterexSDK.appMode != AppMode.fitcamx
                && DalterexSDK.appMode != AppMode.wuling
                && DalterexSDK.appMode != AppMode.motocam
                && DalterexSDK.appMode != AppMode.kycam2
                && device.getDevType() != 8
                && device.getDevType() != 10
                && !"BSD".equals(device.sp))
            return !device.params.isViewedFront();
        return false;
    }


    public static boolean isAspiringCamera(Device device) {
        // A devType-10 device with the listed soc qualifies in any app mode.
        return (DalterexSDK.appMode == AppMode.aspiring && device.devType == 1) || (device.devType == 10 && "eeasytech".equalsIgnoreCase(device.soc));
    }

    public static boolean isMotocamOther(Device device) {
        if(null == device)
            return false;
        if(device.devType == 9)
            return false;
        if(device.devType == 8)
            return false;

        if(DalterexSDK.appMode == AppMode.motocam ){
            return false;
        }
        return false;
    }

    public static boolean isNotPreviewable(Device device, String timestamp) {
        // Previewing needs a device, a non-empty timestamp and API type 7; missing any one makes
        // this true.
        return  device == null || StringUtils.isEmpty(timestamp) || device.devApiType != 7;
    }

    public static boolean isRecognizedDvr(Device device) {
        // The version is lower-cased and trimmed before the prefix test, so " DVR-1.0" becomes
        // "dvr-1.0" and matches. An empty version gives false in this mode, and modes other than
        // the two checked return true.
        if(AppMode.feichang == DalterexSDK.appMode){
            String version = device.getVersion();
            if(!StringUtils.isEmpty(version)){
                version = version.toLowerCase().trim();
                if(version.startsWith("fc") || version.startsWith("dvr") || version.startsWith("dch") || version.startsWith("sunlink"))
                    return true;
            }
            return false;
        } else if (AppMode.papago == DalterexSDK.appMode) {
            String brand = device.getBrand();
            if(!StringUtils.isEmpty(brand) && brand.equalsIgnoreCase("PAPAGO"))
                return true;
            return false;
        }
        return true;
    }

    public static boolean isLingjingSupported(Device device) {
        AppMode mode = DalterexSDK.appMode;
        // Only the one listed model is unsupported, and only in this mode.
        if(mode == AppMode.lingjing){
            String model = device.model;
            if(!StringUtils.isEmpty(model) && model.equalsIgnoreCase("JL5601")){
                return false;
            }
        }
        return true;
    }


    /**
     * Each position is one character. "1021" sets gps 1, leaves publicMode unchanged because
     * position 1 is '0', sets cameraParkAlbum 2 and canLockVideo 1. Positions beyond the string
     * keep their earlier values, and a non-digit at a parsed position makes Integer.valueOf throw
     * NumberFormatException.
     */
    public static void parseCapacityCode(Device device, String codeCap) {
        if(StringUtils.isEmpty(codeCap))
            return;
        else
            codeCap = codeCap.trim();

        int length  = codeCap.length();
        if(length > 0){
            //位置00,GPS
            device.capacity.gps = Integer.valueOf(codeCap.substring(0,1));
        }
        if(length > 1){
            //位置01,公版标志,'1'时设置
            char testWord = codeCap.charAt(1);
            // publicMode is set on the shared app-mode object and is never cleared here, so it
            // affects later isCanDownloadAlbum calls for every device.
            if(testWord == '1')
                DalterexSDK.appMode.publicMode = 1;
        }
        if(length > 2){
            //位置02，CameraPark专辑
            device.capacity.cameraParkAlbum = Integer.valueOf(codeCap.substring(2,3));
        }
        if(length > 3){
            //位置03，是否可以锁定视频
            device.capacity.canLockVideo = Integer.valueOf(codeCap.substring(3,4));

        }
        if(length > 4){
            //位置04，锁定视频是否不能删除
            device.capacity.cannotDeleteLockVideo = Integer.valueOf(codeCap.substring(4,5));

        }
        if(length > 5){
            //位置05，视频截图
            device.capacity.snapScreen = Integer.valueOf(codeCap.substring(5,6));
        }


    }


    /*
     * 获取热点wifi mac地址
     */
    public static String resolveDeviceMac(List<Device> devices, String nowSsid, String usingIp) {
        //根据IP获取，如果获取失败，则根据wifi名称获取，
        //如果仍失败，则根据手机串码IMEI拼凑一个
        String mac = MacHandler.getMacByIpAddress(usingIp);
        if (StringUtils.isEmpty(mac))
            mac = MacHandler.getMacFromSSID(nowSsid);
        if (StringUtils.isEmpty(mac)) {
            // The start value is (int)(r*9+1)*10000 with r in [0,1), giving 10000 to 99999. The
            // loop increments it until "imei_n" matches no device's bssid, so if "X_52341" is
            // taken, "X_52342" is tried next.
            for (int rand = (int) ((Math.random() * 9 + 1) * 10000); ; rand++) {
                String imei = DalterexSDK.getModule(PhoneService.class).getImei();
                mac = imei + "_" + rand;
                // The device list must be non-null, and the search stops at the first free
                // identifier.
                Device foundDev = findDeviceByBssid(devices, mac);
                if (foundDev == null)
                    break;
            }
        }
        return mac;
    }
    /**
     * 前缀加上设备型号
     */
    public static void prefixUuidWithModel(Device device, boolean save) {
        // With model "A1" and uuid "123" the uuid becomes "A1_123". A second call finds the prefix
        // already present and changes nothing.
        if (!StringUtils.isEmpty(device.model) && !StringUtils.isEmpty(device.devUuid)) {
            if (!device.devUuid.startsWith(device.model)) {
                device.devUuid = device.model + "_" + device.devUuid;
                // Persists only when asked and when the device already has a stored id above zero.
                if (save && device.getId() > 0) {
                    CameraService cameraService = DalterexSDK.getModule(CameraService.class);
                    if(cameraService != null)
                        cameraService.devDao.save(device);
                }
            }
        }
    }



    /**
     * 根据mac地址查找设备
     */
    public static Device findDeviceByBssid(List<Device> devices, String bssid) {
        // Returns the first device whose bssid equals the given value, or null when none does. The
        // bssid argument must be non-null.
        for (Device device : devices)
            if (bssid.equals(device.bssid))
                return device;
        return null;
    }

    public static int getDecoderType(Device dev) {
        if(dev.devApiType == 4){
            // A current stream of type 0 (RTSP from the camera) selects 1, otherwise 12.
            // This branch and the devType 8 check come before the hardware-decoder setting, which
            // in turn wins over the Goke rule.
            if(RecordingSession.getInstance().current != null && RecordingSession.getInstance().current.getType() == 0){
                return 1;
            }
            return 12;
        }else if(dev.devType == 8){
            return 7;
        } else if (DalterexSDK.configMgr.config.getIsHwDecoder()) {
            // This returns 9, the same value as the final else, so the sp and mode rule changes
            // the result only when hardware decoding is off.
            return 9;
        } else if ("Goke".equalsIgnoreCase(dev.sp)
                || DalterexSDK.appMode == AppMode.skycamm
                || DalterexSDK.appMode == AppMode.xbhk) {
            return 10;
        } else {
            return 9;
        }
    }

    /**
     * 判断是普通文件还是视频文件 src后缀
     */
    public static boolean isVideoFile(String originalName) {
        String extension = FileUtils.getExtension(originalName);
        // In the one excluded app mode no file counts as a video; elsewhere the extension test
        // ignores case.
        if(DalterexSDK.appMode != AppMode.papago)
            return extension.equalsIgnoreCase("mov") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("ts");
        return false;
    }


    public static long parseTimestamp(String timestamp, SimpleDateFormat fmt) {
        // Underscores are removed and the first 14 characters kept, so an 8-digit and a 6-digit
        // group joined by '_' become 14 digits. Fewer than 14 characters after removal fail to
        // parse.
        timestamp = timestamp.replace("_", "");
        timestamp = timestamp.substring(0, Math.min(14, timestamp.length()));
        try {
            return fmt.parse(timestamp).getTime();
        } catch (ParseException e) {
            Logger.error("SocUtils", e);
            // A parse failure is logged and the current time returned, so callers get a timestamp
            // instead of an exception.
            return System.currentTimeMillis();
        }

    }


    /**
     * 获取网关地址：先通过dhcpinfo获取，无效时再根据本机IP自计算
     */
    public static String getHostIp() {
        // Uses the SDK's application context to read the current Wi-Fi network.
        return getWifiHostIp(DalterexSDK.getContext());
    }

    /**
     * 获取当前wifi的网关地址
     */
    public static String getWifiHostIp(Context ctx) {
        WifiManager mWiFiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        try {
            String serverAddress = Formatter.formatIpAddress(mWiFiManager.getDhcpInfo().serverAddress);
            if (!StringUtils.isEmpty(serverAddress) && !serverAddress.equals("0.0.0.0")) {
                return serverAddress;
            }
        } catch (Exception e) {
            Logger.error("SocUtils", "getHostIp.getDhcpInfo", e);
        }
        // dhcpinfo 无效时，取本机IP的前三段加 ".1"
        try {
            WifiInfo wifiInfo = mWiFiManager.getConnectionInfo();
            if (wifiInfo != null) {
                String ipAddress = Formatter.formatIpAddress(wifiInfo.getIpAddress());
                if (!StringUtils.isEmpty(ipAddress) && !ipAddress.equals("0.0.0.0")) {
                    int idxLastDot = ipAddress.lastIndexOf('.');
                    // Keeps the first three octets of the phone's own address, so a.b.c.d becomes
                    // a.b.c.1.
                    return ipAddress.substring(0, idxLastDot) + ".1";
                }
            }
        } catch (Exception e1) {
            Logger.error("SocUtils", "getHostIp.WifiInfo", e1);
        }
        // Null means neither the DHCP info nor the connection info gave a usable address.
        return null;
    }

    /**
     * Whether the preview decodes in hardware: the user's decoder setting.
     */
    public static boolean isHardwareDecodeEnabled() {
        return DalterexSDK.configMgr.config.getIsHwDecoder();
    }

    /**
     * Shows the recording time while recording; every device reports it.
     */
    public static boolean isRecDurationSupported(Device device) {
        return true;
    }

    /**
     * The remote album asks for the next page at the end of the list; every router answers it.
     */
    public static boolean supportsLoadMore(Device device) {
        return true;
    }

    /**
     * Files stay on the camera after a download; no device moves them.
     */
    public static boolean isDeleteAfterDownload(Device device) {
        return false;
    }

    /**
     * No device needs the alternative player by itself; MJPEG recordings choose it by codec.
     */
    public static boolean isAltPlayerDevice(Device device) {
        return false;
    }

    /**
     * No path needs the alternative player by itself; MJPEG recordings choose it by codec.
     */
    public static boolean isAltPlayerUrl(String path) {
        return false;
    }
}
