/*
 * Lists the operations the camera module offers over Device objects: reading the known and
 * last-connected cameras, checking the phone's Wi-Fi by SSID, discovering, connecting,
 * disconnecting and deleting a camera, and switching the heartbeat with or without a given device.
 */
package com.dalterex.app.core.modules.camera;

import com.dalterex.app.core.modules.camera.model.Device;

import java.util.List;

/**
 * The camera module's contract: the known devices, finding the camera on the phone's Wi-Fi,
 * connecting to it, dropping and deleting it, and its heartbeat switch.
 */
public interface ICameraSevice {

    List<Device> getDeviceList();

    Device getLastConnectedDev();

    boolean isDeviceNetworkConnected(String ssid);

    Device deviceDiscover(Device dummyDevice);

    void deviceConnect(Device dev);

    void deviceDisconnect(Device dev);

    void deviceDelete(Device dev);

    void setHearbeatEnable(boolean isEnable);

    void setHearbeatEnable(Device dev, boolean isEnable);
}
