/*
 * Holds per-device camera feature switches as public mutable fields with defaults, plus two checks
 * that read the wrapped Device. WDR support comes from its params and GPS presence from its
 * status, so the device must be non-null before either check is called.
 */
package app.camera.config;

import com.dalterex.app.core.modules.camera.model.Device;

public class DeviceCameraConfig implements CameraConfigExt {
    public Device device;
    public boolean wdrEnabled=false;
    public boolean gpsEnabled=false;
    public boolean audioEnabled=true;
    public boolean motionEnabled=false;
    public boolean photoEnabled=true;
    public boolean timelapseEnabled=false;
    public boolean parkingEnabled=true;
    public boolean rawEnabled=true;
    public boolean lapseEnabled=false;
    public boolean hdrEnabled=false;

    public DeviceCameraConfig(Device device) {
        this.device = device;
    }
    @Override
    public boolean isWdrSupported() {
        // A wdrSwitch of -1 or lower means unsupported; 0 and above means supported.
        return device.params.wdrSwitch>-1;
    }
    @Override
    public boolean isMotionEnabled() {
        return motionEnabled;
    }
    @Override
    public boolean isGpsEnabled() {
        return gpsEnabled;
    }
    @Override
    public boolean isWdrEnabled() {
        return wdrEnabled;
    }

    @Override
    public boolean isPhotoEnabled() {
        return photoEnabled;
    }

    @Override
    public boolean isAudioEnabled() {
        return audioEnabled;
    }

    public boolean isParkingEnabled() {
        return parkingEnabled;
    }

    public boolean hasGpsStatus() {
        // Only a gpsStatus of exactly -99 means no GPS status; every other value, other negatives
        // included, counts as present.
        return device.status.gpsStatus!=-99;
    }

    @Override
    public boolean isTimelapseEnabled() {
        return false;
    }

    public boolean isLapseEnabled() {
        return lapseEnabled;
    }

    public boolean isRawEnabled() {
        return rawEnabled;
    }
}
