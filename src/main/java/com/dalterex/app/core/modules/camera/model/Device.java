/*
 * Holds one dashcam as both a stored row and a live connection. The fields up to encodec are the
 * stored columns, which the all-columns constructor takes in DeviceDao's column order; the fields
 * after them are filled while the app talks to the camera. The settings, status, record and
 * capacity objects belong to each instance. clearStatus resets only the per-connection parts, and
 * getTransportLayer lazily creates one command and one file transport per Device. equals and
 * hashCode go by devUuid alone, not by the database id.
 */
package com.dalterex.app.core.modules.camera.model;

import android.net.Network;

import app.device.cam.ConfigSection;
import base.network.TransportLayer;

/**
 * A dashcam the app knows: the fields stored in the DEVICE table (DeviceDao, in its column order),
 * and what the app learns while connected to it (status, settings, record state, stream URLs).
 */
public class Device {
    /** Transport kinds for {@link #getTransportLayer(int)}: commands and files. */
    public static final int CMD_TP = 0;
    public static final int FILE_TP = 1;

    // ---- stored (DEVICE table)
    public Long id;
    public int devType;
    public int useType;
    public int mailSocketPort;
    public int loginLevel;
    public String devUuid;
    public String appModel;
    public String model;
    public String brand;
    public String sp;
    public String soc;
    public String emmc;
    public String orderNum;
    public String deviceName;
    public String ipAddrStr;
    public String version;
    public String hardversion;
    public int uCode;
    /**
     * Milliseconds set by DeviceDaoPlus.updateLastLoginByBssid; the DAO's ordered reads sort
     * cameras by it.
     */
    public long lastAccessDate;
    public int weight;
    public String bssid;
    public String ssid;
    public String wifiPwd;
    public String gpsid;
    public String innerModel;
    public String innerVersion;
    public String edogModel;
    public String edogVersion;
    public String radarModel;
    public String radarVersion;
    public String updateUrlAction;
    public int supportMailSocket;
    public long sdCapacity;
    /**
     * One of the two counts isMultiCam and DeviceParamInfo.getCamCount compare; 0 until known.
     */
    public int camCount;
    public int encodec;

    // ---- runtime only
    /** Chip family: 1 NVT, 2 MStar, 3 Hisilicon, 4 Jieli, 5 Nello, 6 AllWinner, 7 GoPlus, 8 iCatch, 9 Huiying, 10 Vii. */
    public int devApiType;
    /** The phone's address on the camera's Wi-Fi. */
    public String appIp;
    /** The Wi-Fi network the camera is reached on. */
    public Network network;
    /**
     * Cleared by clearStatus; getLiveUrl prefers it to photoLiveUrl when it is non-empty.
     */
    public String streamLiveUrl;
    public String photoLiveUrl;
    /** "tcp" or "udp". */
    public String streamTransport;
    public String streamType;
    /** Local port the preview player reads the camera's A/V data from. */
    public int avDataPort;
    /**
     * Created with the object and not reset by clearStatus, so the settings from the last
     * connection stay until they are reloaded.
     */
    public DeviceParamInfo params = new DeviceParamInfo();
    /**
     * Replaced with a new object by clearStatus; isConnected reads its flag.
     */
    public DeviceStatus status = new DeviceStatus();
    public RecordInfo recordInfo = new RecordInfo();
    /**
     * Kept across clearStatus, like params and cmdMap.
     */
    public DeviceCapacity capacity = new DeviceCapacity();
    /** The device's own command table (keyed by AbsApi name); overrides the AbsApi defaults. */
    public ConfigSection cmdMap;

    /**
     * Created on the first getTransportLayer call for its kind and reused afterwards; clearStatus
     * does not touch either transport.
     */
    private TransportLayer cmdTransport;
    private TransportLayer fileTransport;

    /**
     * Leaves id null, so DeviceDaoPlus.save inserts a new row for it.
     */
    public Device() {
    }

    /** All stored columns, in DeviceDao order. */
    public Device(Long id,
            int devType,
            int useType,
            int mailSocketPort,
            int loginLevel,
            String devUuid,
            String appModel,
            String model,
            String brand,
            String sp,
            String soc,
            String emmc,
            String orderNum,
            String deviceName,
            String ipAddrStr,
            String version,
            String hardversion,
            int uCode,
            long lastAccessDate,
            int weight,
            String bssid,
            String ssid,
            String wifiPwd,
            String gpsid,
            String innerModel,
            String innerVersion,
            String edogModel,
            String edogVersion,
            String radarModel,
            String radarVersion,
            String updateUrlAction,
            int supportMailSocket,
            long sdCapacity,
            int camCount,
            int encodec) {
        // Only stored columns are set here; params, status, recordInfo and capacity get fresh
        // objects from their initializers, and the transports stay null.
        this.id = id;
        this.devType = devType;
        this.useType = useType;
        this.mailSocketPort = mailSocketPort;
        this.loginLevel = loginLevel;
        this.devUuid = devUuid;
        this.appModel = appModel;
        this.model = model;
        this.brand = brand;
        this.sp = sp;
        this.soc = soc;
        this.emmc = emmc;
        this.orderNum = orderNum;
        this.deviceName = deviceName;
        this.ipAddrStr = ipAddrStr;
        this.version = version;
        this.hardversion = hardversion;
        this.uCode = uCode;
        this.lastAccessDate = lastAccessDate;
        this.weight = weight;
        this.bssid = bssid;
        this.ssid = ssid;
        this.wifiPwd = wifiPwd;
        this.gpsid = gpsid;
        this.innerModel = innerModel;
        this.innerVersion = innerVersion;
        this.edogModel = edogModel;
        this.edogVersion = edogVersion;
        this.radarModel = radarModel;
        this.radarVersion = radarVersion;
        this.updateUrlAction = updateUrlAction;
        this.supportMailSocket = supportMailSocket;
        this.sdCapacity = sdCapacity;
        this.camCount = camCount;
        this.encodec = encodec;
    }

    /**
     * Reads the flag of the current status object, which clearStatus replaces.
     */
    public boolean isConnected() {
        return status.isConnected;
    }

    /** Forgets the live state of the last connection (connected flag, storage, battery, GPS, recording). */
    public void clearStatus() {
        // Only status, record state and stream URLs are reset; params, capacity, cmdMap, network,
        // appIp and the transports survive to the next connection.
        status = new DeviceStatus();
        recordInfo = new RecordInfo();
        streamLiveUrl = null;
        photoLiveUrl = null;
    }

    public boolean isMultiCam() {
        // Either source suffices: camCount 1 with camNumOptions {"0","1"} gives true, and camCount
        // 2 with null options also gives true.
        return camCount > 1 || (params.camNumOptions != null && params.camNumOptions.length > 1);
    }

    /** The live preview URL: the video stream, else the photo-mode stream. */
    public String getLiveUrl() {
        // An empty stream URL counts as absent; the result is null when both URLs are missing.
        return streamLiveUrl != null && !streamLiveUrl.isEmpty() ? streamLiveUrl : photoLiveUrl;
    }

    /** The HTTP link for commands ({@link #CMD_TP}) or files ({@link #FILE_TP}). */
    public synchronized TransportLayer getTransportLayer(int type) {
        // synchronized so that two threads asking at once share one transport of each kind; any
        // type other than FILE_TP gets the command transport.
        if (type == FILE_TP) {
            if (fileTransport == null) {
                fileTransport = new TransportLayer(this, FILE_TP);
            }
            return fileTransport;
        }
        if (cmdTransport == null) {
            cmdTransport = new TransportLayer(this, CMD_TP);
        }
        return cmdTransport;
    }

    public boolean isSameModelAndBrand(String model, String brand) {
        // Case-insensitive; a null argument or a null stored model or brand gives false, so two
        // unknown devices never match.
        return model != null && model.equalsIgnoreCase(this.model)
                && brand != null && brand.equalsIgnoreCase(this.brand);
    }

    public boolean isSameModelAndSp(String model, String sp) {
        // Same rules as isSameModelAndBrand, but the second field is sp.
        return model != null && model.equalsIgnoreCase(this.model)
                && sp != null && sp.equalsIgnoreCase(this.sp);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getDevType() {
        return devType;
    }

    public void setDevType(int devType) {
        this.devType = devType;
    }

    public int getUseType() {
        return useType;
    }

    public void setUseType(int useType) {
        this.useType = useType;
    }

    public int getMailSocketPort() {
        return mailSocketPort;
    }

    public void setMailSocketPort(int mailSocketPort) {
        this.mailSocketPort = mailSocketPort;
    }

    public int getLoginLevel() {
        return loginLevel;
    }

    public void setLoginLevel(int loginLevel) {
        this.loginLevel = loginLevel;
    }

    public String getDevUuid() {
        return devUuid;
    }

    public void setDevUuid(String devUuid) {
        this.devUuid = devUuid;
    }

    public String getAppModel() {
        return appModel;
    }

    public void setAppModel(String appModel) {
        this.appModel = appModel;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getSp() {
        return sp;
    }

    public void setSp(String sp) {
        this.sp = sp;
    }

    public String getSoc() {
        return soc;
    }

    public void setSoc(String soc) {
        this.soc = soc;
    }

    public String getEmmc() {
        return emmc;
    }

    public void setEmmc(String emmc) {
        this.emmc = emmc;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIpAddrStr() {
        return ipAddrStr;
    }

    public void setIpAddrStr(String ipAddrStr) {
        this.ipAddrStr = ipAddrStr;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getHardversion() {
        return hardversion;
    }

    public void setHardversion(String hardversion) {
        this.hardversion = hardversion;
    }

    public int getUCode() {
        return uCode;
    }

    public void setUCode(int uCode) {
        this.uCode = uCode;
    }

    public long getLastAccessDate() {
        return lastAccessDate;
    }

    public void setLastAccessDate(long lastAccessDate) {
        this.lastAccessDate = lastAccessDate;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getWifiPwd() {
        return wifiPwd;
    }

    public void setWifiPwd(String wifiPwd) {
        this.wifiPwd = wifiPwd;
    }

    public String getGpsid() {
        return gpsid;
    }

    public void setGpsid(String gpsid) {
        this.gpsid = gpsid;
    }

    public String getInnerModel() {
        return innerModel;
    }

    public void setInnerModel(String innerModel) {
        this.innerModel = innerModel;
    }

    public String getInnerVersion() {
        return innerVersion;
    }

    public void setInnerVersion(String innerVersion) {
        this.innerVersion = innerVersion;
    }

    public String getEdogModel() {
        return edogModel;
    }

    public void setEdogModel(String edogModel) {
        this.edogModel = edogModel;
    }

    public String getEdogVersion() {
        return edogVersion;
    }

    public void setEdogVersion(String edogVersion) {
        this.edogVersion = edogVersion;
    }

    public String getRadarModel() {
        return radarModel;
    }

    public void setRadarModel(String radarModel) {
        this.radarModel = radarModel;
    }

    public String getRadarVersion() {
        return radarVersion;
    }

    public void setRadarVersion(String radarVersion) {
        this.radarVersion = radarVersion;
    }

    public String getUpdateUrlAction() {
        return updateUrlAction;
    }

    public void setUpdateUrlAction(String updateUrlAction) {
        this.updateUrlAction = updateUrlAction;
    }

    public int getSupportMailSocket() {
        return supportMailSocket;
    }

    public void setSupportMailSocket(int supportMailSocket) {
        this.supportMailSocket = supportMailSocket;
    }

    public long getSdCapacity() {
        return sdCapacity;
    }

    public void setSdCapacity(long sdCapacity) {
        this.sdCapacity = sdCapacity;
    }

    public int getCamCount() {
        return camCount;
    }

    public void setCamCount(int camCount) {
        this.camCount = camCount;
    }

    public int getEncodec() {
        return encodec;
    }

    public void setEncodec(int encodec) {
        this.encodec = encodec;
    }

    /** Two records are the same camera when their uuids match. */
    @Override
    public boolean equals(Object o) {
        // A device with a null uuid equals only itself, so two unsaved devices never compare
        // equal.
        if (this == o) {
            return true;
        }
        if (!(o instanceof Device)) {
            return false;
        }
        Device other = (Device) o;
        return devUuid != null && devUuid.equals(other.devUuid);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null uuid falls back to identity. Changing devUuid while the object is
        // in a HashSet or used as a HashMap key leaves it under its old hash and it can no longer
        // be found.
        return devUuid != null ? devUuid.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        // Calls isConnected, so status must not be null here; wifiPwd is left out of the text.
        return "Device{id=" + id + ", devType=" + devType + ", devApiType=" + devApiType
                + ", uuid=" + devUuid + ", brand=" + brand + ", model=" + model + ", sp=" + sp
                + ", soc=" + soc + ", version=" + version + ", ip=" + ipAddrStr + ", ssid=" + ssid
                + ", bssid=" + bssid + ", camCount=" + camCount + ", connected=" + isConnected() + "}";
    }
}
