/*
 * Value object for one battery reading, compared by all three fields.
 */
package com.dalterex.app.core.modules.base.model;

/**
 * Battery state from the ACTION_BATTERY_CHANGED extras (level of scale, BatteryManager status).
 */
public class BatteryInfo {
    public int level;
    public int scale;
    public int status;

    public BatteryInfo() {
    }

    public BatteryInfo(int level, int scale, int status) {
        this.level = level;
        this.scale = scale;
        this.status = status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BatteryInfo)) return false;
        BatteryInfo other = (BatteryInfo) o;
        // Equal only when level, scale and status all match, so a repeat of the same reading can
        // be recognised.
        return level == other.level && scale == other.scale && status == other.status;
    }

    @Override
    public int hashCode() {
        // Consistent with equals: level 50, scale 100, status 2 gives (50*31+100)*31+2 = 51152.
        return (level * 31 + scale) * 31 + status;
    }
}
