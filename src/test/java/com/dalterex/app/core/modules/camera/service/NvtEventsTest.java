/*
 * Checks how a connected camera's pushed events, GPS sentences, heartbeat and dropped push socket
 * reach the app. It waits through AppTestSupport.waitFor because all of these arrive on other
 * threads.
 */
package com.dalterex.app.core.modules.camera.service;

import static com.dalterex.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import com.dalterex.app.core.modules.camera.model.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Heartbeat, pushed events and the dropped socket of a connected NVT camera (HeartbeatMgr). */
@RunWith(RobolectricTestRunner.class)
public class NvtEventsTest extends NvtTestBase {

    @Test
    public void heartbeatAndPushedEventsReachTheBus() throws Exception {
        Device dev = connect();
        // Waits until the app's push socket is connected, so the events pushed below have a
        // receiver.
        waitFor(() -> stub.pushClientCount() == 1);
        stub.pushEvent(1);
        waitFor(() -> !dev.recordInfo.isStarted && events.contains(589834));
        stub.pushEvent(0);
        // Push 1 stops recording and push 0 starts it again, both on the same Device object.
        waitFor(() -> dev.recordInfo.isStarted);
        stub.pushEvent(22);
        waitFor(() -> events.contains(264453));
        // Event 22 leaves battery status 5.
        assertEquals(5, dev.status.getBatteryStatus());
        stub.pushGps("$GNRMC,123519.00,A,2232.1000,N,11401.2000,E,10.5,84.4,151226,,,A*7B");
        waitFor(() -> events.contains(265729));
        waitFor(() -> cam.heartbeatMgr.hbCount >= 1);
    }

    @Test
    public void disconnectsWhenTheSocketDrops() throws Exception {
        Device dev = connect();
        waitFor(() -> stub.pushClientCount() == 1);
        // Closing the stub's side of the push socket must leave the device disconnected.
        stub.closePushClients();
        waitFor(() -> !dev.isConnected() && events.contains(263426));
    }
}
