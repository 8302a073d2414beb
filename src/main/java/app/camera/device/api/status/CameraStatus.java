/*
 * The codes are plain mutable instance fields rather than constants, so a caller can change a code
 * on one CameraStatus without affecting others.
 */
package app.camera.device.api.status;

/**
 * Property codes of an iCatch camera (devApiType 8) for the settings the app reads and writes.
 * Standard PTP codes where the setting has one (0x5004 compression), the iCatch video codes for
 * time-lapse (0xD611 interval, 0xD612 duration), and vendor codes (0xD7xx) for the rest, in the
 * range of the power-off, volume and screen codes the sender uses as literals (0xD721-0xD725).
 */
public class CameraStatus {
    /** Rear camera present / shown (1 = two cameras). */
    public int camNumProperty = 0xD727;
    /** Microphone state (read). */
    public int micProperty = 0xD729;
    /** Microphone on/off (write). */
    public int voiceMicParamId = 0xD729;
    /**
     * This field and those below have no comments of their own. They are used as they stand, and
     * each setting's meaning comes from the code that sends it.
     */
    public int rebootParamId = 0xD72B;
    public int resetParamId = 0xD72C;
    /**
     * This is the one field here that takes its code from the standard PTP range rather than the
     * vendor range.
     */
    public int captureQualityParamId = 0x5004;
    public int startupVoiceParamId = 0xD72D;
    /**
     * The two time-lapse settings use the iCatch video codes 0xD611 and 0xD612, not the 0xD7xx
     * vendor block.
     */
    public int timelapseFrameRateParamId = 0xD611;
    public int timelapseDurationParamId = 0xD612;
    public int speedUnitParamId = 0xD72F;
    public int motionCheckParamId = 0xD731;
    public int wdrParamId = 0xD733;
}
