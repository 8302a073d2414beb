/*
 * Drives the sport map view from a test-set player clock. It checks the driven and undriven split
 * of the track, the marker position, the hide and show buttons with their saved choice, and the
 * re-centre button. northTrack writes a track named ride that setTrack finds through the video of
 * that name. The view then polls the clock and moves the marker and the split. The checks read the
 * GoogleMap held by the view's GoogleMapAdapter.
 */
package com.dalterex.app.ui.widget.sport.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.bootstrap.data.prefs.PreferenceUtil;
import app.map.adapter.GoogleMapAdapter;

import com.dalterex.app.AppTestSupport;
import com.dalterex.app.R;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.ui.activity.AppAboutActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The sport map of the local video player, hosted directly and driven by a player clock the test
 * sets (LocalAlbumJobsTest plays it in the player screen): driven/undriven track, moving marker,
 * hide/show and re-centre.
 */
@RunWith(RobolectricTestRunner.class)
public class VerticalMapViewTest {

    @After
    public void tearDown() {
        AppTestSupport.shutDown();
    }

    @Test
    public void trackFollowsThePlayerClockAndTheButtonsWork() throws Exception {
        AppTestSupport.northTrack("ride");
        AppAboutActivity activity = Robolectric.buildActivity(AppAboutActivity.class).setup().get();
        VerticalMapView view = new VerticalMapView(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(600, 400));
        // Idling lets the map finish loading, which the next assert requires.
        ShadowLooper.idleMainLooper();
        assertTrue(view.mapController.isMapLoaded());

        AppTestSupport.PlayerClock clock = new AppTestSupport.PlayerClock(view);
        // The clock is set before setTrack so the first split is taken at 1.5 s.
        clock.position = 1500;
        view.setTrack(new VTrack("/sdcard/DCIM/ride.mp4"), clock);
        assertEquals(2, view.drivenLine.googlePolyline.getPoints().size());
        assertEquals(3, view.undrivenLine.googlePolyline.getPoints().size());
        // Latitude is written as degrees plus minutes over 60: 39°52′ is about 39.8667.
        assertEquals(39 + 52 / 60.0, view.marker.googleMarker.getPosition().latitude, 1e-6);

        // the player moves on: the next poll moves the marker and the split
        clock.position = 3500;
        // One second of looper time covers a poll of the clock. At 3.5 s the driven part grows to
        // 4 points and the marker moves to 39°54′.
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(4, view.drivenLine.googlePolyline.getPoints().size());
        assertEquals(39 + 54 / 60.0, view.marker.googleMarker.getPosition().latitude, 1e-6);
        GoogleMap map = ((GoogleMapAdapter) view.mapController).googleMap;
        // After the poll the map still holds exactly 2 polylines and 2 markers, so the update must
        // not add new overlays.
        assertEquals(2, map.getPolylines().size());
        assertEquals(2, map.getMarkers().size());

        // hide and show the map; the choice is kept
        view.findViewById(R.id.mapview_btn_close).performClick();
        assertEquals(View.GONE, view.mapLayout.getVisibility());
        // The default true would come back if nothing were saved, so reading false proves the
        // close click stored the choice.
        assertFalse(PreferenceUtil.getBoolean("sport_data_map_switch_tagboolean", true));
        view.findViewById(R.id.mapview_btn_open).performClick();
        assertEquals(View.VISIBLE, view.mapLayout.getVisibility());

        // re-centre on the track after the user moved the map
        view.mapController.animateMapStatus(app.core.main.module.ui.map.model.MapStatusInfo.create()
                .setCenter(new app.core.main.module.ui.map.model.GeoPoint(0, 0, 0)).setZoom(3), 1);
        // Pressed after the map was moved to (0, 0) at zoom 3, so the camera only comes back if
        // this button re-centres it.
        view.findViewById(R.id.iv_location).performClick();
        LatLng center = map.getCameraPosition().target;
        assertNotNull(center);
        // The camera lands on 39°52′ and 116.4, not on the marker's current 39°54′.
        assertEquals(39 + 52 / 60.0, center.latitude, 1e-6);
        assertEquals(116.4, center.longitude, 1e-6);
    }
}
