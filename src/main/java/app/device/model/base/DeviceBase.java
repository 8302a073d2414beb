/*
 * Plain holder of a device model's identity. The constructor copies all six arguments into public
 * mutable fields without checks, so any field may be null, and config refers to the caller's own
 * DeviceConfig object.
 */
package app.device.model.base;

/**
 * Identity of a device model: name, serial number, Android and app type, config and model name.
 */
public class DeviceBase {

    public String name;
    public String serialNumber;
    public String androidType;
    public String appType;
    public DeviceConfig config;
    public String model;

    public DeviceBase(String name, String serialNumber, String androidType, String appType, DeviceConfig config, String model) {
        this.name = name;
        this.serialNumber = serialNumber;
        this.androidType = androidType;
        this.appType = appType;
        this.config = config;
        this.model = model;
    }
}
