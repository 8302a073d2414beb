package app.device.model.base;

/**
 * Configuration handed to a DeviceBase; no settings are read from it yet.
 */
public class DeviceConfig {
}
