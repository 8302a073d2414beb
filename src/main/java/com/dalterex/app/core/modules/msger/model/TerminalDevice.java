/*
 * Takes a snapshot of a Device's identity and version fields so they can be serialised for cloud
 * registration. The constructor copies each field once; reassigning a field on the Device
 * afterwards does not change this object. Everything stays a public mutable field, so a caller may
 * still adjust values before sending.
 */
package com.dalterex.app.core.modules.msger.model;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * A camera as registered with the cloud (JSON body of PUSH_TERMINAL_DEVICE): its identity, model,
 * brand, versions and the app model it is used with.
 */
public class TerminalDevice {
    /**
     * Filled from Device.devUuid; the other fields keep the same name as their source field.
     */
    public String uuid;
    public String appModel;
    public String model;
    public String brand;
    public String sp;
    public String soc;
    public String version;
    public String hardversion;
    public String innerModel;
    public String innerVersion;
    public String edogModel;
    public String edogVersion;
    public String radarModel;
    public String radarVersion;
    public String deviceName;
    public String ssid;

    /**
     * dev must not be null, or the first read throws NullPointerException. A null field on the
     * Device is copied as null.
     */
    public TerminalDevice(Device dev) {
        uuid = dev.devUuid;
        appModel = dev.appModel;
        model = dev.model;
        brand = dev.brand;
        sp = dev.sp;
        soc = dev.soc;
        version = dev.version;
        hardversion = dev.hardversion;
        innerModel = dev.innerModel;
        innerVersion = dev.innerVersion;
        edogModel = dev.edogModel;
        edogVersion = dev.edogVersion;
        radarModel = dev.radarModel;
        radarVersion = dev.radarVersion;
        deviceName = dev.deviceName;
        ssid = dev.ssid;
    }
}
