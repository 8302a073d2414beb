/*
 * Shared steps for tests that run the app against a stub camera on the local machine. A test
 * writes card files with card and starts its stub, either through startOnFreeOffset or on fixed
 * ports. It then names the Wi-Fi and lets detectAndConnect discover and connect the camera, with
 * an assert at each step. awaitSettingsLoad is called before settings are read so the connect-time
 * background load has finished, and tearDown closes everything. The app finds the stub through the
 * CameraAddress system property, which startOnFreeOffset sets and tearDown clears.
 */
package app.camera.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** What the camera-family tests share: the phone's Wi-Fi, the card, the ports, the background settings load, the end of a test. */
public final class FamilyTestSupport {
    private FamilyTestSupport() {
    }

    /** The phone is on the Wi-Fi named ssid. */
    public static void joinWifi(String ssid) {
        AppTestSupport.onWifi(ssid);
    }

    /** On the Wi-Fi named ssid the app detects a camera of devType and connects it. */
    public static Device detectAndConnect(String ssid, int devType) {
        joinWifi(ssid);
        return detectAndConnect(devType);
    }

    /** On the phone's current Wi-Fi the app detects a camera of devType and connects it. */
    public static Device detectAndConnect(int devType) {
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        // Discovery gets null and must return a camera of the expected type. These asserts stop
        // the test here rather than at a later, less clear failure.
        Device dev = cam.deviceDiscover(null);
        assertNotNull(dev);
        assertEquals(devType, dev.devType);
        cam.deviceConnect(dev);
        // A uCode of 0 means the connect reported no error code.
        assertEquals(0, dev.uCode);
        assertTrue(dev.isConnected());
        return dev;
    }

    /** A camera's card: the files at the paths given under dir, each of size bytes. */
    public static File card(File dir, int size, String... paths) throws IOException {
        for (String path : paths) {
            File file = new File(dir, path);
            // Parent folders are created first so nested paths can be written. Each file holds
            // size zero bytes.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[size]);
        }
        return dir;
    }

    /** Starts a stand-in whose fixed ports all move by one offset, trying offsets until the ports are free. */
    public static <T> T startOnFreeOffset(OffsetStart<T> start) {
        // Starts at 20000 plus the remainder of nanoTime divided by 20000, so separate runs tend
        // to begin at different offsets, and steps by 7 after each IOException. The loop has no
        // bound and ends only once a stub starts.
        for (int offset = 20000 + (int) (System.nanoTime() % 20000); ; offset += 7) {
            try {
                T stub = start.at(offset);
                // Set only after the stub has started, as the loopback host followed by "+" and
                // the offset, so the app is pointed at ports that are actually bound.
                System.setProperty(CameraAddress.PROPERTY, "127.0.0.1+" + offset);
                return stub;
            } catch (IOException busy) {
                // the next offset
            }
        }
    }

    /** Starts a stand-in with its ports moved by offset. */
    public interface OffsetStart<T> {
        T at(int offset) throws IOException;
    }

    /** Waits for the settings load the router starts in the background on connect. */
    public static void awaitSettingsLoad() throws InterruptedException {
        // Polls every 50 ms while any thread named load_device_settings... is alive, for at most
        // 100 rounds (about five seconds). After that it returns without failing.
        for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("load_device_settings")); i++) {
            Thread.sleep(50);
        }
    }

    /** Disconnects the camera, drops the address setting and shuts the SDK down. */
    public static void tearDown() {
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        // Both are checked because a test may end before anything was connected.
        if (cam != null && cam.curConnectedDevice != null) {
            cam.deviceDisconnect(cam.curConnectedDevice);
        }
        // Cleared before shutdown so the next test starts with no address setting.
        System.clearProperty(CameraAddress.PROPERTY);
        AppTestSupport.shutDown();
    }
}
