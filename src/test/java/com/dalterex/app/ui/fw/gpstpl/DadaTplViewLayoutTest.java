/*
 * Two Robolectric tests drive the video data overlay and the gyro event widget inside a real
 * activity. The first writes a five-fix GPS track and 45 AR entries for one video path, attaches
 * the overlay beside a player view, and binds the current template to a player clock. It then
 * moves the clock and checks what the widgets show, hides one widget, and exports frames on a
 * background thread while the main looper is pumped. The second parses a two-widget template that
 * shares one image, feeds three gyro events to each widget, seeks back and reattaches. The
 * template singleton is shared between tests and is cleared after each one.
 */
package com.dalterex.app.ui.fw.gpstpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ai.cardet.ArDataUtils;
import app.ai.cardet.CarDetVideoParser;
import app.ai.cardet.gyro.GyroSample;
import app.map.bounds.GpsPoint;
import app.widget.WidgetFactory;
import app.widget.data.DefaultDataPresenter;
import lib.core.app.module.osd.tpl.TplManager;
import lib.core.app.module.osd.tpl.model.DataTpl;
import lib.core.app.module.osd.tpl.model.VisibilityEvent;
import lib.core.sdk.base.template.render.widget.config.GyroEventConfig;
import widget.config.Widget;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.AppAboutActivity;
import com.dalterex.app.ui.fw.gpstpl.widget.CarGroupWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.CommTxtImgWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.GyroEventWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.LaneLineWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.SpeedWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.TrackWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The data overlay of a played video (hosted directly; LocalAlbumJobsTest joins it to the player
 * screen): it loads the video's GPS track and AR results, builds its widgets from the template
 * the app ships, follows the player clock, hides a business type, and writes export frames it
 * reads back in order.
 */
@RunWith(RobolectricTestRunner.class)
public class DadaTplViewLayoutTest {
    @After
    public void tearDown() {
        // The template bound through setCurrentTpl stays on the singleton, so it is cleared here
        // so that the next test does not start with it.
        TplManager.getInstance().setCurrentTpl(null);
        AppTestSupport.shutDown();
    }

    @Test
    public void overlayFollowsThePlayerAndWritesFramesForExport() throws Exception {
        String video = "/sdcard/DCIM/ride.mp4";
        // The track is read from USER_TRACK_PATH under the video's base name. Each pass writes an
        // RMC and a GGA sentence one second later and one minute further north, at a fixed
        // longitude, with altitude 50+i. For example, i=2 gives time 120002, latitude 3952 and
        // altitude 52.0, which the check at 2000 ms expects.
        try (FileWriter w = new FileWriter(new File(StorageMgr.USER_TRACK_PATH, "ride.txt"))) {
            for (int i = 0; i < 5; i++) {
                w.write("$GPRMC,12000" + i + ".000,A,395" + i + ".0000,N,11624.0000,E," + (10 + 10 * i)
                        + ".0,0.0,151226,,,A*00");
                w.write("$GPGGA,12000" + i + ".000,395" + i + ".0000,N,11624.0000,E,1,8,1.0," + (50 + i) + ".0,M,0,M,,*00\n");
            }
        }
        // AR results of 3 s of video at 15 entries per second (the detection stand-in's car and lane)
        CarDetVideoParser parser = CarDetVideoParser.getInstance();
        // The parser is a singleton, so entries left by earlier runs are cleared and only this
        // test's frames are saved.
        parser.laneLineMap.clear();
        parser.carInfoMap.clear();
        // At the 15 entries per second passed to saveArData below, frames 0 to 44 cover 3 s.
        for (int i = 0; i < 45; i++) {
            parser.detectFrame(new byte[16], i);
        }
        ArDataUtils.saveArData(ArDataUtils.getArPaths(video)[0], 15, parser.laneLineMap, parser.carInfoMap);

        AppAboutActivity activity = Robolectric.buildActivity(AppAboutActivity.class).setup().get();
        ViewGroup root = activity.findViewById(android.R.id.content);
        View playerView = new View(activity);
        // The player view is 1280 wide and the overlay 960; the exported frame checked below is
        // 1280 wide, the player view's width.
        root.addView(playerView, new FrameLayout.LayoutParams(1280, 720));
        DadaTplViewLayout overlay = new DadaTplViewLayout(activity);
        root.addView(overlay, new FrameLayout.LayoutParams(960, 540));
        // Idling lets the first layout pass run before data is loaded.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);

        assertTrue(overlay.loadDataSource(video));
        assertTrue(overlay.dataSource.gpsValid && overlay.dataSource.arValid);
        AppTestSupport.PlayerClock clock = new AppTestSupport.PlayerClock(playerView);
        overlay.setDataTpl(TplManager.getInstance().getCurrentTpl(), clock);
        ShadowLooper.idleMainLooper();
        // The casts below fix the template's order: lane, car, speed, track, then altitude.
        assertEquals(5, overlay.styleViews.size());
        SpeedWidget speed = (SpeedWidget) overlay.styleViews.get(2);
        GpsPoint first = overlay.dataSource.gpsPoints.get(0);
        assertEquals(first.speed, speed.speed, 0.01);
        CommTxtImgWidget altitude = (CommTxtImgWidget) overlay.styleViews.get(4);
        assertEquals("50.0m", altitude.text);

        // the player runs on: the next refresh shows the fix at 2 s
        clock.position = 2000;
        // The 100 ms idle lets a refresh tick read the new clock position.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(overlay.dataSource.gpsPoints.get(2).speed, speed.speed, 0.01);
        assertEquals("52.0m", altitude.text);
        // laid out by now, the lane and car widgets draw the AR entry of 2 s
        assertTrue(((LaneLineWidget) overlay.styleViews.get(0)).dataReady);
        assertEquals(1, ((CarGroupWidget) overlay.styleViews.get(1)).cars.size());
        // the track runs due north, so it is drawn straight up
        TrackWidget track = (TrackWidget) overlay.styleViews.get(3);
        // All fixes share one longitude, so both x values agree within half a pixel, and the
        // later, more northern fix has the smaller y.
        float[] start = track.projectPoint(first.geoPoint, null);
        float[] end = track.projectPoint(overlay.dataSource.gpsPoints.get(4).geoPoint, null);
        assertEquals(start[0], end[0], 0.5f);
        assertTrue(end[1] < start[1]);

        // The event names the widget by key, and only the altitude widget is expected to go GONE.
        overlay.updateStyleVisibility(new VisibilityEvent("cur_altitude", false));
        assertEquals(View.GONE, altitude.getVisibility());

        // export frames 0, 100 and 200 ms, written off the main thread, read back in order
        Thread writer = new Thread(() -> overlay.writeBitmapFrames(0, 200, 1f));
        writer.start();
        long deadline = System.currentTimeMillis() + 10000;
        while (writer.isAlive() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertFalse("frames not written", writer.isAlive());
        assertTrue(new File(overlay.bitmapPath).length() > 0);
        Bitmap f1 = overlay.getWatermark(0);
        assertNotNull(f1);
        assertEquals(1280, f1.getWidth());
        Bitmap f2 = overlay.getWatermark(100);
        Bitmap f3 = overlay.getWatermark(200);
        // Each written time gets its own bitmap, and a time past the last frame, 300 ms, returns
        // the 200 ms frame.
        assertNotSame(f1, f2);
        assertNotSame(f2, f3);
        assertSame(f3, overlay.getWatermark(300));
        assertEquals(View.VISIBLE, overlay.getVisibility());
    }

    @Test
    public void gyroEventListDrawsWithMissingImagesAcrossASeekBackAndAReattach() throws Exception {
        // The template resolves image names against this directory, which is passed with a
        // trailing slash as the base path.
        File dir = new File(StorageMgr.USER_TRACK_PATH, "tpl");
        dir.mkdirs();
        // One 40x30 PNG serves as background, marker and item background.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "bg.png"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // events of type 1 have a marker but no icon, type 9 has neither; the second list has item backgrounds
        DataTpl tpl = DataTpl.parse("{\"widgets\":[{\"widget_type\":8,\"frame\":\"0,0,400,300\",\"background_img\":\"bg.png\","
                + "\"marker_img1\":\"bg.png\"},{\"widget_type\":8,\"frame\":\"0,0,400,300\",\"background_img\":\"bg.png\","
                + "\"item_background_img\":\"bg.png\"}]}", dir + "/");
        AppAboutActivity activity = Robolectric.buildActivity(AppAboutActivity.class).setup().get();
        ViewGroup root = activity.findViewById(android.R.id.content);
        // The off-screen canvas matches the 400x300 frame of both widgets.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        for (Widget config : tpl.widgets) {
            // Type 8 comes from the factory and is cast to the gyro widget; each parsed config is
            // cast to its gyro config.
            GyroEventWidget gyro = (GyroEventWidget) WidgetFactory.createWidget(8, activity);
            gyro.setStyleData((GyroEventConfig) config);
            root.addView(gyro, new FrameLayout.LayoutParams(400, 300));
            ShadowLooper.idleMainLooper();
            DefaultDataPresenter data = new DefaultDataPresenter(null);
            // The three events sit at indexes 10, 20 and 30, with types 1, 9 and 1 and times of
            // 1000, 2000 and 3000 ms. Each is drawn at once, so both the marker-only type and the
            // type with no images are drawn.
            for (int i = 1; i <= 3; i++) {
                data.gyroIndex = 10 * i;
                data.gyroChanged = true;
                data.currentGyroPoint = new GyroSample(10 * i, i == 2 ? 9 : 1, 1000L * i);
                gyro.setRealTimeData(data);
                gyro.drawContent(canvas);
            }
            // a seek back to 15 drops the two later events
            data.gyroIndex = 15;
            // gyroChanged is false because no new event arrives, only the index moves back. Index
            // 15 leaves just the event at 10.
            data.gyroChanged = false;
            gyro.setRealTimeData(data);
            assertEquals(1, gyro.recentPoints.size());
            // The widget is removed and added again, then drawn once more after the reattach.
            root.removeView(gyro);
            root.addView(gyro);
            gyro.drawContent(canvas);
        }
    }
}
