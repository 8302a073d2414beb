/*
 * Fills in a SocDetectInfo by querying the camera's Config.cgi at the fixed Mstar address, and
 * picks a command map for a device. fillDeviceInfo runs in a fixed order: an SSID guess, a
 * firmware-version read, suffix splitting, a firmware-prefix table, SSID and app-mode rules, then
 * UUID, sp, product, devid and menuXML queries. Each later step can overwrite what an earlier one
 * set. The method also writes the static fields ouliCode and mstarXmlMenuStatus, so every caller
 * sees only the result of the latest detection.
 */
package app.detect;

import app.device.cam.CgiClient;
import app.device.cam.NetworkConstants;
import app.device.cam.SocDetectInfo;
import app.detect.cmdmap.CameraApi;

import lib.base.util.Logger;
import app.util.StringUtils;
import lib.net.api.DataApiResult;
import lib.net.request.RequestOptions;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;

public class MstarCameraDetector {


    public static final String PRODUCT_SPLIT = "@";
    /**
     * Reset to XML_MENU_UNKNOW on each fillDeviceInfo call. It becomes ENABLE_XML_MENU or
     * DISABLE_XML_MENU only when the camera answers ON or OFF.
     */
    public static int mstarXmlMenuStatus = 1;
    public static final int XML_MENU_UNKNOW = 1;
    public static final int ENABLE_XML_MENU = 2;
    public static final int DISABLE_XML_MENU = 3;

    /**
     * Set to "" on each detection and filled only with a firmware-version suffix of at least 23
     * characters.
     */
    public static String ouliCode;

    public static SocDetectInfo fillDeviceInfo(SocDetectInfo baseInfo, RequestOptions options) {

        //Detect sp by ssid;
        if (!StringUtils.isEmpty(baseInfo.ssid)) {
            // The SSID is lower-cased first, so "HIMDVR_01" matches as well.
            if (baseInfo.ssid.toLowerCase().startsWith("himdvr_")) {
                baseInfo.sp = "HUIYING";
            }
        }

        DataApiResult<java.util.Map<String, String>> apiResult;
        // The four keys differ only in letter case and are tried in order until one returns a
        // non-empty version.
        String[] fwVersionKeys = {
                "Camera.menu.FWVersion",
                "Camera.menu.FWversion",
                "Camera.Menu.FWVersion",
                "Camera.Menu.FWversion" };

        for(String key : fwVersionKeys) {
            String ipaddr = NetworkConstants.dft_ipaddr_mstar;

            String url = "http://"+ipaddr+"/cgi-bin/Config.cgi?action=get&property="+key;
            apiResult = CgiClient.request(url, options);

            if(apiResult.isSuccess()) {
                //use default key
                String fwVer = apiResult.data.get(("Camera.Menu.FWversion").toLowerCase());
                if(!StringUtils.isEmpty(fwVer)) {
                    baseInfo.fwVersion = fwVer;
                    // A failed request or an empty value falls through to the next key. If all
                    // four miss, fwVersion keeps the value it came in with.
                    break;
                }
            }
        } //for

        if(!StringUtils.isEmpty(baseInfo.fwVersion)){
            // Matches "HALO" anywhere in the version, in any case.
            if(baseInfo.fwVersion.toUpperCase().contains("HALO")) {
                baseInfo.sp = "HALO";
                baseInfo.brand = "LOOKING";
                baseInfo.model = "HALO-720";
            }
        }

        ouliCode ="";
        // "@" is tested before "$". Example: "f960x_v2@" followed by a 23-character code gives
        // fwVersion "f960x_v2", sp "OULI" and ouliCode set to that code. With two or more
        // separators, parts.length is not 2, so only the version is trimmed.
        if(baseInfo.fwVersion.contains(PRODUCT_SPLIT)){
            String[] parts=baseInfo.fwVersion.split(PRODUCT_SPLIT);
            baseInfo.fwVersion=parts[0];
            if(parts.length==2){
                // A suffix shorter than 23 characters still gets cut off, but it leaves sp
                // unchanged and ouliCode empty.
                if(parts[1].length()>=23) {
                    baseInfo.sp = "OULI";
                    ouliCode=parts[1];
                }
            }
        }else if(baseInfo.fwVersion.contains("$")){
            // "$" is a regex anchor, so split needs it escaped. "@" is literal to the regex
            // engine.
            String[] parts=baseInfo.fwVersion.split("\\$");
            baseInfo.fwVersion=parts[0];
            if(parts.length==2){
                if(parts[1].length()>=23) {
                    baseInfo.sp = "OULI";
                    ouliCode=parts[1];
                    Logger.debug("SocCameraDetector", "ouli code:"+ouliCode);
                }
            }
        }
        // Runs on the trimmed version, so the suffix cannot affect the match. The prefixes are
        // compared case-sensitively, except F666, which is upper-cased first.
        String fwVer=baseInfo.fwVersion;
        if(!StringUtils.isEmpty(fwVer)){
            if(fwVer.startsWith("f960x")){
                baseInfo.model="f960x";
                baseInfo.brand="HP";
                baseInfo.sp = "OULI";
            }else
            if(fwVer.startsWith("f730c")){
                baseInfo.model="f730c";
                baseInfo.brand="HP";
                baseInfo.sp = "OULI";
            }else
            if(fwVer.startsWith("f970x")){
                baseInfo.model="f970x";
                baseInfo.brand="HP";
                baseInfo.sp = "OULI";
            }else
            if(fwVer.startsWith("f970w")){
                baseInfo.model="f970w";
                baseInfo.brand="HP";
                baseInfo.sp = "OULI";
            }else

            if(fwVer.startsWith("f986x")){
                baseInfo.model="f986x";
                baseInfo.brand="HP";
                baseInfo.sp = "OULI";
            } else
            if(fwVer.startsWith("f986w")){
                baseInfo.model="f986w";
                baseInfo.brand="HP";
                baseInfo.sp = "OULI";
            }else

            if(fwVer.startsWith("f990x")){
                baseInfo.model="f990x";
                baseInfo.brand="HP";
                baseInfo.sp = "OULI";
            }else
            if(fwVer.startsWith("f990w")){
                baseInfo.model="f990w";
                baseInfo.brand="HP";
                baseInfo.sp = "OULI";
            }else

            if(fwVer.startsWith("f980x")){
                baseInfo.model="f980x";
                baseInfo.brand="HP";
                baseInfo.sp = "OULI";
            }else

            if(fwVer.startsWith("f480w")){
                baseInfo.model="f480w";
                baseInfo.brand="HP";
                baseInfo.sp = "OULI";
            }else
            if(fwVer.toUpperCase().startsWith("F666")){
                baseInfo.model="F666";
                baseInfo.brand="PAPAGO";
                baseInfo.sp = "OULI";
            }
        }

        // These SSID rules run after the firmware table and can overwrite its model, brand and sp.
        // BSJ_I6 applies in every app mode, while CVR_M5 applies only in the pasens and carpotato
        // modes.
        String ssid=baseInfo.ssid;
        if(!StringUtils.isEmpty(ssid)){
            if(ssid.startsWith("BSJ_I6")){
                baseInfo.model="A2";
                baseInfo.brand="pasens";
                baseInfo.sp = "OULI";
            }else
            if((DalterexSDK.appMode == AppMode.pasens
                || DalterexSDK.appMode == AppMode.carpotato)
                && ssid.startsWith("CVR_M5")){
                baseInfo.model="G13MAX";
                baseInfo.brand="pasens";
                baseInfo.sp = "OULI";
            }else if(DalterexSDK.appMode==AppMode.hpmizhi){
                // In hpmizhi mode the brand becomes HP for any SSID not matched above.
                baseInfo.brand="HP";
            }else if(DalterexSDK.appMode==AppMode.luzhitong){
                // Any SSID starting with "DY" gets the LUZHITONG brand and LELIAN sp. The model is
                // set only when DY831 or DY837 appears.
                if(ssid.startsWith("DY")){
                    if(ssid.toUpperCase().contains("DY831")){
                        baseInfo.model="DY831";
                    }else
                    if(ssid.toUpperCase().contains("DY837")){
                        baseInfo.model="DY837";
                    }
                    baseInfo.brand="LUZHITONG";
                    baseInfo.sp = "LELIAN";
                }
            }
        }


        String ipaddr = NetworkConstants.dft_ipaddr_mstar;
        String url = "http://"+ipaddr+"/cgi-bin/Config.cgi?action=get&property=Camera.menu.UUID";

        // A camera UUID gets the brand in front, e.g. brand "HP" and UUID "abc" give "HP_abc".
        apiResult = CgiClient.request(url, options);
        if(apiResult.isSuccess()) {
            String uuid = apiResult.data.get(("Camera.menu.UUID").toLowerCase());
            if(!StringUtils.isEmpty(uuid)) {
                baseInfo.uuid = uuid;
                if(!StringUtils.isEmpty(baseInfo.brand)) {
                    baseInfo.uuid = baseInfo.brand + "_" + uuid;
                }
            }
        }
        // Falls back to the SSID with the same brand prefix. With no SSID either, uuid stays
        // empty.
        if(StringUtils.isEmpty(baseInfo.uuid)){
            baseInfo.uuid = ssid;
            if(!StringUtils.isEmpty(baseInfo.brand)) {
                baseInfo.uuid = baseInfo.brand + "_" + ssid;
            }
        }
        url = "http://"+ipaddr+"/cgi-bin/Config.cgi?action=get&property=Camera.Menu.sp";

        // A non-empty sp reported by the camera overrides every sp guessed above.
        apiResult = CgiClient.request(url, options);
        if(apiResult.isSuccess()) {
            String sp = apiResult.data.get(("Camera.Menu.sp").toLowerCase());
            if(!StringUtils.isEmpty(sp)) {
                baseInfo.sp = sp;
            }
        }

        url = "http://"+ipaddr+"/cgi-bin/Config.cgi?action=get&property=Camera.Menu.product";

        apiResult = CgiClient.request(url, options);
        if(apiResult.isSuccess()) {
            String product = apiResult.data.get(("Camera.Menu.product").toLowerCase());
            // The product is "model@brand", and an "NA" half leaves that field as it was. For
            // example, "G13@NA" sets model G13 and keeps the brand.
            if(!StringUtils.isEmpty(product) && product.contains(PRODUCT_SPLIT)){
                String[] parts=product.split(PRODUCT_SPLIT);
                if(parts.length==2){
                    if(!("NA".equalsIgnoreCase(parts[0]))){
                        baseInfo.model=parts[0];
                    }
                    if(!("NA".equalsIgnoreCase(parts[1]))){
                        baseInfo.brand=parts[1];
                    }
                    // An sp of ROADRAY forces the brand to ROADRAY, even after it was taken from
                    // the product string.
                    if("ROADRAY".equals(baseInfo.sp)){
                        baseInfo.brand="ROADRAY";
                    }
                }
            }
        }

        url = "http://"+ipaddr+"/cgi-bin/Config.cgi?action=get&property=Camera.Menu.devid";

        // A device id replaces the whole UUID, brand prefix included, so it takes priority over
        // both earlier UUID sources.
        apiResult = CgiClient.request(url, options);
        if(apiResult.isSuccess()) {
            String devId = apiResult.data.get(("Camera.Menu.devid").toLowerCase());
            if(!StringUtils.isEmpty(devId)) {
                baseInfo.uuid = devId;
            }
        }

        // Applies only when no step above set sp. The combined "model@brand" string is compared
        // case-insensitively.
        if(StringUtils.isEmpty(baseInfo.sp) && !StringUtils.isEmpty(baseInfo.model) && !StringUtils.isEmpty(baseInfo.brand)) {
            String md = baseInfo.model+"@"+baseInfo.brand;
            if(md.equalsIgnoreCase("M6A@pasens") || md.equalsIgnoreCase("A2@pasens")) {
                baseInfo.sp = "OULI";
            }
        }
        //check menu xml
        mstarXmlMenuStatus = XML_MENU_UNKNOW;
        // A failed request or any answer other than ON or OFF leaves the status unknown.
        url = "http://"+ipaddr+"/cgi-bin/Config.cgi?action=get&property=Camera.Menu.menuXML";

        apiResult = CgiClient.request(url, options);
        if(apiResult.isSuccess()) {
            String xmlStatus = apiResult.data.get(("Camera.Menu.menuXML").toLowerCase());
            if("ON".equalsIgnoreCase(xmlStatus)) {
                mstarXmlMenuStatus = ENABLE_XML_MENU;
            }else
            if("OFF".equalsIgnoreCase(xmlStatus)) {
                mstarXmlMenuStatus = DISABLE_XML_MENU;
            }
        }
        return baseInfo;
    }


    public static CameraApi loadCmdMap(Device device) {

        // Lookup order is the current app mode first, then the device, then a plain CameraApi, so
        // the result is never null.
        CameraApi cmdMap = CameraApi.forMode(DalterexSDK.appMode);

        if (cmdMap == null) {

            cmdMap = CameraApi.forDevice(device);
        }

        if (cmdMap == null) {
            cmdMap=new CameraApi();
        }

        Logger.debug("SocCameraDetector", "use cmd map :" + cmdMap.cmdMapName);
        // The device is attached on all three paths, including the default map.
        cmdMap.setDevice(device);

        return cmdMap;
    }
}
