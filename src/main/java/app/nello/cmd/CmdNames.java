/*
 * Turns a numeric command id into a readable name for the log: the three known ids get their
 * constant's name and any other id gets a hex label.
 */
package app.nello.cmd;

/**
 * Names of the Nello command ids, for the log.
 */
public class CmdNames {
    public static final long DEVICE_INFO = 0x00000001L;
    public static final long HEARTBEAT = 0x11111111L;
    public static final long DISCONNECT = 0x11111112L;

    public static String nameOf(long cmdId) {
        if (cmdId == DEVICE_INFO) {
            return "DEVICE_INFO";
        } else if (cmdId == HEARTBEAT) {
            return "HEARTBEAT";
        } else if (cmdId == DISCONNECT) {
            return "DISCONNECT";
        }
        // %08X pads to at least eight upper-case hex digits, so id 0x22 prints as CMD_0x00000022.
        return String.format("CMD_0x%08X", cmdId);
    }
}
