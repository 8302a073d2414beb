package app.web.jsbridge;

import static com.dalterex.app.CloudTestSupport.confirmVersionDialog;
import static com.dalterex.app.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;

import app.bootstrap.data.prefs.PreferenceUtil;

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
import com.dalterex.app.ui.activity.MainActivity;
import com.dalterex.app.ui.widget.dialogs.PermissionRequestDialog;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import lib.base.util.Md5Util;
import stub.camera.NvtCameraStub;

/**
 * Camera firmware update: the stand-in cloud's firmware for the camera's model, downloaded, then sent to the stand-in camera;
 * the permission request whose answer starts the update check.
 */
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
        camera = AppTestSupport.nvtStandIn(25000, tmp.newFolder());
    }

    @After
    public void tearDown() {
        AppTestSupport.shutDown();
        camera.stop();
        System.clearProperty("dashcam.address");
    }

    @Test
    public void firmwareIsDownloadedUploadedToTheCameraAndInstalled() throws Exception {
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        UpdateService updateService = DalterexSDK.getModule(UpdateService.class);
        Device dev = cam.deviceDiscover(null);
        cam.deviceConnect(dev);
        // the camera's model (read on connect) goes to the registration, which answers the brand of its
        // record in the cloud's store; brand and model key its firmware
        CloudTestSupport.store("models.txt", dev.model + "|Navycrest|" + dev.model);
        DalterexSDK.getModule(MsgerService.class).feedbackNao.pushTerminalInfos();
        assertEquals("Navycrest@@STUB", UpdateService.makeUpdateDeviceUmodel(dev));
        byte[] fw = new byte[64 * 1024];
        new Random(2).nextBytes(fw);
        CloudTestSupport.cloud.addVersion(UpdateService.makeUpdateDeviceUmodel(dev), "2.0", 1, dev.version, "FW96655A.bin", fw, "Fixes");
        cam.deviceDisconnect(dev);

        // About → check for updates while not on the camera: the firmware is downloaded
        AppAboutActivity about = Robolectric.buildActivity(AppAboutActivity.class).setup().get();
        about.findViewById(R.id.app_about_update).performClick();
        Dialog first = confirmVersionDialog(null);
        waitFor(() -> updateService.versionDao.findVersion(UpdateService.makeUpdateDeviceUmodel(dev)).localPath != null);
        Version ver = updateService.versionDao.findVersion(UpdateService.makeUpdateDeviceUmodel(dev));
        assertEquals(ver.md5, Md5Util.fileMd5(new File(ver.localPath)));

        // connected again: the downloaded firmware is offered, sent to the camera, then the reply is checked
        cam.deviceConnect(dev);
        UpdateDevInstallDialog.REPLY_TIMEOUT_MS = 500;
        new UpdateController(about).checkUpdate(dev);
        confirmVersionDialog(first);
        waitFor(() -> {
            UpdateDevInstallDialog d = (UpdateDevInstallDialog) about.getSupportFragmentManager().findFragmentByTag(UpdateDevInstallDialog.TAG);
            return d != null && d.finished;
        });
        UpdateDevInstallDialog install = (UpdateDevInstallDialog) about.getSupportFragmentManager().findFragmentByTag(UpdateDevInstallDialog.TAG);
        assertTrue(camera.lastUploadSize() > fw.length); // the package in a multipart body
        // the camera answered the upload with 3027 and took the update command
        assertTrue(install.success);
    }

    /** Shows the install dialog for ver as UpdateDevHandler does and returns its text once it has ended in failure. */
    private static String failedInstall(AppAboutActivity about, Device dev, Version ver) throws InterruptedException {
        UpdateDevInstallDialog install = new UpdateDevInstallDialog(about, DalterexSDK.getModule(UpdateService.class), dev, ver, r -> null);
        install.showDialog();
        waitFor(() -> install.finished);
        assertFalse(install.success);
        install.dismiss();
        return install.contentView.getText().toString();
    }

    @Test
    public void aWrongReplyOfTheCameraToTheUploadOrTheUpdateCommandIsReported() throws Exception {
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        Device dev = cam.deviceDiscover(null);
        cam.deviceConnect(dev);
        Version ver = new Version();
        ver.version = "2.0";
        ver.category = 1;
        ver.localPath = tmp.newFile("FW96655A.bin").getPath();
        Files.write(new File(ver.localPath).toPath(), new byte[4096]);
        AppAboutActivity about = Robolectric.buildActivity(AppAboutActivity.class).setup().get();
        String failed = about.getString(R.string.update_msg_dev_install_failed);
        UpdateDevInstallDialog.REPLY_TIMEOUT_MS = 500;
        // the upload refused: no update command follows, and the wait for a usable reply ends in failure
        camera.setFirmwareStatus(NvtCameraStub.FAIL, NvtCameraStub.STATUS_OK);
        assertEquals(failed + " (0)", failedInstall(about, dev, ver));
        // the upload taken, the update command refused
        camera.setFirmwareStatus(NvtCameraStub.STATUS_OK, NvtCameraStub.FAIL);
        assertEquals(failed + " (4)", failedInstall(about, dev, ver));
        // turned while the dialog shows: the re-created one closes instead of running without its device
        ActivityController<AppAboutActivity> screen = Robolectric.buildActivity(AppAboutActivity.class).setup();
        new UpdateDevInstallDialog(screen.get(), DalterexSDK.getModule(UpdateService.class), dev, ver, r -> null).showDialog();
        ShadowLooper.idleMainLooper();
        screen.recreate();
        ShadowLooper.idleMainLooper();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag(UpdateDevInstallDialog.TAG));
    }

    @Test
    public void agreedPermissionsAreAskedForAndAGrantedStorageMovesTheStorage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PermissionRequestDialog ask = (PermissionRequestDialog) main.getSupportFragmentManager().findFragmentByTag("PermissionRequestDialog");
        ask.agreeButton.performClick();
        ShadowActivity.PermissionsRequest req = shadowOf(main).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, req.requestedPermissions[0]);
        assertEquals(4, DalterexSDK.baseStorage.type); // started without it
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(2, DalterexSDK.baseStorage.type);
        // the refused one is not asked for again for two days
        assertTrue(PreferenceUtil.getLong("permission_deny_location_taglong", 0L) > 0);
    }
}
