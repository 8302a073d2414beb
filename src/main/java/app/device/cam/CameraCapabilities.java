/*
 * Decides, from the global app mode and a device's type, brand, sp, model and gpsid, whether the
 * device feature and GPS are offered, and reformats compact date and time strings.
 * isFeatureAllowed is the main gate. hasGpsSupport consults it unless the device's capacity
 * already reports GPS. isGpsAvailable then narrows hasGpsSupport by refusing two sp values.
 */
package app.device.cam;

import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import app.util.StringUtils;
import lib.base.util.Logger;

public class CameraCapabilities {

    /**
     * Needs a non-null device, because model and brand are read directly; the model prefix match
     * is case-sensitive, the brand match is not.
     */
    public static boolean isNelloMk(Device device){
        return device.model.startsWith("MK") && device.brand.equalsIgnoreCase("nello");
    }

    /**
     * Checks run in a fixed order. First comes the app-wide veto. Then device type 7 is refused
     * and type 8 passes only for one model/sp pair or sp FH. Then the app mode decides. In the
     * first mode group a device passes unless a listed sp or brand needs a non-empty gpsid or one
     * sp is refused. Every device passes in the other two groups, and any other mode denies. A
     * null device skips every device check and is judged by mode alone.
     */
    public static boolean isFeatureAllowed(Device device) {
        if (DeviceFeatures.isDapingApp()) {
            return false;
        } else if (device != null) {
            if (device.devType == 7) {
                return false;
            }
            if (device.devType == 8) {
                return device.isSameModelAndSp("T1Pro", "GKUVISION")
                  || "FH".equalsIgnoreCase(device.sp);
            }
        }

        if (DalterexSDK.appMode == AppMode.mufuvideo
            || DalterexSDK.appMode == AppMode.onreal
            || DalterexSDK.appMode == AppMode.Viidure
            || DalterexSDK.appMode == AppMode.looking
            || DalterexSDK.appMode == AppMode.fitcamx
            || DalterexSDK.appMode == AppMode.pasens
            || DalterexSDK.appMode == AppMode.carpotato) {
            if (device != null) {
                if ("ROADRAY".equals(device.sp)) {
                    return !StringUtils.isEmpty(device.gpsid);
                } else if("KY".equals(device.brand)){
                    return device.isSameModelAndBrand("MT20C","KY") || !StringUtils.isEmpty(device.gpsid);
                } else if (device.isSameModelAndBrand("MK","nello") || device.isSameModelAndBrand("G3Pro","pasens") || device.isSameModelAndBrand("G9S","pasens")) {
                    return true;
                } else if ("HALO".equalsIgnoreCase(device.sp)) {
                    return false;
                }
            }
            return true;
        } else if (DalterexSDK.appMode == AppMode.fitcamx
            || DalterexSDK.appMode == AppMode.aspiring
            || DalterexSDK.appMode == AppMode.honourrobot
            || DalterexSDK.appMode == AppMode.kycam2
            || DalterexSDK.appMode == AppMode.pioneer
            || DalterexSDK.appMode == AppMode.kroad
            || DalterexSDK.appMode == AppMode.xbhk
            || DalterexSDK.appMode == AppMode.kaedear
            || DalterexSDK.appMode == AppMode.papago) {
            return true;
        } else if (AppMode.gocam == DalterexSDK.appMode
            || AppMode.motocam == DalterexSDK.appMode
            || AppMode.theta == DalterexSDK.appMode
            || AppMode.redtiger == DalterexSDK.appMode
            || AppMode.wolfbox == DalterexSDK.appMode
            || AppMode.peztio == DalterexSDK.appMode
            || AppMode.navycrest == DalterexSDK.appMode
            || AppMode.skycamm == DalterexSDK.appMode
            || AppMode.sargo == DalterexSDK.appMode
            || AppMode.joyhouse == DalterexSDK.appMode
            || AppMode.finalcamx == DalterexSDK.appMode
            || AppMode.kinta == DalterexSDK.appMode
            || AppMode.zjty == DalterexSDK.appMode
            || AppMode.km99 == DalterexSDK.appMode
            || DalterexSDK.appMode == AppMode.pasens) {
            return true;
        }

        return false;
    }

    /**
     * A capacity.gps of 2 or more returns true before any other check. Otherwise the feature gate
     * must pass, and under the motocam mode one model/sp pair is still refused. The device is
     * dereferenced first, so it must be non-null.
     */
    public static boolean hasGpsSupport(Device device) {
        if (device.capacity.gps >= 2) {
            return true;
        } else if (!isFeatureAllowed(device)) {
            return false;
        } else if (isNotMotocam(device)) {
            return true;
        } else {
            Logger.d("GpsUtils","is support online gps pharse:"+(device!=null));
            if ((device!=null) && (device.isSameModelAndSp("T1Pro", "GKUVISION"))){
                return false;
            }
            return true;
        }
    }

    public static boolean isGpsAvailable(Device device){
        return CameraCapabilities.hasGpsSupport(device) && (!"OULI".equalsIgnoreCase(device.getSp())) && (!"YF".equalsIgnoreCase(device.getSp()));
    }

    /**
     * Ignores its argument and reads only the global app mode.
     */
    public static boolean isNotMotocam(Device device) {
        return DalterexSDK.appMode != AppMode.motocam;
    }


    /**
     * Rebuilds six-character strings by fixed character pairs: date aabbcc and time hhmmss give
     * 20cc/bb/aa hh:mm:ss. Shorter strings throw StringIndexOutOfBoundsException, and null throws
     * NullPointerException.
     */
    public static String formatDateTime(String date, String time) {
        String dateTime = "";
        String dateStr = "";
        String timeStr = "";
        dateStr = "20" + date.substring(4, 6) + "/" + date.substring(2, 4) + "/"
                + date.substring(0, 2);
        timeStr = time.substring(0, 2) + ":" + time.substring(2, 4) + ":"
                + time.substring(4, 6);
        dateTime = dateStr + " " + timeStr;
        return dateTime;
    }
}
