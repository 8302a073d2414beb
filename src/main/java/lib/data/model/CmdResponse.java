/*
 * A command-socket reply that carries ApiResult's status code together with the packet's command
 * id and its payload bytes.
 */
package lib.data.model;

import lib.net.api.ApiResult;

/**
 * One packet a Nello camera (devApiType 5) sent on its command socket: the command id and the
 * data bytes after the 12-byte header. {@code code} is 0 for an answer, -1 when not connected,
 * 4120 when no answer came in time.
 */
public class CmdResponse extends ApiResult {
    public long cmdId;
    public byte[] data;
    public int dataLength;
}
