/*
 * Single-method callback for a player that moves through a list when playback of an item ends.
 */
package app.player;

/**
 * A player that goes on to the next item of its list when the current one ends.
 */
public interface EndablePlayer {

    void playNext();
}
