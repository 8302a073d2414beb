/*
 * Tests MainActivity's camera tab with an NvtCameraStub that knownCamera() starts and discovers,
 * so the tab always has a known Device before the activity opens. Tests switch the reported Wi-Fi
 * with AppTestSupport.onWifi and read the results from the tab's views, started activities,
 * toasts, popups and dialogs. tearDown shuts support down, stops the stub if a test has not
 * already done so, and clears the dashcam.address property so nothing carries into the next test.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.R;
import com.dalterex.app.core.AppMode;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.ui.dialog.DefaultDialog;
import com.dalterex.app.ui.widget.dialogs.BottomConnectHelpDialog;
import stub.camera.NvtCameraStub;

/** The camera tab (the main screen's first tab): connect opens the live preview, a camera not found offers the help, a slow card is formatted. */
@RunWith(RobolectricTestRunner.class)
public class CameraTabTest {
    /**
     * A fresh folder per test for the stub's files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NvtCameraStub stub;

    @After
    public void tearDown() {
        AppTestSupport.shutDown();
        // knownCameraNotAnsweringOffersTheHelp stops the stub itself and nulls the field, so the
        // stub is not stopped twice.
        if (stub != null) {
            stub.stop();
        }
        System.clearProperty("dashcam.address");
    }

    private Device knownCamera() throws Exception {
        // The stub has to be up before discovery, which must find it for the assertNotNull below.
        stub = AppTestSupport.nvtStandIn(10000, tmp.newFolder());
        Device dev = DalterexSDK.getModule(CameraService.class).deviceDiscover(null);
        assertNotNull(dev);
        return dev;
    }

    @Test
    public void tapConnectConnectsTheKnownCameraAndOpensThePreview() throws Exception {
        Device dev = knownCamera();
        // On a different Wi-Fi, the tab shows the camera's name with the connect button but does
        // not connect.
        AppTestSupport.onWifi("HOME_NET");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dev.deviceName, ((TextView) main.findViewById(R.id.tv_camera_name)).getText().toString());
        assertEquals(main.getString(R.string.comm_btn_conn_camera), ((TextView) main.findViewById(R.id.btn_camera_conn)).getText().toString());

        // Joining the camera's network before the tap lets the connect succeed.
        AppTestSupport.onWifi("NVT_STUB");
        main.findViewById(R.id.btn_camera_conn).performClick();
        // A one-element array lets the lambda keep the intent it polled, since
        // getNextStartedActivity removes it from the queue.
        Intent[] next = new Intent[1];
        AppTestSupport.waitFor(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(CameraPreviewActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(dev.isConnected());
        // the card now shows the connected camera's model, record state and battery
        assertEquals(dev.model, ((TextView) main.findViewById(R.id.tv_camera_model)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_battery_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_rec_info_layout).getVisibility());
        // The expected status depends on whether the stub is recording at that moment.
        assertEquals(main.getString(stub.isRecording() ? R.string.comm_msg_rec_on_success : R.string.comm_exp_camera_connected),
                ((TextView) main.findViewById(R.id.tv_record_status)).getText().toString());
    }

    @Test
    public void knownCameraOnItsWifiIsConnectedOnResumeAndItsStreamIsRead() throws Exception {
        knownCamera();
        CameraService cam = DalterexSDK.getModule(CameraService.class);
        // No onWifi call here: the success toast shows the tab connected on resume by itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTestSupport.waitFor(() -> main.getString(R.string.comm_msg_camera_conncet_success).equals(ShadowToast.getTextOfLatestToast()));
        // Once connected, the button becomes the enter-camera button.
        assertEquals(main.getString(R.string.comm_btn_into_camera), ((TextView) main.findViewById(R.id.btn_camera_conn)).getText().toString());
        // the stream is read in the background until a preview screen closes it: the camera streams
        AppTestSupport.waitFor(() -> cam.playCtrlUtils != null && stub.isLive());
        // the camera's power-off push disconnects it and the tab shows it offline
        stub.pushEvent(5);
        AppTestSupport.waitFor(() -> main.getString(R.string.comm_btn_conn_camera).equals(
                ((TextView) main.findViewById(R.id.btn_camera_conn)).getText().toString()));
        // The explanation line switches to the offline text.
        assertEquals(main.getString(R.string.comm_exp_camera_offline), ((TextView) main.findViewById(R.id.tv_camera_explain)).getText().toString());
    }

    @Test
    public void knownCameraNotAnsweringOffersTheHelp() throws Exception {
        knownCamera();
        // Stopped before the activity starts, so the connect on resume finds nothing; nulled so
        // tearDown skips it.
        stub.stop();
        stub = null;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the tab connects the camera of the current Wi-Fi on resume; it is not found
        AppTestSupport.waitFor(() -> main.findViewById(R.id.iv_camera_conn_exp_right).getVisibility() == View.VISIBLE);
        // The popup must both exist and be showing.
        AppTestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null
                && shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof BottomConnectHelpDialog);
    }

    @Test
    public void slowCardOnLookingModeIsFormatted() throws Exception {
        knownCamera();
        stub.setSdState(0x21); // slow card: state 1, type 2
        // Set before the activity is built, so the tab starts in this mode.
        DalterexSDK.appMode = AppMode.looking;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The confirm dialog is looked up by its tag, not as the latest dialog.
        AppTestSupport.waitFor(() -> DefaultDialog.getDialog("showConfirmDialog") != null);
        DefaultDialog ask = DefaultDialog.getDialog("showConfirmDialog");
        // second_btn confirms the format.
        ask.findViewById(R.id.second_btn).performClick();
        // Both the stub's format counter and the success toast must show the format.
        AppTestSupport.waitFor(() -> stub.formatCount() == 1
                && main.getString(R.string.storage_msg_dev_sdcard_format_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
