/*
 * Phone-side module that builds its managers and reports facts about the device. init() creates
 * every manager before starting any, so each one already exists when another's init() runs.
 * getPhoneInfo combines the build fields, getSystemVerInfo and getImei with ConfigMgr.appInfo into
 * one text.
 */
package com.dalterex.app.core.modules.base.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalterex.app.core.modules.base.AbsService;

/**
 * SDK module "module_phone": owns the phone-side managers (network, phone status, storage,
 * location) and tells the phone's identity and system for cloud records and feedback.
 */
public class PhoneService extends AbsService {
    public NetworkMgr netMgr;
    public PhoneStatusMgr statusMgr;
    public StorageMgr storageMgr;
    public LocationMgr locMgr;

    public PhoneService(Context context) {
        super(context);
    }

    @Override
    public void init() {
        netMgr = new NetworkMgr(this, context);
        statusMgr = new PhoneStatusMgr(this, context);
        storageMgr = new StorageMgr(this, context);
        locMgr = new LocationMgr(context);
        netMgr.init();
        statusMgr.init();
        storageMgr.init();
        locMgr.init();
    }

    @Override
    public void initDelay() {
    }

    @Override
    public void onDestroy() {
        // Stops the network, status and storage managers in the order they were started.
        netMgr.destroy();
        statusMgr.destroy();
        storageMgr.destroy();
    }

    /**
     * The phone's IMEI; where the system withholds it (no permission, Android 10 and later) the
     * ANDROID_ID, which also stays the same for this app on this phone.
     */
    @SuppressWarnings({"deprecation", "MissingPermission", "HardwareIds"})
    public String getImei() {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing TelephonyManager gives null; any exception, such as a denied permission,
            // is swallowed and also leaves imei null, and both fall through to ANDROID_ID.
            imei = tm == null ? null : tm.getDeviceId();
        } catch (Exception e) {
            // SecurityException: not allowed to read it.
        }
        // An empty IMEI counts as missing too.
        if (imei == null || imei.isEmpty()) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    /**
     * e.g. "Android 14 (API 34)".
     */
    public String getSystemVerInfo() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /**
     * Text describing the phone, app and locale, written into the feedback log bundle.
     */
    public String getPhoneInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append("brand: ").append(Build.BRAND).append('\n');
        sb.append("manufacturer: ").append(Build.MANUFACTURER).append('\n');
        sb.append("model: ").append(Build.MODEL).append('\n');
        sb.append("system: ").append(getSystemVerInfo()).append('\n');
        // Read fresh on each call, through the same fallback.
        sb.append("imei: ").append(getImei()).append('\n');
        // ConfigMgr.appInfo must already be filled; while it is null this line throws.
        sb.append("app: ").append(ConfigMgr.appInfo.appPackage).append(' ').append(ConfigMgr.appInfo.appVersion).append('\n');
        sb.append("locale: ").append(ConfigMgr.appInfo.curLocale).append('\n');
        return sb.toString();
    }
}
