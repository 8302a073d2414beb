/*
 * Called with the fields of one GPCamLib callback. Only ACK and NAK change anything here, and any
 * other type is ignored. The values table keeps the last payload per index until it is replaced.
 */
package app.camera.gopluscmd.handler;

import android.util.SparseArray;

import lib.base.util.Logger;

/**
 * Menu-mode answers of a GoPlus camera (GPCamLib mode 4): the value bytes of each acknowledged
 * parameter command are kept by command index; a refused command (NAK) is logged.
 */
public class MenuCommandHandler {
    public static final String TAG = "GoPlusMenuHandler";
    public static final int TYPE_ACK = 2;
    public static final int TYPE_NAK = 3;

    /** Data of the acknowledged get/set parameter commands, by command index. */
    public final SparseArray<byte[]> values = new SparseArray<>();

    public void handle(int cmdIndex, int type, int mode, int cmdId, int dataSize, byte[] data) {
        // A NAK is only logged, and nothing is stored for its index.
        if (type == TYPE_NAK) {
            Logger.warn(TAG, "menu command " + cmdId + " refused, index " + cmdIndex);
            return;
        }
        if (type == TYPE_ACK) {
            // The copy is limited by both the reported size and the array's length. For example, a
            // dataSize of 8 with a 4-byte array copies 4 bytes. A negative size, or null data,
            // stores an empty array.
            byte[] value = new byte[Math.max(0, Math.min(dataSize, data == null ? 0 : data.length))];
            if (value.length > 0) {
                System.arraycopy(data, 0, value, 0, value.length);
            }
            // A later ACK with the same index replaces the earlier value.
            values.put(cmdIndex, value);
        }
    }
}
