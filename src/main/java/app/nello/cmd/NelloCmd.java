/*
 * Builds one outgoing command packet: create sets the command id and the answer id, the caller
 * fills in seq and any data, and toBytes writes the 12-byte header followed by the data.
 */
package app.nello.cmd;

/**
 * One command for a Nello camera's command socket (NelloMgr). On the wire a packet is a 12-byte
 * header and the data: bytes 0-1 FF F0, 2-3 version, 4-5 sequence, 6-9 command id, 10-11 data
 * size, numbers little-endian as NelloMgr reads them back.
 */
public class NelloCmd {
    public static final int VERSION = 1;

    public int seq;
    public long cmdId;
    /** Command id of the expected answer; -1 when the camera sends none. */
    public long rspId;
    public byte[] data;

    /**
     * A command without data. The camera answers with the same id, except to DISCONNECT, which it
     * does not answer.
     */
    public static NelloCmd create(long cmdId) {
        NelloCmd cmd = new NelloCmd();
        cmd.cmdId = cmdId;
        // -1 marks DISCONNECT as a command with no answer to wait for; every other id expects an
        // answer carrying the same id.
        cmd.rspId = cmdId == CmdNames.DISCONNECT ? -1L : cmdId;
        return cmd;
    }

    public byte[] toBytes() {
        int size = data == null ? 0 : data.length;
        byte[] packet = new byte[12 + size];
        packet[0] = (byte) 0xff;
        packet[1] = (byte) 0xf0;
        putShort(packet, 2, VERSION);
        putShort(packet, 4, seq);
        // Only the low 32 bits of cmdId go out, lowest byte first, so DISCONNECT 0x11111112
        // becomes 12 11 11 11.
        packet[6] = (byte) cmdId;
        packet[7] = (byte) (cmdId >> 8);
        packet[8] = (byte) (cmdId >> 16);
        packet[9] = (byte) (cmdId >> 24);
        // The size field keeps only the low 16 bits, so data must stay at most 65535 bytes for the
        // header to match the body.
        putShort(packet, 10, size);
        if (size > 0) {
            System.arraycopy(data, 0, packet, 12, size);
        }
        return packet;
    }

    private static void putShort(byte[] b, int off, int v) {
        b[off] = (byte) v;
        b[off + 1] = (byte) (v >> 8);
    }

    @Override
    public String toString() {
        return "NelloCmd{" + CmdNames.nameOf(cmdId) + ", seq=" + seq + ", rspId=" + rspId
                + ", size=" + (data == null ? 0 : data.length) + "}";
    }
}
