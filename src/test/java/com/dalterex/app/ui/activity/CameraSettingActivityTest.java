/*
 * Drives CameraSettingActivity under Robolectric against an NvtCameraStub and checks two things:
 * each row shows the camera's value, and a change reaches both the stub's settings and dev.params.
 * setUp starts the stub, then discovers and connects the Device, and builds the static
 * DalterexSDK.settingTable from it. Each test must call open() before touching a row, because rows
 * exist only once the screen is up and its load has finished. The helpers find a row widget, open
 * its fragment page, fill a Wi-Fi page or pick from the newest BottomSelectDialog. tearDown
 * destroys the screen, clears the static table and factory, and stops the stub last.
 */
package com.dalterex.app.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import app.camera.remote.FamilyTestSupport;
import app.camera.settings.SettingTableFactory;
import app.task.async.BackgroundTask;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.model.DeviceSdCard;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.fragment.GpsSignalFragment;
import com.dalterex.app.ui.activity.fragment.QRCodeFragment;
import com.dalterex.app.ui.activity.fragment.VoltageLevelFragment;
import com.dalterex.app.ui.widget.config.ConfigTableView;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.camera.NvtCameraStub;

/** The camera settings screen against the stand-in NVT camera, driven through its rows. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingActivityTest {
    /**
     * Each test gets a fresh folder, handed to the stub in setUp and deleted by JUnit afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private NvtCameraStub stub;
    private CameraService cam;
    private Device dev;
    /**
     * Reassigned on every open(), so tearDown destroys only the latest screen; it stays null if
     * the test fails before open().
     */
    private ActivityController<CameraSettingActivity> controller;
    private CameraSettingActivity screen;

    @Before
    public void setUp() throws Exception {
        // Keeps the value within 21000 to 21999 and varies it between test processes: a pid of
        // 48123 gives 21000 + 123 = 21123.
        int offset = 21000 + (int) (ProcessHandle.current().pid() % 1000);
        stub = AppTestSupport.nvtStandIn(offset, tmp.newFolder());
        cam = DalterexSDK.getModule(CameraService.class);
        // Discovery must come before the table line below, because the table is built from this
        // Device.
        dev = cam.deviceDiscover(null);
        // as the camera tab does before it connects
        DalterexSDK.settingTable = SettingTableFactory.getInstance().getTable(dev);
        cam.deviceConnect(dev);
        // Makes an unreachable stub fail in setup rather than inside a test.
        assertTrue(dev.isConnected());
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Ends the screen's lifecycle in Android order before the stub is stopped below.
            controller.pause().stop().destroy();
        }
        // Both are static, so leaving them set would hand this test's table and factory to the
        // next test.
        DalterexSDK.settingTable = null;
        SettingTableFactory.instance = null;
        FamilyTestSupport.tearDown();
        // Stopped last, after everything that may still talk to it.
        stub.stop();
    }

    private void open() {
        // the settings read at connect are in (the table rows are made when the screen opens)
        AppTestSupport.waitFor(() -> DalterexSDK.settingTable.items.get("9038").selectedIndex == 0);
        // setup() runs the activity through create, start, resume and first layout; the rows are
        // built here from the table filled at connect.
        controller = Robolectric.buildActivity(CameraSettingActivity.class).setup();
        screen = controller.get();
        // LoadSettingsTask refreshes from the camera, then redraws the rows: a change made before
        // it ends would be overwritten by the values it read
        AppTestSupport.waitFor(() -> !stub.isLive() && "1MIN".equals(row(205).getText())
                && BackgroundTask.getDefaultExecutor().getActiveCount() == 0);
        // Runs what the finished task posted to the main thread, such as the row redraws, before
        // any row is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ConfigTableView row(int id) {
        // itemsById is keyed by the screen's row ids; an unknown id fails here with a
        // NullPointerException.
        return screen.itemsById.get(id).tableView;
    }

    private ConfigTableView tableRow(String key) {
        // Table rows carry their setting key as view tag; this returns null when no row has that
        // key, so the caller fails on first use.
        return screen.configViews.stream().filter(v -> key.equals(v.getTag())).findFirst().orElse(null);
    }

    /** Opens a row's page (fragment) and gives its view. */
    private android.view.ViewGroup page(int id) {
        row(id).performClick();
        // Idling lets the fragment transaction started by the click commit, so currentFragment is
        // the new page.
        shadowOf(Looper.getMainLooper()).idle();
        return (android.view.ViewGroup) screen.currentFragment.getView();
    }

    /** The Wi-Fi name or password page: types the value and confirms. */
    private void account(int id, String value) {
        // Relies on the page's child order: child 1 is the text field, child 2 the confirm button.
        android.view.ViewGroup page = page(id);
        ((android.widget.EditText) page.getChildAt(1)).setText(value);
        page.getChildAt(2).performClick();
    }

    private void pick(int position) {
        // The latest dialog must be the chooser the last click opened; any other dialog throws
        // ClassCastException.
        BottomSelectDialog dialog = (BottomSelectDialog) ShadowDialog.getLatestDialog();
        // position is the item's index in the chooser, counted from 0.
        dialog.getItemLayout().getChildAt(position).performClick();
    }

    @Test
    public void rowsFollowTheCameraAndChangesReachIt() {
        open();
        assertEquals(View.VISIBLE, row(201).getVisibility());
        assertEquals("1080P", row(201).getText());
        assertEquals(View.VISIBLE, row(10).getVisibility());
        assertEquals("NVT-STUB-1.0", row(8002).getText());
        // the settings pages set the action bar's title: the screen keeps its action bar
        assertNotNull(screen.getSupportActionBar());

        // switch row: the date stamp
        boolean stamp = row(10).isChecked();
        // The expected result is the opposite state, written as "0"/"1" in the stub's map and as
        // 0/1 in dev.params.videoOsd.
        row(10).performClick();
        AppTestSupport.waitFor(() -> String.valueOf(stamp ? 0 : 1).equals(stub.settings().get(2008))
                && dev.params.videoOsd == (stamp ? 0 : 1));

        // chooser row: clip length 3MIN
        row(205).performClick();
        // Item 1 is the second choice; it lands as "1" under key 2003, shows as "3MIN" and sets
        // recordFileDuration to 1.
        pick(1);
        AppTestSupport.waitFor(() -> "1".equals(stub.settings().get(2003)) && "3MIN".equals(row(205).getText())
                && dev.params.recordFileDuration == 1);

        // a value the camera refuses: error toast, old value kept
        screen.applyIntAction(205, 7);
        // 7 went straight to the action path, skipping the chooser, so the stub's refusal shows;
        // the null check comes first because no toast may have appeared yet.
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().equals(screen.getString(R.string.comm_msg_save_failed)));
        // The value from the earlier pick, 1, must survive the refused write on both sides.
        assertEquals("1", stub.settings().get(2003));
        assertEquals(1, dev.params.recordFileDuration);

        // a row of the settings table, from the camera's capability: field of view
        ConfigTableView fov = tableRow("9038");
        // Its label comes from the settings table, whose index the wait in open() already saw at
        // 0.
        assertEquals("WIDE", fov.getText());
        fov.performClick();
        pick(1);
        // The stub stores the choice under the same number as the row's tag, 9038.
        AppTestSupport.waitFor(() -> "1".equals(stub.settings().get(9038)) && "NARROW".equals(fov.getText()));

        // version row copies the version
        row(8002).performClick();
        // The copy toast is posted to the main thread, so it only appears after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(R.string.comm_msg_copy_success), ShadowToast.getTextOfLatestToast());

        // leaving goes back to preview: the camera leaves settings mode
        screen.onBackClick();
        // The camera must be live again in work mode 1 while the screen finishes.
        AppTestSupport.waitFor(() -> stub.isLive() && stub.workMode() == 1 && screen.isFinishing());
    }

    @Test
    public void formatResetVoltageAndWifiRows() {
        open();
        // two cards: the card chooser first, then the confirmation, then the format
        DeviceSdCard second = new DeviceSdCard();
        second.name = "EMMC";
        second.index = "2";
        dev.params.storageList.add(second);
        dev.params.sdcardLabels = new String[]{"SD Card", "EMMC"};
        row(101).performClick();
        pick(0);
        // getLatestDialog returns whichever dialog came last, so this waits until the confirmation
        // has replaced the chooser.
        AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof BottomSelectDialog));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // second_btn is the confirming button of the dialog.
        confirm.findViewById(R.id.second_btn).performClick();
        AppTestSupport.waitFor(() -> stub.formatCount() == 1);
        // Removed so the rest of the test sees one card again.
        dev.params.storageList.remove(second);

        // factory reset
        cam.cmdSender.setVideoRecordFileDuration(dev, 2);
        // Key 2003 was moved away from "0" just above, so seeing "0" again proves the reset
        // reached the camera.
        row(102).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.second_btn).performClick();
        AppTestSupport.waitFor(() -> "0".equals(stub.settings().get(2003)));

        // parking voltage: the camera's level (read at load), then a 24 V level from the wheels
        assertEquals("11.8V", row(229).getText());
        page(229);
        VoltageLevelFragment voltage = (VoltageLevelFragment) screen.currentFragment;
        voltage.wlVoltageType.setSeletion(1);
        voltage.wlVoltageTypeItem.setSeletion(4);
        assertEquals(4, voltage.voltage24vIndex);
        // Clears earlier toasts so the wait below can only be met by the save result.
        ShadowToast.reset();
        voltage.rootView.findViewById(R.id.iv_btn_confirm).performClick();
        AppTestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.comm_msg_save_success), ShadowToast.getTextOfLatestToast());
        // dev.params.voltage holds the volts, 24.0, while the stub stores a level under key 8149.
        assertEquals(24.0f, dev.params.voltage, 0.01f);
        assertEquals("5", stub.settings().get(8149)); // its level "24.0"
        // goBack closes the page; after idling, the row list in scrollView is shown again.
        screen.goBack();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.scrollView.getVisibility());

        // Wi-Fi name and password
        account(8000, "NVT_STUB_2");
        // the page closes once the camera took the name
        AppTestSupport.waitFor(() -> "NVT_STUB_2".equals(dev.ssid) && screen.scrollView.getVisibility() == View.VISIBLE);
        assertEquals("NVT_STUB_2", stub.wifiName());
        // The password row goes through the same page helper; both the stub and dev.wifiPwd must
        // hold the new value.
        account(8001, "87654321");
        AppTestSupport.waitFor(() -> "87654321".equals(stub.wifiPassword()) && "87654321".equals(dev.wifiPwd));
    }

    @Test
    public void recordSoundQrCodeAndGpsSignalRows() {
        open();
        // record sound: the camera's 2007, kept on reopening
        boolean sound = row(4).isChecked();
        row(4).performClick();
        AppTestSupport.waitFor(() -> String.valueOf(sound ? 0 : 1).equals(stub.settings().get(2007)));
        // Closing and calling open() again rebuilds the rows from the camera, so the checked state
        // below proves the stub kept the value; tearDown later destroys this second screen.
        controller.pause().stop().destroy();
        open();
        assertEquals(!sound, row(4).isChecked());

        // the SIM card numbers the camera gives reveal the QR row
        assertEquals(View.VISIBLE, row(8003).getVisibility());
        page(8003);
        QRCodeFragment qr = (QRCodeFragment) screen.currentFragment;
        // Both texts are the formatted resource strings with the stub's ICCID and IMEI filled in.
        assertEquals(screen.getString(R.string.setting_qrcode_iccid, "89860000000000000001"), qr.iccidView.getText().toString());
        assertEquals(screen.getString(R.string.setting_qrcode_imei, "860000000000001"), qr.imeiView.getText().toString());
        // Returns to the list before the next page is opened, so currentFragment changes.
        screen.goBack();
        shadowOf(Looper.getMainLooper()).idle();

        // its signal levels (event 265732) the GPS row; the page shows a bar per satellite
        assertEquals(View.VISIBLE, row(8004).getVisibility());
        android.view.ViewGroup bars = page(8004);
        assertTrue(screen.currentFragment instanceof GpsSignalFragment);
        // The stub reports four satellites; the last bar's progress, 75, is the level it sent for
        // that one.
        assertEquals(4, bars.getChildCount());
        assertEquals(75, ((android.widget.ProgressBar) bars.getChildAt(3)).getProgress());
    }
}
