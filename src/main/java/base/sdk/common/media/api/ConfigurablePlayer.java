package base.sdk.common.media.api;

/**
 * A player whose stream resolution and bitrate the preview screen chooses per camera.
 */
public interface ConfigurablePlayer {

    void setResolution(int x, int y);

    void setBitrate(int bitrate);
}
