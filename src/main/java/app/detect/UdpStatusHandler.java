/*
 * Each packet is decoded as UTF-8 from its first length bytes, split into key-value pairs by
 * TransportLayer.parseValues, and passed with the stored device to
 * AlarmMediaHandler.applyRecordStatus. One handler serves one device.
 */
package app.detect;

import app.camera.api.device.alarm.handler.AlarmMediaHandler;
import app.kit.common.net.socket.udp.UdpSocket;
import base.network.TransportLayer;

import com.dalterex.app.core.modules.camera.model.Device;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Applies the status an MStar camera broadcasts on UDP 49142 ("key=value" lines like its CGI
 * replies) to the device: the recording state.
 */
public class UdpStatusHandler implements UdpSocket.PacketListener {
    public final Device device;

    public UdpStatusHandler(Device device) {
        this.device = device;
    }

    @Override
    public void onPacket(byte[] data, int length) {
        // Only data[0..length) is read, since the packet buffer can be longer than the datagram it
        // holds.
        Map<String, String> values = TransportLayer.parseValues(new String(data, 0, length, StandardCharsets.UTF_8), true);
        AlarmMediaHandler.applyRecordStatus(device, values);
    }
}
