/*
 * Wraps an iCatch camera's property and control objects so that each setting is a single call
 * returning a plain value. Integer settings go through setIntValue and getProperty, and text
 * settings go through setString. Every SDK call is wrapped, so an exception is logged and becomes
 * false or -1 instead of reaching the caller. The property ids are fixed constants passed straight
 * to the SDK.
 */
package app.stabilization;

import com.icatchtek.control.customer.ICatchCameraControl;
import com.icatchtek.control.customer.ICatchCameraProperty;

import lib.base.util.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Settings of an iCatch camera: its numbered properties (PTP codes 0x5xxx, vendor codes 0xDxxx)
 * and the card and clock functions. SDK failures are logged and read as false or -1.
 */
public class DeviceSettingsManager {
    public static final String TAG = "DeviceSettingsManager";
    public static final int PROP_IMAGE_SIZE = 0x5003;
    public static final int PROP_DATE_TIME = 0x5011;
    public static final int PROP_DATE_STAMP = 0xD607;
    public static final int PROP_UP_SIDE = 0xD614;
    public static final int PROP_WIFI_SSID = 0xD834;
    public static final int PROP_WIFI_PASSWORD = 0xD835;
    public static final int PROP_TIME_ZONE = 0xD83E;

    public final ICatchCameraProperty property;
    public final ICatchCameraControl control;

    public DeviceSettingsManager(ICatchCameraProperty property, ICatchCameraControl control) {
        this.property = property;
        this.control = control;
    }

    public boolean setIntValue(int propertyId, int value) {
        try {
            return property.setPropertyValue(propertyId, value);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    /**
     * Same as setIntValue.
     */
    public boolean setProperty(int propertyId, int value) {
        return setIntValue(propertyId, value);
    }

    /** The current value, -1 when it cannot be read. */
    public int getProperty(int propertyId) {
        // -1 also marks a failed read, so a property whose real value is -1 cannot be told apart
        // from a failure.
        try {
            return property.getCurrentPropertyValue(propertyId);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return -1;
        }
    }

    /** Whether the camera has this property. */
    public boolean isFlagSet(int propertyId) {
        // An SDK exception here reads as the property not being supported.
        try {
            return property.supportProperty(propertyId);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    /** Reads a property back from the camera after a write, so the value the camera took is current. */
    public int resetParam(int propertyId) {
        // This only reads and writes nothing, so call it after a setter to learn the value the
        // camera kept.
        return getProperty(propertyId);
    }

    public boolean isSdcardPresent() {
        try {
            return control.isSDCardExist();
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }

    /** Photo size as the camera names it, e.g. "4000x3000". */
    public boolean setCaptureResolution(String size) {
        return setString(PROP_IMAGE_SIZE, size);
    }

    /** Date stamp on recordings (0 off). */
    public boolean setOsdValue(int value) {
        return setIntValue(PROP_DATE_STAMP, value);
    }

    /** Upside-down picture (0 off, 1 on). */
    public boolean setVerticalFlip(int value) {
        return setIntValue(PROP_UP_SIDE, value);
    }

    public boolean changeUsername(String ssid) {
        return setString(PROP_WIFI_SSID, ssid);
    }

    public boolean changePassword(String password) {
        return setString(PROP_WIFI_PASSWORD, password);
    }

    /** Sets the camera clock to the phone's local time, "yyyyMMdd'T'HHmmss". */
    public boolean syncDatetime() {
        // Locale.US keeps the digits ASCII whatever the phone's language is set to.
        String now = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(new Date());
        return setString(PROP_DATE_TIME, now);
    }

    /** Sets the camera time zone to the phone's, as "GMT+hh:mm". */
    public boolean syncTimezone() {
        // getOffset includes daylight saving at the current moment, and dividing the milliseconds
        // by 60000 gives minutes.
        int offsetMin = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        // The sign is chosen on its own and hours and minutes come from the absolute value, so
        // -210 minutes gives "GMT-03:30" and 330 gives "GMT+05:30".
        String zone = String.format(Locale.US, "GMT%s%02d:%02d", offsetMin < 0 ? "-" : "+",
                Math.abs(offsetMin) / 60, Math.abs(offsetMin) % 60);
        return setString(PROP_TIME_ZONE, zone);
    }

    /**
     * Used for the text-valued ids: image size, clock, time zone, Wi-Fi name and password.
     */
    private boolean setString(int propertyId, String value) {
        try {
            return property.setStringPropertyValue(propertyId, value);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return false;
        }
    }
}
