/*
 * Mutable settings entity that ConfigInfoDao stores as one row; its getters and setters are what
 * the DAO reads and writes.
 */
package com.dalterex.app.core.modules.base.model;

/**
 * The app's user settings, one row in the CONFIG_INFO table (ConfigInfoDao): language and whether
 * it follows the system (1), date-time pattern (VTimeFormat.full), automatic image download (2 =
 * on), speed unit label and the hardware-decoder switch.
 */
public class ConfigInfo {
    /**
     * Null until the first insert; ConfigInfoDao then sets it to the new rowid.
     */
    public Long id;
    public String language;
    public String country;
    /**
     * Stored NOT NULL, and a new object holds 0.
     */
    public int isLanguageFollowSystem;
    public String timeFormat;
    public int autoDownImg;
    /**
     * The "km/h" default applies only to the no-arg constructor; the full constructor, and with it
     * a NULL column read by the DAO, can leave null.
     */
    public String speedUnit = "km/h";
    /**
     * Stored as 1 or 0 in IS_HW_DECODER.
     */
    public boolean isHwDecoder;

    public ConfigInfo() {
    }

    /**
     * The parameter order follows the table's column order, which is the order
     * ConfigInfoDao.readEntity passes its values in.
     */
    public ConfigInfo(Long id, String language, String country, int isLanguageFollowSystem,
                      String timeFormat, int autoDownImg, String speedUnit, boolean isHwDecoder) {
        this.id = id;
        this.language = language;
        this.country = country;
        this.isLanguageFollowSystem = isLanguageFollowSystem;
        this.timeFormat = timeFormat;
        this.autoDownImg = autoDownImg;
        this.speedUnit = speedUnit;
        this.isHwDecoder = isHwDecoder;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getIsLanguageFollowSystem() {
        return isLanguageFollowSystem;
    }

    public void setIsLanguageFollowSystem(int isLanguageFollowSystem) {
        this.isLanguageFollowSystem = isLanguageFollowSystem;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    public int getAutoDownImg() {
        return autoDownImg;
    }

    public void setAutoDownImg(int autoDownImg) {
        this.autoDownImg = autoDownImg;
    }

    public String getSpeedUnit() {
        return speedUnit;
    }

    public void setSpeedUnit(String speedUnit) {
        this.speedUnit = speedUnit;
    }

    /**
     * Named with get rather than is, the name ConfigInfoDao calls.
     */
    public boolean getIsHwDecoder() {
        return isHwDecoder;
    }

    public void setIsHwDecoder(boolean isHwDecoder) {
        this.isHwDecoder = isHwDecoder;
    }
}
