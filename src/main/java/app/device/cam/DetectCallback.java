package app.device.cam;

import com.dalterex.app.core.modules.camera.model.Device;

/**
 * Contract for a detector: start it, then probe a device's socket and report when the socket
 * stops.
 */
public interface DetectCallback {

    void start2();

    boolean checkSocket(Device dev, SocketStopListener stopListener);

    interface SocketStopListener {
        void socketStopped(int test);
    }
}
