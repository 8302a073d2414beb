/*
 * Plain holder with public fields for the phone's details; it has no logic, and callers fill each
 * field.
 */
package com.dalterex.app.core.modules.msger.model;

/**
 * This phone as registered with the cloud (JSON body of PUSH_TERMINAL_CLIENT).
 */
public class TerminalClient {
    public String model;
    public String imei;
    public String osInfo;
    public String appVersion;
    public String appVendor;
}
