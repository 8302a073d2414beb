/*
 * Declares the feature switches each app mode answers. The three default methods give a preset
 * that a mode overrides only where it differs.
 */
package app.camera.config;

/**
 * App-wide camera feature switches, one implementation per app mode (chosen by
 * DeviceAdapterRegistry.selectAdapter). The capability classes override the feature defaults.
 */
public interface CameraConfig {

    boolean isCacheEnabled();

    boolean isPreviewEnabled();

    boolean isDebugMode();

    boolean isSdkSupported();

    boolean isDownloadSupported();

    boolean isShareSupported();

    boolean isCloudSupported();

    /**
     * Album download rules apply (DeviceFeatures.isCanDownloadAlbum); on unless a mode turns it off.
     */
    default boolean isFeatureE() {
        return true;
    }

    /**
     * Playback speed control in the player; on unless a mode turns it off.
     */
    default boolean isFeatureF() {
        return true;
    }

    /**
     * Fit-screen switch in the player; off unless a mode turns it on.
     */
    default boolean isFeatureEnabled() {
        // Unlike the two defaults above, this one is off, so a mode must override it to show the
        // switch.
        return false;
    }
}
