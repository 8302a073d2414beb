/*
 * Entity for one version record, used both as a row in the local store and as the parsed form of a
 * server item. A merge keeps a stored row's id and localPath while refreshing the rest through
 * copyServerData. For example, with stored row id 7 and a fresh server record whose id is null,
 * calling server.copyServerData(stored) and then VersionDaoPlus.save(stored) replaces row 7. The
 * downloaded file path survives. Saving the server object itself instead would insert a new row,
 * because its id is null.
 */
package com.dalterex.app.core.modules.update.model;

/**
 * One version record from the cloud (greenDAO entity, table VERSION): an app release keyed by the
 * app model, or a firmware package keyed by "brand@@model". localPath is the downloaded file and
 * is kept on this phone only.
 */
public class Version {

    /**
     * Null until the record is first saved; a null id makes save insert rather than replace.
     */
    public Long id;
    /** App model, or "brand@@model" for device firmware. */
    public String model;
    public String version;
    public String desc;
    public String downloadPath;
    /**
     * Not copied by copyServerData, so a refresh from the server never loses the downloaded file
     * path.
     */
    public String localPath;
    public String md5;
    /** The firmware version a main or inner package upgrades from. */
    public String oldversion;
    /** 1: the app is downloaded in the browser from downloadPath. */
    public int resp;
    /** 10: the update is forced (the prompt cannot be cancelled). */
    public int suggest;
    /** 1 device firmware (main or inner), 4 edog, 5 radar; other values are not device packages. */
    public int category;

    public Version() {
    }

    /**
     * Sets every field including id and localPath, unlike copyServerData.
     */
    public Version(Long id, String model, String version, String desc, String downloadPath, String localPath,
                   String md5, String oldversion, int resp, int suggest, int category) {
        this.id = id;
        this.model = model;
        this.version = version;
        this.desc = desc;
        this.downloadPath = downloadPath;
        this.localPath = localPath;
        this.md5 = md5;
        this.oldversion = oldversion;
        this.resp = resp;
        this.suggest = suggest;
        this.category = category;
    }

    /**
     * Copies the fields the server sends into target. The target's id and localPath stay.
     */
    public void copyServerData(Version target) {
        // target must not be null. Every server field is overwritten, including with null when the
        // server left it out.
        target.model = model;
        target.version = version;
        target.desc = desc;
        target.downloadPath = downloadPath;
        target.md5 = md5;
        target.oldversion = oldversion;
        target.resp = resp;
        target.suggest = suggest;
        target.category = category;
    }

    /**
     * The description to show, "" when there is none.
     */
    public String getShowDesc() {
        // Lets display code skip the null check; an empty desc is returned as it is.
        return desc == null ? "" : desc;
    }

    /**
     * Bean accessors over the public fields with no checks, so a field and its getter or setter
     * are interchangeable.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getOldversion() {
        return oldversion;
    }

    public void setOldversion(String oldversion) {
        this.oldversion = oldversion;
    }

    public int getResp() {
        return resp;
    }

    public void setResp(int resp) {
        this.resp = resp;
    }

    public int getSuggest() {
        return suggest;
    }

    public void setSuggest(int suggest) {
        this.suggest = suggest;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }
}
