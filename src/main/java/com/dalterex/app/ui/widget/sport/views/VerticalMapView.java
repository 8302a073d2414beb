/*
 * Shows the played-back track on a map, with the part already passed and the remainder as two
 * polylines, a start marker and a moving position marker drawn from MapMarkLayout. setTrack
 * reloads points only when the track changed, and fitCamera then records the first point's time
 * and fits the camera to all points. updateTrail splits the points at the playback position, calls
 * drawPosition and reposts message 1001 on the main-thread handler with a delay derived from
 * playback speed. The map's lifecycle follows the activity callbacks, this view's visibility and
 * the collapse toggle, whose state is saved in preferences and read back at construction.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.map.bounds.GpsPoint;
import app.bootstrap.data.prefs.PreferenceUtil;
import app.util.ScreenUtil;
import player.base.PlayerState;
import map.api.MapApi;
import lib.core.app.data.module.map.geo.BoundsBuilder;
import app.core.main.module.ui.map.model.MapStatusInfo;
import app.core.main.module.ui.map.model.GeoPoint;
import app.core.main.module.ui.map.options.MarkerOptions;
import app.core.main.module.ui.map.options.PolylineOptions;
import app.core.main.module.ui.map.overlay.MarkerOverlay;
import app.core.main.module.ui.map.overlay.PolylineOverlay;

import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.VMapView;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.core.modules.album.model.VTrack;
import com.dalterex.app.ui.activity.OfflineBaiduMapActivity;
import com.dalterex.app.ui.activity.OfflineGoogleMapActivity;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.sport.MapMarkLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical Map View
 *
 */

public class VerticalMapView extends AbsPanelView {
    public VMapView mapView;

    /**
     * Created on the first draw with at least two passed points; afterwards only its points are
     * replaced.
     */
    public PolylineOverlay drivenLine;

    /**
     * Same as drivenLine, for the points not yet reached.
     */
    public PolylineOverlay undrivenLine;

    /**
     * Position marker; null until the first drawPosition on a loaded map, which also centers the
     * camera.
     */
    public MarkerOverlay marker;

    /**
     * Built from every point by fitCamera; until then the locate button does nothing.
     */
    public BoundsBuilder boundsBuilder;

    /**
     * Taken from mapView.getAdapter in initViews; every map call goes through it.
     */
    public MapApi mapController;

    public MapMarkLayout markLayout;

    public View mapLayout;

    public View closeButton;

    public View openButton;

    public View offlineButton;

    public boolean stopped = false;

    /**
     * 轨迹数据模型
     */
    public VTrack track;

    public PlayerState playback;

    public List<GpsPoint> points;

    /**
     * Reused lists, cleared and refilled on every updateTrail pass.
     */
    public final List<GeoPoint> drivenPoints = new ArrayList<>();

    public final List<GeoPoint> undrivenPoints = new ArrayList<>();

    /**
     * point start time
     */
    public long startTime;

    /**
     * Throttles marker icon re-rendering to at most once per 1200 ms.
     */
    public long lastBitmapTime = System.currentTimeMillis();

    /**
     * Lets drawPosition skip a point it already handled.
     */
    public GpsPoint lastPoint = null;

    public boolean mapVisible = true;

    /**
     * First point later than the playback position on the last pass; fitCamera resets it to null.
     */
    public GpsPoint splitPoint = null;

    public VerticalMapView(Context context) {
        super(context);
        initViews(context);
    }

    public VerticalMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VerticalMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * Message 1001 calls updateTrail, which posts the next one; the field is nulled on activity
     * destroy.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1001) {
                updateTrail();
            }
        }
    };

    @Override
    public void onActivityDestroy(BaseActivity activity) {
        super.onActivityDestroy(activity);
        mapController.onDestroy();
        handler.removeMessages(1001);
        handler = null;
    }

    @Override
    public void onActivityResume(BaseActivity activity) {
        super.onActivityResume(activity);
        // Activity resume resumes the map; activity pause pauses it.
        mapController.onResume();
    }

    @Override
    public void onActivityPause(BaseActivity home) {
        super.onActivityPause(home);
        mapController.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * track data or offset updated
     *
     */
    public void setTrack(VTrack track, PlayerState player) {
        stopped = false;
        this.playback = player;
        // The player is kept even for a null track, so later trail updates use it with the old
        // points.
        if (track == null) {
            return;
        }

        boolean changed = points == null || points.isEmpty() || !track.equals(this.track);

        this.track = track;

        if (changed) {
            // Always parsed with false; no segment realignment happens in this view.
            points = track.getGnrmcs(false);
            // Also resets splitPoint and startTime, so the next updateTrail computes a fresh
            // split.
            fitCamera();
        }

        // 画自车位置
        updateTrail();
    }

    /**
     * update track trail
     */
    public void updateTrail() {
        if (points == null || points.isEmpty()) {
            return;
        }

        drivenPoints.clear();
        undrivenPoints.clear();
        long position = playback == null ? 0 : playback.getCurrentPosition();
        boolean drawed = false;

        boolean isEnd = true;
        for (GpsPoint point : points) {
            // The first point later than startTime + position splits the trail, and it and
            // everything after go to undriven: times 0, 1000, 2000, 3000 at position 1500 give two
            // driven points and a split at 2000.
            if (!drawed && point.time > startTime + position) {
                // Split unchanged since the last pass: stop without drawing, leaving the polylines
                // as they were.
                if (point == splitPoint) {
                    isEnd = false;
                    break;
                }
                drawed = true;
                splitPoint = point;
            }
            if (drawed)
                undrivenPoints.add(point.geoPoint);
            else
                drivenPoints.add(point.geoPoint);
        }

        // Nothing is drawn once the position is past the last point, since no split is found.
        if (drawed && isEnd)
            drawPosition(splitPoint);

        /// update the sleep time
        if (!stopped) {
            // Poll about once per second of track time: speed 2 gives 500 ms, speed 20 gives 50
            // raised to 100, and zero, negative or missing playback count as 1, giving 1000 ms.
            float ratio = playback == null ? 1.0f : playback.getSpeed();
            ratio = ratio > 0.0f ? ratio : 1.0f;
            long delay = (long) (1000 / ratio);
            delay = Math.max(100, delay);
            handler.sendEmptyMessageDelayed(1001, delay);
        }
    }

    /**
     * set track trail visiablity
     *
     */
    public void setViewMode(boolean bDetail) {
        // Same key that initViews reads, so the choice survives recreation.
        PreferenceUtil.putBoolean("sport_data_map_switch_tagboolean", bDetail);
        applyMapVisibility(bDetail);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // mapController is set only in initViews, so earlier calls skip the map.
        if (mapController != null) {
            if (visibility == VISIBLE) {
                mapController.onResume();
            } else {
                mapController.onPause();
            }
        }
    }

    private void initViews(Context context) {
        inflate(context, R.layout.sport_vertical_map_layout, this);
        // Created in code rather than inflated; it serves as the position marker's icon view.
        markLayout = new MapMarkLayout(context);
        mapLayout = findViewById(R.id.mapview_layout);
        mapView = findViewById(R.id.mapview);
        mapController = mapView.getAdapter();
        closeButton = findViewById(R.id.mapview_btn_close);
        openButton = findViewById(R.id.mapview_btn_open);
        offlineButton = findViewById(R.id.iv_offline);
        closeButton.setOnClickListener(clickListener);
        openButton.setOnClickListener(clickListener);
        offlineButton.setOnClickListener(clickListener);
        findViewById(R.id.iv_location).setOnClickListener(clickListener);
        // 拦截点击，避免穿透到下层视图
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Turns off map controls and gestures.
        mapController.setZoomControlsEnabled(false);
        mapController.setShowScale(false);
        mapController.setCompassEnabled(false);
        mapController.setOverlookEnabled(false);
        mapController.setRotateEnabled(false);
        // Defaults to showing the map when nothing is saved.
        boolean detail = PreferenceUtil.getBoolean("sport_data_map_switch_tagboolean", true);
        applyMapVisibility(detail);
    }

    /**
     * refresh trail line
     */
    public final void drawPosition(GpsPoint point) {
        if (lastPoint == point) {
            return;
        }
        // Recorded even if the map has not loaded, so the same point is not retried until the
        // split moves.
        lastPoint = point;

        if (!mapController.isMapLoaded()) {
            return;
        }

        // A polyline needs at least two points.
        if (undrivenPoints.size() >= 2) {
            if (undrivenLine == null) {

                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.setPoints(undrivenPoints);
                polylineOptions.setWidth(6);
                polylineOptions.setColor(getResources().getColor(R.color.map_undrived_color));

                undrivenLine = mapController.addPolyline(polylineOptions);

            } else {
                undrivenLine.setPoints(undrivenPoints);
            }
        }

        if (drivenPoints.size() >= 2) {
            if (drivenLine == null) {

                PolylineOptions polylineOptions = new PolylineOptions();
                polylineOptions.setPoints(drivenPoints);
                polylineOptions.setWidth(8);
                polylineOptions.setColor(getResources().getColor(R.color.map_drived_color));
                drivenLine = mapController.addPolyline(polylineOptions);

                // The start marker is added once, together with the driven line, at its first
                // point; no reference is kept.
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.setIconRes(R.drawable.gps_icon_point_01);
                markerOptions.setPosition(drivenPoints.get(0));
                mapController.addMarker(markerOptions);

            } else {
                drivenLine.setPoints(drivenPoints);
            }
        }

        // First position: the layout view becomes the icon and the camera fits the track bounds.
        if (marker == null) {
            markLayout.setPoint(point);

            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.setIconView(markLayout);
            markerOptions.setPosition(point.geoPoint);
            marker = mapController.addMarker(markerOptions);

            MapStatusInfo builder = MapStatusInfo.create();
            builder.setCenter(boundsBuilder.getCenter(mapController));
            builder.setZoom(boundsBuilder.getZoom());
            mapController.animateMapStatus(builder, 100);

        } else {
            // Later moves re-render the layout to a bitmap at most every 1200 ms, while the
            // position updates every call.
            if (System.currentTimeMillis() - lastBitmapTime > 1200) {
                lastBitmapTime = System.currentTimeMillis();

                markLayout.setPoint(point);

                Bitmap bitmap = ScreenUtil.toBitmap(markLayout);
                marker.setIcon(bitmap);

            }
            marker.setPosition(point.geoPoint, 0);
        }
    }

    public final void fitCamera() {
        if (points == null || points.isEmpty()) {
            return;
        }
        drivenPoints.clear();
        undrivenPoints.clear();

        // A fresh builder per reload so bounds cover only the current points.
        boundsBuilder = new BoundsBuilder();

        startTime = 0;

        splitPoint = null;

        GpsPoint first = null;

        // Every point widens the bounds; only the first sets startTime.
        for (GpsPoint p : points) {
            boundsBuilder.add(p.geoPoint);
            if (first == null) {
                startTime = p.time;
                first = p;
            }
        }

        // Fit Bound
        MapStatusInfo builder = MapStatusInfo.create();
        // Same center and zoom calculation as drawPosition and the locate button.
        builder.setCenter(boundsBuilder.getCenter(mapController));
        builder.setZoom(boundsBuilder.getZoom());
        mapController.animateMapStatus(builder, 100);
    }

    public final void applyMapVisibility(boolean visible) {
        mapVisible = visible;
        // The map is paused while collapsed and resumed when shown.
        if (visible) {
            mapController.onResume();
            closeButton.setVisibility(VISIBLE);
            openButton.setVisibility(GONE);
            mapLayout.setVisibility(VISIBLE);
        } else {
            mapController.onPause();
            closeButton.setVisibility(GONE);
            openButton.setVisibility(VISIBLE);
            mapLayout.setVisibility(GONE);
        }
    }

    public final OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.mapview_btn_close:
                case R.id.mapview_btn_open:
                    // Both buttons toggle; only the one matching the current state is visible.
                    setViewMode(!mapVisible);
                    break;
                case R.id.iv_location:
                    // Re-fit needs a loaded map and bounds from fitCamera.
                    if (mapController.isMapLoaded() && boundsBuilder != null) {
                        // 地图加载完成
                        MapStatusInfo builder = MapStatusInfo.create();
                        builder.setCenter(boundsBuilder.getCenter(mapController));
                        builder.setZoom(boundsBuilder.getZoom());
                        mapController.animateMapStatus(builder, 100);
                    }
                    break;
                case R.id.iv_offline:
                    // Any map type other than Google opens the Baidu offline screen.
                    if (VMapView.getDefaultMapType() == MapType.GOOGLE) {
                        getContext().startActivity(new Intent(getContext(), OfflineGoogleMapActivity.class));
                    } else {
                        getContext().startActivity(new Intent(getContext(), OfflineBaiduMapActivity.class));
                    }
                    break;
            }
        }
    };
}
