/*
 * Holds a camera's reported state as public fields that start at sentinel defaults, and adds
 * predicates that turn the sdcardState and emmcState codes into storage checks. setBatteryCapactiy
 * reports whether the level changed, so a caller can act only on real changes. The card predicates
 * all read the same sdcardState field, so one update changes every answer at once.
 */
package com.dalterex.app.core.modules.camera.model;

/**
 * Live state of a connected camera (the type of {@code device.status}).
 * <p>
 * sdcardState: 0 card OK, 2 no card, 3 card error, 9 slow card (works, format advised),
 * 10/11/12 card needs formatting, 13 formatting, 99 unknown error.
 */
public class DeviceStatus {
    public boolean isConnected;
    /**
     * Starts at 0, so a status that was never updated counts as card OK and isTFCanWork is true.
     */
    public int sdcardState = 0;
    /** Built-in storage: 0 OK, -1 none / unknown. */
    public int emmcState = -1;
    /** GPS fix: -99 unknown / no GPS, -999 GPS present without fix, other values from the device. */
    public int gpsStatus = -99;
    /** Battery level in percent, -1 unknown. */
    public int batteryCapactiy = -1;
    public boolean isCanDeleteFile = true;
    public String updateSourceUrl;
    public String workMode;
    /** Per-satellite signal levels; non-null when the camera reports them. */
    public int[] gpsSignalArray;
    /** Battery state as the camera reports it (1..5 level, 4/5 charging / external power, -1 unknown). */
    private int batteryStatus = -1;

    public int getBatteryStatus() {
        return batteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    /** Stores the battery level; returns true when it changed. */
    public boolean setBatteryCapactiy(int capacity) {
        // The level is stored either way; for example, a stored 80 with a new 80 returns false,
        // and a new 75 returns true.
        boolean changed = batteryCapactiy != capacity;
        batteryCapactiy = capacity;
        return changed;
    }

    public boolean isTFUnPlugin() {
        return sdcardState == 2;
    }

    public boolean isTFSlowNeedFormat() {
        return sdcardState == 9;
    }

    public boolean isTFExpNeedFormat() {
        // Codes 3 (error) and 13 (formatting) are not in this set, so they do not report "needs
        // format".
        return sdcardState == 10 || sdcardState == 11 || sdcardState == 12;
    }

    /** The card can record (also a slow card). */
    public boolean isTFCanWork() {
        return sdcardState == 0 || sdcardState == 9;
    }

    /** The card is fully OK. */
    public boolean isStorageOk() {
        return sdcardState == 0;
    }

    /** Some storage can record: the card, or else the built-in eMMC. */
    public boolean isStorageCanWork() {
        // With no card (2) and emmcState 0 this is still true; with a card error (3) and emmcState
        // -1 it is false.
        return isTFCanWork() || emmcState == 0;
    }
}
