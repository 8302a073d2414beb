package sdk.media.core.player;

/**
 * A player could not open or play its media.
 */
public class PlayerException extends RuntimeException {
}
