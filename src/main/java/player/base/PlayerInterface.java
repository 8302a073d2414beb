/*
 * Callbacks a live player takes from outside: the data port, and engine events with or without an
 * argument.
 */
package player.base;

/**
 * Live players that take the camera's data port and the events of their stream engine; the
 * preview controllers cast the player to it before a start.
 */
public interface PlayerInterface {

    void setDataPort(int port);

    void onEvent(int event);

    void onEventPair(int event, int arg1);
}
