package app.camera.config;

/**
 * Per-device features of the camera settings screen, implemented by DeviceCameraConfig.
 */
public interface CameraConfigExt {

    /** Wide-dynamic row. */
    boolean isWdrSupported();

    /** Restore-factory row. */
    boolean isMotionEnabled();

    /** Wi-Fi password row. */
    boolean isGpsEnabled();

    /** Wi-Fi name row. */
    boolean isWdrEnabled();

    /** Firmware-version row. */
    boolean isPhotoEnabled();

    /** SD-format row. */
    boolean isAudioEnabled();

    /** E-dog/radar row. */
    boolean isTimelapseEnabled();
}
