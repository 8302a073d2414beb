/*
 * Works out which profile a connected camera has and builds the matching Capability object for it.
 * applyDeviceInfo fills a SocDetectInfo in layers, with each later layer overriding the earlier
 * ones: first the app mode, then model codes found in the SSID, then the answers to two commands
 * sent through RecordingSession. getCapability picks a Capability class mainly by
 * DalterexSDK.appMode. It falls back to the device brand and then to generic creation. It caches
 * the result in a static field keyed on the device UUID, so repeated calls for the same device
 * reuse one instance.
 */
package app.camera.router;

import androidx.collection.ArrayMap;

import app.camera.router.capability.Capability;
import app.camera.router.capability.custom.IotaCapability;
import app.camera.router.capability.custom.KappaCapability;
import app.camera.router.capability.custom.LambdaCapability;
import app.camera.router.capability.vendor.AlphaCapability;
import app.camera.router.capability.vendor.BetaCapability;
import app.camera.router.capability.vendor.DeltaCapability;
import app.camera.router.capability.vendor.EpsilonCapability;
import app.camera.router.capability.vendor.EtaCapability;
import app.camera.router.capability.vendor.GammaCapability;
import app.camera.router.capability.vendor.ThetaCapability;
import app.camera.router.capability.vendor.ZetaCapability;

import app.cmd.json.JlCmdInfo;
import app.cmd.json.NotifyMessage;
import app.device.cam.SocDetectInfo;
import app.util.StringUtils;
import common.config.ProductConfig;
import lib.base.util.Logger;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

public class CapabilityFactory {
    /**
     * Holds the one Capability most recently built by getCapability, shared by all callers. It is
     * reused only while the requested device has the same non-empty devUuid. A call for any other
     * device replaces it.
     */
    public static Capability finalCapability;

    //从SSID和指令获取属性
    public static SocDetectInfo applyDeviceInfo(SocDetectInfo socDetectInfo, ProductConfig productConfig) {
        // Mutates the given SocDetectInfo in place and returns the same instance. The app-mode
        // brand set here is overwritten when the SSID matches a model code below or when
        // PRODUCT_INFO reports a non-empty brand.
        if (AppMode.hpmizhi == DalterexSDK.appMode){
            socDetectInfo.brand = "HP";
        }
        // The checks run in a fixed order and the first model code found anywhere in the SSID
        // wins. A match always sets model, brand and provider together. The first six codes get
        // one provider tag and the last five get the other. An SSID containing none of them leaves
        // the fields untouched.
        if (!StringUtils.isEmpty(socDetectInfo.ssid)){
            if (socDetectInfo.ssid.contains("f975x")){
                socDetectInfo.model = "f975x";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "RONGQIN";
            }else if (socDetectInfo.ssid.contains("f976x")){
                socDetectInfo.model = "f976x";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "RONGQIN";
            }else if (socDetectInfo.ssid.contains("f975w")){
                socDetectInfo.model = "f975w";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "RONGQIN";
            }else if (socDetectInfo.ssid.contains("f730x")){
                socDetectInfo.model = "f730x";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "RONGQIN";
            }else if (socDetectInfo.ssid.contains("f735x")){
                socDetectInfo.model = "f735x";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "RONGQIN";
            }else if (socDetectInfo.ssid.contains("f735w")){
                socDetectInfo.model = "f735w";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "RONGQIN";
            }else if (socDetectInfo.ssid.contains("f965x")){
                socDetectInfo.model = "f965x";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "LIANTE";
            }else if (socDetectInfo.ssid.contains("f985x")){
                socDetectInfo.model = "f985x";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "LIANTE";
            }else if (socDetectInfo.ssid.contains("f995x")){
                socDetectInfo.model = "f995x";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "LIANTE";
            }else if (socDetectInfo.ssid.contains("f985w")){
                socDetectInfo.model = "f985w";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "LIANTE";
            }else if (socDetectInfo.ssid.contains("f965w")){
                socDetectInfo.model = "f965w";
                socDetectInfo.brand = "HP";
                socDetectInfo.sp = "LIANTE";
            }
        }
        //设备响应 LAPSE_REC 指令时，按对应方案商处理
        NotifyMessage notifyMessage = RecordingSession.getInstance().sendCommand(JlCmdInfo.createRequest("LAPSE_REC"));
        // This runs before the PRODUCT_INFO query, so a non-empty "sp" from that query still
        // replaces the tag set here.
        if (notifyMessage.isValid()){
            socDetectInfo.sp = "FH";
        }

        notifyMessage = RecordingSession.getInstance().sendCommand(JlCmdInfo.createRequest("PRODUCT_INFO"));
        // Each reported field replaces the stored value only when it is non-empty. For example, a
        // device that answers with an empty brand keeps the brand derived from the SSID or the app
        // mode.
        if (notifyMessage.isValid()) {
            ArrayMap<String, String> temp = notifyMessage.notifyInfo.getParams();
            String sp = JieliUtils.getStringParam(temp, "sp");
            if (!StringUtils.isEmpty(sp)) socDetectInfo.sp = sp;
            String mode = JieliUtils.getStringParam(temp, "model");
            // In honourrobot mode, a reported model equal to this one code is ignored, and the
            // model from the SSID step stays in place.
            if (!StringUtils.isEmpty(mode) && !(DalterexSDK.appMode == AppMode.honourrobot && mode.equals("f730x"))) {
                socDetectInfo.model = mode;
            }
            String brand = JieliUtils.getStringParam(temp, "brand");
            if (!StringUtils.isEmpty(brand)) socDetectInfo.brand = brand;
            String version = JieliUtils.getStringParam(temp, "version");
            if (!StringUtils.isEmpty(version)) socDetectInfo.fwVersion = version;
        }
        return socDetectInfo;
    }
    /**
     * Matches the brand string exactly and case-sensitively against four known values. An empty
     * brand or any other value yields null, which getCapability treats as a cue to fall back to
     * Capability.create.
     */
    public static Capability getCapabilityByBrand(Device device) {
        Capability capability = null;
        if (StringUtils.isEmpty(device.brand)) return null;
        Logger.debug("JieliSPDetector", "get JlBaseCapability by brand:" + device.brand);
        switch (device.brand){
            case "WJC":
                capability = new AlphaCapability(device);
                break;
            case "pasens":
                capability = new BetaCapability(device);
                break;
            case "HP":
                capability = new GammaCapability(device);
                break;
            case "PEZTIO":
                capability = DeltaCapability.create(device);
                break;
        }
        return capability;
    }

    /**
     * Being synchronized makes the cache check and the replacement of finalCapability a single
     * step for concurrent callers.
     */
    public synchronized static Capability getCapability(Device device) {
        // A device with an empty devUuid never hits the cache and always gets a freshly built
        // Capability.
        if (finalCapability != null && !StringUtils.isEmpty(device.devUuid) && device.devUuid.equals(finalCapability.uuid)) {
            return finalCapability;
        }
        // Clearing first means that if a create call below throws, the cache no longer holds the
        // previous device's capability.
        finalCapability = null;
        // The app mode takes precedence. The device brand is consulted only when the mode matches
        // none of the listed ones.
        if (DalterexSDK.appMode == AppMode.lingjing) {
            finalCapability = ThetaCapability.create(device);
        } else if (DalterexSDK.appMode == AppMode.honourrobot) {
            finalCapability = new IotaCapability(device);
        } else if (DalterexSDK.appMode == AppMode.yilu || DalterexSDK.appMode == AppMode.lenovo) {
            finalCapability = new AlphaCapability(device);
        } else if (DalterexSDK.appMode == AppMode.pasens|| DalterexSDK.appMode == AppMode.carpotato) {
            finalCapability = new BetaCapability(device);
        } else if (DalterexSDK.appMode==AppMode.fenghang) {
            finalCapability = new KappaCapability(device);
        } else if (DalterexSDK.appMode == AppMode.hpmizhi) {
            finalCapability = new GammaCapability(device);
        } else if (DalterexSDK.appMode == AppMode.pioneer){
            finalCapability = EpsilonCapability.create(device);
        } else if (DalterexSDK.appMode == AppMode.peztio||DalterexSDK.appMode == AppMode.navycrest){
            finalCapability = DeltaCapability.create(device);
        } else if (DalterexSDK.appMode == AppMode.kroad){
            finalCapability = ZetaCapability.create(device);
        } else if (DalterexSDK.appMode == AppMode.aoedi){
            finalCapability = EtaCapability.create(device);
        } else if (DalterexSDK.appMode == AppMode.helloxd){
            finalCapability = LambdaCapability.create(device);
        } else {
            finalCapability = getCapabilityByBrand(device);
            if (finalCapability == null) {
                finalCapability = Capability.create(device);
            }
        }
        // Last resort, so the method never returns null even when a create method above yields
        // null.
        if (finalCapability == null){
            finalCapability = new Capability(device);
        }
        return finalCapability;
    }
}
