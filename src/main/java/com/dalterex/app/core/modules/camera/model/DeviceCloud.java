/*
 * Holds one cloud-supplied record per camera and works out where its logo lives. The remote
 * location is devLogoPath itself. The local copy is named from that URL's file name under
 * StorageMgr.APP_IMG_THUMB_PATH, and isLocalExist checks that path so a caller can tell whether
 * the logo is already on the phone. bigDevLogoPath is stored, but none of these methods use it.
 */
package com.dalterex.app.core.modules.camera.model;

import app.util.FileUtils;
import app.util.StringUtils;

import com.dalterex.app.core.modules.base.service.StorageMgr;

import java.io.File;

/**
 * What the cloud knows about a camera (stored in DEVICE_CLOUD by DeviceCloudDao): its brand, model
 * and the logo images to show for it.
 */
public class DeviceCloud {
    /**
     * Null until the row is inserted; DeviceCloudDaoPlus.save then inserts instead of replacing.
     */
    public Long id;
    public String uuid;
    public String brand;
    public String model;
    /** Logo URL from the cloud. */
    public String devLogoPath;
    public String bigDevLogoPath;

    public DeviceCloud() {
    }

    /** All stored columns, in DeviceCloudDao order. */
    public DeviceCloud(Long id, String uuid, String brand, String model, String devLogoPath,
                       String bigDevLogoPath) {
        this.id = id;
        this.uuid = uuid;
        this.brand = brand;
        this.model = model;
        this.devLogoPath = devLogoPath;
        this.bigDevLogoPath = bigDevLogoPath;
    }

    /** Where the logo is kept on the phone, or null when the cloud gave none. */
    public String makeLocalPath() {
        // When StringUtils.isEmpty accepts devLogoPath there is no local path, and isLocalExist
        // then returns null too.
        if (StringUtils.isEmpty(devLogoPath)) {
            return null;
        }
        // Only the URL's file name is kept, with a logo_ prefix, so two URLs that end in the same
        // file name share one local file: if FileUtils.getFileName returns the last path segment,
        // .../a/x.png and .../b/x.png both map to logo_x.png.
        return StorageMgr.APP_IMG_THUMB_PATH + "logo_" + FileUtils.getFileName(devLogoPath);
    }

    /** Where the logo is downloaded from. */
    public String makeRemotePath() {
        // The stored URL is used as given, with no rewriting.
        return devLogoPath;
    }

    /** The downloaded logo, or null when it is not on the phone. */
    public File isLocalExist() {
        // Returns a File rather than a boolean: null both when there is no URL and when the file
        // has not been downloaded, so a null result alone does not tell which case applies.
        String path = makeLocalPath();
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.exists() ? file : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getDevLogoPath() {
        return devLogoPath;
    }

    public void setDevLogoPath(String devLogoPath) {
        this.devLogoPath = devLogoPath;
    }

    public String getBigDevLogoPath() {
        return bigDevLogoPath;
    }

    public void setBigDevLogoPath(String bigDevLogoPath) {
        this.bigDevLogoPath = bigDevLogoPath;
    }
}
