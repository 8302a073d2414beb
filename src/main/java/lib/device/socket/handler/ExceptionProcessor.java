package lib.device.socket.handler;

/**
 * Error handling of a camera socket parser. The Vii mail parser creates one and keeps nothing of
 * it, so it carries no state.
 */
public class ExceptionProcessor {
}
