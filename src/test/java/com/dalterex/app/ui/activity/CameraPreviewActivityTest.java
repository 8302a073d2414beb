/*
 * Tests the live preview screen against an NVT camera stub. setUp starts the stub, discovers and
 * connects the camera, and registers a fake RTSP stream with ShadowMediaPlayer. It then starts the
 * background demuxer as the camera tab does and builds the screen only while that reader runs,
 * waiting until live has begun. Each test drives the screen's actions or the stub's pushed events
 * and waits for the app and the stub to agree, usually by polling screen.isIdle. tearDown destroys
 * the activity if it is still alive, then tears down the connection and stops the stub.
 */
package com.dalterex.app.ui.activity;

import static com.dalterex.app.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.camera.remote.FamilyTestSupport;
import app.camera.settings.SettingTableFactory;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.R;
import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.handler.album.remote.RemoteAlbumListLayout;
import com.dalterex.app.ui.widget.dialogs.BottomSelectDialog;
import com.dalterex.libs.player.EventHandler;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import player.surface.SurfacePlayer;
import stub.camera.NvtCameraStub;

/** The live preview screen, opened as the camera tab opens it, against the stand-in NVT camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraPreviewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public TestName name = new TestName();
    private NvtCameraStub stub;
    private CameraService cam;
    private Device dev;
    private ActivityController<CameraPreviewActivity> controller;
    private CameraPreviewActivity screen;

    @Before
    public void setUp() throws Exception {
        // The offset comes from the process id and falls between 22000 and 22099, so separate test
        // processes seldom share ports; for example, pid 4321 gives 22021.
        int offset = 22000 + (int) (ProcessHandle.current().pid() % 100);
        stub = AppTestSupport.nvtStandIn(offset, tmp.newFolder());
        // The TestName rule gives the running method's name, so only tests whose names start with
        // mailbox get the mailbox camera.
        if (name.getMethodName().startsWith("mailbox")) {
            stub.mailbox(5); // a mailbox camera in its live mode 5
        }
        Context context = RuntimeEnvironment.getApplication();
        cam = DalterexSDK.getModule(CameraService.class);
        // The setting table is looked up for the discovered device and set before connecting.
        dev = cam.deviceDiscover(null);
        DalterexSDK.settingTable = SettingTableFactory.getInstance().getTable(dev);
        cam.deviceConnect(dev);
        cam.setDeviceStick(dev);
        assertTrue(dev.isConnected());
        // the camera's stream, reached where the address setting points (port 554 + offset)
        String rtsp = "rtsp://127.0.0.1:" + (554 + offset) + "/xxxx.mov";
        // A one-hour (3600000 ms) media whose rendering-start info at 1 ms is the first frame that
        // the setup wait sees hide the loading view.
        ShadowMediaPlayer.MediaInfo stream = new ShadowMediaPlayer.MediaInfo(3600000, 0);
        stream.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
        // Registered under the exact URL the screen's player is expected to open, and setUp also
        // checks that mediaPath equals it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rtsp), stream);
        // after connecting, the camera tab reads the stream in the background
        cam.initRtspDemuxer(context);
        // The reader runs on its own thread and is awaited, so the screen is built while it runs
        // and the setup wait can see the screen close it.
        new Thread(cam::openRtspDemuxer).start();
        waitFor(() -> cam.rtspDemuxer.isStarted());
        controller = Robolectric.buildActivity(CameraPreviewActivity.class,
                new Intent(context, CameraPreviewActivity.class)).setup();
        screen = controller.get();
        // open and start live: the background reader is closed, the camera is told to stream and
        // the player gets its RTSP URL and shows the first frame
        waitFor(() -> stub.isLive() && rtsp.equals(screen.previewController.mediaPath) && screen.isIdle
                && !cam.rtspDemuxer.isStarted() && screen.mediaLoadingLayout.getVisibility() == View.GONE);
    }

    @After
    public void tearDown() {
        // A screen that is already destroyed is not driven through the lifecycle again.
        if (controller != null && !screen.isDestroyed()) {
            controller.pause().stop().destroy();
        }
        DalterexSDK.settingTable = null;
        FamilyTestSupport.tearDown();
        stub.stop();
    }

    /**
     * Returns the resource id the shown drawable was created from, for comparison with R.drawable
     * ids.
     */
    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Idles the main looper first, so a toast posted from a callback is shown before it is read.
     */
    private static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void recordPhotoThenLeave() {
        waitFor(() -> screen.isIdle);
        // The starting record state is read rather than assumed, so both taps are checked as
        // toggles in either direction.
        boolean recording = stub.isRecording();
        screen.onActionRecord(screen.recordVer);
        waitFor(() -> stub.isRecording() != recording && screen.isIdle);
        screen.onActionRecord(screen.recordVer);
        // the live shows again (its first frame hides the loading view)
        waitFor(() -> stub.isRecording() == recording && screen.isIdle && screen.mediaLoadingLayout.getVisibility() == View.GONE);
        screen.onActionSnapshot(screen.findViewById(R.id.iv_snapshot_ver));
        // the new photo's thumbnail shows, from the player's copy of the shown frame
        waitFor(() -> screen.isIdle && screen.snapshotThumb.getVisibility() == View.VISIBLE);

        screen.onBackPressed();
        // Back from the preview logs out of the camera as well as finishing.
        waitFor(() -> !stub.isLoggedIn() && screen.isFinishing());
    }

    @Test
    public void playerErrorsRetryFiveTimesThenShowTheErrorText() {
        // player error events reach the screen through the presenter
        Bundle error = new Bundle();
        // Six error events, one more than the five retries in the test name, so the last one finds
        // the retries used up and the error text shows.
        error.putInt("err_type", 1);
        for (int i = 0; i < 6; i++) {
            EventHandler.getInstance().callback(266, error);
            // Idling after each event lets the presenter handle it before the next one arrives.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(CameraPreviewActivity.maxRetryCount, screen.retryCount);
        assertEquals(View.VISIBLE, screen.playErrInfo.getVisibility());
    }

    @Test
    public void disconnectedCameraClosesTheScreen() {
        // Pushed events reach the screen only after its client has registered with the stub.
        waitFor(() -> stub.pushClientCount() > 0);
        stub.pushEvent(5); // the camera's power-off push
        waitFor(() -> !dev.isConnected() && screen.isFinishing());
    }

    @Test
    public void micSwitchesAndComesBackWhenTheCameraRefuses() {
        // The expected icon follows the starting microphone value, and stub setting 2007 is the
        // one the mic switch writes.
        boolean on = dev.params.voiceMicrophone == 1;
        screen.onActionMicSwitch(screen.micVer);
        waitFor(() -> screen.isIdle && String.valueOf(on ? 0 : 1).equals(stub.settings().get(2007)));
        assertEquals(on ? R.drawable.mic_off : R.drawable.mic_on, icon(screen.micVer));
        // With 2007 refused, the icon stays where the first tap left it and the failure toast
        // shows.
        stub.refuse(2007);
        screen.onActionMicSwitch(screen.micVer);
        waitFor(() -> screen.isIdle);
        assertEquals(on ? R.drawable.mic_off : R.drawable.mic_on, icon(screen.micVer));
        assertEquals(screen.getString(R.string.comm_msg_set_failed), toast());
    }

    @Test
    public void lensMirrorAndOrientation() {
        // the camera reports its rear lens unplugged (one lens: no switch button), then plugged in
        stub.setCamCount(1);
        stub.pushEvent(11);
        waitFor(() -> screen.switchCameraVer.getVisibility() == View.GONE);
        stub.setCamCount(2);
        stub.pushEvent(10);
        waitFor(() -> screen.switchCameraVer.getVisibility() == View.VISIBLE);
        // each tap moves to the next lens (the first picks lens 0)
        do {
            screen.onActionSwitchCamera(screen.switchCameraVer);
            waitFor(() -> screen.isIdle && stub.currentCamera() == dev.params.camNumIndex);
        } while (stub.currentCamera() != 1);

        screen.onActionMirror(screen.mirrorVer);
        // Mirroring flips the surface horizontally, with a scale of -1.
        waitFor(() -> screen.surfaceView.getScaleX() == -1);

        screen.onActionOrientationSwitch(screen.findViewById(R.id.iv_orientation_ver));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        // The landscape qualifier and configurationChange apply the requested orientation, after
        // which the landscape controls show and the portrait controls are gone.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_orientation_hor).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.rl_ctrl_ver).getVisibility());
        screen.surfaceLayout.performClick(); // a tap on the video shows the bars
        assertEquals(View.VISIBLE, screen.findViewById(R.id.acitonbar_layout_hor).getVisibility());
        // back in landscape turns the screen back to portrait
        screen.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, screen.getRequestedOrientation());
        assertFalse(screen.isFinishing());
    }

    /** Taps the live-mode button and returns the modes its list shows. */
    private List<String> liveModes() {
        screen.findViewById(R.id.iv_live_mode_ver).performClick();
        // Reads the titles of the latest dialog, the one the click just opened.
        return Arrays.asList(((BottomSelectDialog) ShadowDialog.getLatestDialog()).titles);
    }

    /**
     * Clicks a row of the latest bottom dialog, so liveModes must have opened it first, and that
     * is why the second pick reopens the list.
     */
    private static void pickLiveMode(int index) {
        ((BottomSelectDialog) ShadowDialog.getLatestDialog()).getItemLayout().getChildAt(index).performClick();
    }

    @Test
    public void mailboxCameraSwitchesLiveModesTakesPhotosAndRestoresItsMode() {
        // connecting read live mode 5 from the mailbox: a record mode, the third of 1, 3, 5, 6
        assertEquals(1, cam.curWorkMode);
        assertEquals(2, cam.curLiveModeIndex);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_live_mode_ver).getVisibility());
        assertEquals(Arrays.asList("Normal video", "Time-lapse", "Slow motion", "Loop video"), liveModes());
        // without a card the camera refuses a record mode: the failure shows, the mode stays
        stub.setSdState(0);
        pickLiveMode(1);
        waitFor(() -> screen.isIdle);
        assertEquals(screen.getString(R.string.comm_msg_mode_switch_failed), toast());
        assertEquals(5, cam.curLiveMode);
        assertEquals(5, stub.workMode());
        stub.setSdState(1);
        liveModes();
        pickLiveMode(1);
        waitFor(() -> screen.isIdle && stub.workMode() == 3 && cam.curLiveMode == 3);

        // the snapshot button of a record mode switches to photo mode; burst, then a photo by live
        View snapshot = screen.findViewById(R.id.iv_snapshot_ver);
        screen.onActionSnapshot(snapshot);
        waitFor(() -> screen.isIdle && cam.curWorkMode == 0 && stub.workMode() == 0);
        assertEquals(Arrays.asList("Single photo", "Burst"), liveModes());
        pickLiveMode(1);
        // Burst is index 1 of the photo list and mode 4 on the stub.
        waitFor(() -> screen.isIdle && stub.workMode() == 4 && cam.curLiveMode == 4);
        screen.onActionSnapshot(snapshot);
        File photos = new File(stub.dir(), "PHOTO");
        // list() returns null until the PHOTO folder exists, hence the null check.
        waitFor(() -> screen.isIdle && photos.list() != null && photos.list().length == 1);

        // the settings open in movie mode; going back sends the live mode again
        screen.onActionGotoSetting(null);
        // Opening settings switches the stub to work mode 1, and returnToPreview then restores
        // burst (mode 4, index 1).
        waitFor(() -> screen.isIdle && stub.workMode() == 1);
        CameraSettingActivity settings = Robolectric.buildActivity(CameraSettingActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        settings.returnToPreview();
        waitFor(() -> settings.isFinishing() && stub.workMode() == 4 && cam.curWorkMode == 0 && cam.curLiveModeIndex == 1);
    }

    @Test
    public void settingsAlbumAndLock() {
        screen.onActionGotoSetting(null);
        // Opening settings stops live.
        waitFor(() -> screen.isIdle && !screen.isLiving);
        assertEquals(CameraSettingActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        cam.backToPreviewUI(); // as the settings screen does when it closes

        // no card: the album stays closed with a message, and the card label shows
        stub.setSdState(0);
        // Card presence is queried again so the app reads the changed state, and emmcState -1 with
        // the posted message makes the screen redraw its card label.
        cam.cmdSender.sdcardPresentQuery(dev);
        dev.status.emmcState = -1; // the app takes the stand-in's card list as built-in storage
        EventBus.getDefault().post(new CameraEBusMsg(0x90008, false));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_sdcard_ver).getVisibility());
        screen.onActionGotoAlbum(null);
        assertEquals(screen.getString(R.string.storage_con_dev_sdcard_format_unplugin), toast());
        stub.setSdState(1);
        cam.cmdSender.sdcardPresentQuery(dev);

        // lock the video being recorded: the camera said it can, so the button shows
        cam.cmdSender.setMediaRecordStatus(dev, true);
        View lock = screen.findViewById(R.id.layout_video_lock_ver);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        File lockedDir = new File(stub.dir(), "MOVIE/RO");
        // The lock shows up as one file in MOVIE/RO on the stub's card.
        waitFor(() -> screen.isIdle && lockedDir.list() != null && lockedDir.list().length == 1);
        assertEquals(screen.getString(R.string.comm_msg_video_lock_success), toast());

        screen.onActionGotoAlbum(null);
        // Going to the album stops the recording first.
        waitFor(() -> screen.isIdle && !stub.isRecording());
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(CameraAlbumActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("index_tab", -1));
        // the album's events tab lists the locked video
        CameraAlbumActivity album = Robolectric.buildActivity(CameraAlbumActivity.class, open).setup().get();
        // Tab 2 is the events tab, and its only file must be the locked video.
        album.selectTab(2);
        RemoteAlbumListLayout events = (RemoteAlbumListLayout) album.listLayouts.get(2);
        waitFor(() -> events.getFileCount() == 1);
        assertEquals(lockedDir.list()[0], events.remoteFiles.get(0).name);
    }

    @Test
    public void cameraEventsUpdateTheIconsAndPauseStopsLive() {
        // Each pushed event is followed by the icon or battery text the test expects it to change.
        waitFor(() -> stub.pushClientCount() > 0);
        stub.pushEvent(3);
        waitFor(() -> icon(screen.micVer) == R.drawable.mic_on);
        stub.pushEvent(4);
        waitFor(() -> icon(screen.micVer) == R.drawable.mic_off);
        stub.pushEvent(22);
        waitFor(() -> screen.getString(R.string.setting_table_name_battery_charging).equals(
                ((TextView) screen.findViewById(R.id.tv_camera_battery_ver)).getText().toString()));
        // recording started on the camera: live restarts; the record-status event redraws the icon
        MediaPlayer before = ((SurfacePlayer) screen.previewController).mediaPlayer;
        stub.pushEvent(0);
        waitFor(() -> dev.recordInfo.isStarted && ((SurfacePlayer) screen.previewController).mediaPlayer != before
                && ((SurfacePlayer) screen.previewController).mediaPlayer != null);
        // Posted directly on the EventBus, with the record indicator checked right after.
        EventBus.getDefault().post(new CameraEBusMsg(0x40901, true));
        assertEquals(View.VISIBLE, screen.recStatusRecord.getVisibility());

        // Pausing and stopping ends the stub's live, and restarting and resuming starts it again.
        controller.pause().stop();
        waitFor(() -> !stub.isLive());
        controller.restart().resume();
        waitFor(() -> stub.isLive() && screen.isIdle);
    }
}
