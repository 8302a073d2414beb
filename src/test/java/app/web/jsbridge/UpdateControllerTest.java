package app.web.jsbridge;

import static com.dalterex.app.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.ui.dialog.UpdateVersionInfoDialog;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.CloudTestSupport;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.msger.service.MsgerService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.AppAboutActivity;
import com.dalterex.app.ui.widget.dialogs.UpdateDevInstallDialog;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Random;

import lib.base.util.Md5Util;
import stub.camera.NvtCameraStub;

/** Camera firmware update: the stand-in cloud's firmware for the camera's model, downloaded, then sent to the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
public class UpdateControllerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NvtCameraStub camera;

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudTestSupport.start();
    }

    @AfterClass
    public static void stopCloud() {
        CloudTestSupport.stop();
    }

    @Before
    public void setUp() throws Exception {
        camera = NvtCameraStub.start(10080, 13333, tmp.newFolder());
        System.setProperty("dashcam.address", "127.0.0.1+10000");
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("NVT_STUB");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    @After
    public void tearDown() {
        AppTestSupport.shutDown();
        camera.stop();
        System.clearProperty("dashcam.address");
    }

    private static UpdateVersionInfoDialog confirmNextVersionDialog(Dialog previous) throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateVersionInfoDialog && ShadowDialog.getLatestDialog() != previous);
        UpdateVersionInfoDialog info = (UpdateVersionInfoDialog) ShadowDialog.getLatestDialog();
        info.confirmButton.performClick();
        return info;
    }

    @Test
    public void firmwareIsDownloadedUploadedToTheCameraAndInstalled() throws Exception {
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        UpdateService updateService = DalterexSDK.getModule(UpdateService.class);
        Device dev = cam.deviceDiscover(null);
        cam.deviceConnect(dev);
        // the registration gives the camera its brand and model, which key its firmware
        CloudTestSupport.cloud.setDeviceBrand(dev.model, "Navycrest", "NC-1");
        DalterexSDK.getModule(MsgerService.class).feedbackNao.pushTerminalInfos();
        assertEquals("Navycrest@@NC-1", UpdateService.makeUpdateDeviceUmodel(dev));
        byte[] fw = new byte[64 * 1024];
        new Random(2).nextBytes(fw);
        CloudTestSupport.cloud.addVersion(UpdateService.makeUpdateDeviceUmodel(dev), "2.0", 1, dev.version, "FW96655A.bin", fw, "Fixes");
        cam.deviceDisconnect(dev);

        // About → check for updates while not on the camera: the firmware is downloaded
        AppAboutActivity about = Robolectric.buildActivity(AppAboutActivity.class).setup().get();
        about.findViewById(R.id.app_about_update).performClick();
        Dialog first = confirmNextVersionDialog(null);
        waitFor(() -> updateService.versionDao.findVersion(UpdateService.makeUpdateDeviceUmodel(dev)).localPath != null);
        Version ver = updateService.versionDao.findVersion(UpdateService.makeUpdateDeviceUmodel(dev));
        assertEquals(ver.md5, Md5Util.fileMd5(new File(ver.localPath)));

        // connected again: the downloaded firmware is offered, sent to the camera, then the reply is checked
        cam.deviceConnect(dev);
        UpdateDevInstallDialog.REPLY_TIMEOUT_MS = 500;
        new UpdateController(about).checkUpdate(dev);
        confirmNextVersionDialog(first);
        waitFor(() -> {
            UpdateDevInstallDialog d = (UpdateDevInstallDialog) about.getSupportFragmentManager().findFragmentByTag(UpdateDevInstallDialog.TAG);
            return d != null && d.finished;
        });
        UpdateDevInstallDialog install = (UpdateDevInstallDialog) about.getSupportFragmentManager().findFragmentByTag(UpdateDevInstallDialog.TAG);
        assertTrue(camera.lastUploadSize() > fw.length); // the package in a multipart body
        // the camera answered the upload with 3027 and took the update command
        assertTrue(install.success);
    }
}
