package app.device.cam;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Contract for a detector: checkSocket starts probing a device's socket, stop ends it, and the
 * listener is told when the socket stops.
 */
public interface DetectCallback {

    void stop();

    boolean checkSocket(Device dev, SocketStopListener stopListener);

    interface SocketStopListener {
        void socketStopped(int test);
    }
}
