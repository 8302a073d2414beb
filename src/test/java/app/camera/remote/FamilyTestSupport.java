package app.camera.remote;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** What the camera-family tests share: the phone's Wi-Fi, the background settings load, the end of a test. */
public final class FamilyTestSupport {
    private FamilyTestSupport() {
    }

    /** The phone is on the Wi-Fi named ssid. */
    public static void joinWifi(String ssid) {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    /** Waits for the settings load the router starts in the background on connect. */
    public static void awaitSettingsLoad() throws InterruptedException {
        for (int i = 0; i < 100 && Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getName().startsWith("load_device_settings")); i++) {
            Thread.sleep(50);
        }
    }

    /** Disconnects the camera, drops the address setting and shuts the SDK down. */
    public static void tearDown() {
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        if (cam != null && cam.curConnectedDevice != null) {
            cam.deviceDisconnect(cam.curConnectedDevice);
        }
        System.clearProperty(CameraAddress.PROPERTY);
        AppTestSupport.shutDown();
    }
}
