/*
 * Describes one storage entry of a camera and orders entries by their index string: a shorter
 * index sorts first, then lexically, so "2" comes before "10". A null index counts as the empty
 * string. getStatus reads the state from the Device passed in, not from this object.
 */
package com.dalterex.app.core.modules.camera.model;

/**
 * One storage of a camera (SD card or built-in eMMC) from its storage list. Sorted by index.
 */
public class DeviceSdCard implements Comparable<DeviceSdCard> {
    public String driver;
    public String name;
    public String index;
    /** "0" SD card, other values built-in storage. */
    public String type;
    public long sdFree;
    public long sdCapacity;
    public long sdUsed;

    /** The state of this storage in sdcardState terms: the card's state, or the eMMC's. */
    public int getStatus(Device device) {
        if ("0".equals(type)) {
            return device.status.sdcardState;
        }
        // Any eMMC state other than 0 (for example -1) maps to 2, the "no card" code, so callers
        // can test both kinds of storage with one set of codes.
        return device.status.emmcState == 0 ? 0 : 2;
    }

    @Override
    public int compareTo(DeviceSdCard o) {
        String a = index == null ? "" : index;
        String b = o.index == null ? "" : o.index;
        // Comparing lengths first makes digit strings order as numbers: "9" against "10" returns 1
        // - 2 = -1.
        if (a.length() != b.length()) {
            return a.length() - b.length();
        }
        return a.compareTo(b);
    }
}
