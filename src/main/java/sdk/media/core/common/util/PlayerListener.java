/*
 * Callback a player uses to report that preparation has finished.
 */
package sdk.media.core.common.util;

/**
 * Told by a player when its media is prepared, with whether the video size is known by then.
 */
public interface PlayerListener {

    void onPrepared(boolean videoSizeKnown);
}
