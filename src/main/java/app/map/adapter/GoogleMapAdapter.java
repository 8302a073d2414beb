/*
 * Adapts a Google Maps MapView to the app's BaseMapAdapter. init starts asynchronous map loading
 * with this adapter as the callback. onMapReady then stores the GoogleMap and its UiSettings and
 * calls registerMapListeners. Those listeners turn Google events into the app's GeoPoint,
 * MarkerInfo, MarkerOverlay and MapStatusInfo types and hand them to listener fields inherited
 * from the base class. The camera listener also caps the zoom and rebuilds the cached MapScale
 * whenever the zoom changes.
 */
package app.map.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;

import lib.base.util.Logger;
import app.geo.convert.PositionUtil;
import app.core.main.module.ui.map.model.GeoPoint;
import app.core.main.module.ui.map.model.MapScale;
import app.core.main.module.ui.map.model.MapStatusInfo;
import app.core.main.module.ui.map.model.MarkerInfo;
import app.core.main.module.ui.map.options.MarkerOptions;
import app.core.main.module.ui.map.options.PolylineOptions;
import app.core.main.module.ui.map.overlay.MarkerOverlay;
import app.core.main.module.ui.map.overlay.PolylineOverlay;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.dalterex.app.core.libs.maps.modle.MapType;

/**
 * Wraps the Google map view. Most methods do nothing or return null until the map arrives through
 * onMapReady, because googleMap and uiSettings stay null until then.
 */
public class GoogleMapAdapter extends BaseMapAdapter<com.google.android.gms.maps.MapView, GoogleMap, UiSettings> implements OnMapReadyCallback {
    /**
     * Static and not final; getTag returns it, and it is also used directly as the log tag.
     */
    public static String TAG = "GoogleMapAdapter";
    /**
     * onPause and onResume forward to this only when it is non-null, and onDestroy sets it back to
     * null.
     */
    public Lifecycle lifecycle;
    /**
     * Assigned only in onMapReady; every method that uses it checks for null first, except
     * registerMapListeners, which runs only after the assignment.
     */
    public GoogleMap googleMap;
    public UiSettings uiSettings;
    /**
     * Set in init rather than in the constructor; the camera listener reads its pixel size to
     * measure the visible area.
     */
    public com.google.android.gms.maps.MapView mapView;

    public class Lifecycle {

        public void pause() {
        }

        public void resume() {
        }
    }

    public GoogleMapAdapter(Context context, com.google.android.gms.maps.MapView view) {
        super(context, view);
    }

    public static String getTag() {
        return TAG;
    }

    @Override
    public void setShowScale(boolean showScale) {
    }

    /**
     * A call made before onMapReady is dropped, not stored, so it has to be repeated once the map
     * is ready.
     */
    @Override
    public void setRotateEnabled(boolean enabled) {
        if (uiSettings != null) {
            uiSettings.setRotateGesturesEnabled(enabled);
        }
    }

    /**
     * Overlook is mapped onto Google's tilt gestures.
     */
    @Override
    public void setOverlookEnabled(boolean enabled) {
        if (uiSettings != null) {
            uiSettings.setTiltGesturesEnabled(enabled);
        }
    }

    /**
     * Called from onMapReady after googleMap is set. Each listener reads its target field when the
     * event fires, so listeners assigned later still receive events.
     */
    public final void registerMapListeners() {
        googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                Logger.d(getTag(), "MapStatus zoom=" + cameraPosition.zoom);
                // Index 1 of the inherited GOOGLE_MAPZOOM array acts as the maximum zoom; a camera
                // beyond it is animated back to exactly that value.
                if (cameraPosition.zoom > GOOGLE_MAPZOOM[1]) {
                    applyZoomLimit(cameraPosition, GOOGLE_MAPZOOM[1]);
                }
                // The scale is rebuilt only on the first event or when the zoom differs from the
                // cached one, so a pan at the same zoom keeps the ranges measured when the zoom
                // last changed.
                if (scale == null || scale.zoom != cameraPosition.zoom) {
                    int width = mapView.getWidth();
                    int height = mapView.getHeight();
                    // Before layout the view can report zero size; the scale is then left as it
                    // was and the next camera change tries again.
                    if (width > 0 && height > 0) {
                        // Samples the top-left, top-right and bottom-left corners: the top edge
                        // gives the width distance and the left edge gives the height distance,
                        // e.g. latitudes 40.0 and 39.9 at the left corners give a latRange of 0.1.
                        GeoPoint point00 = fromScreenLocation(new Point(0, 0));
                        GeoPoint point10 = fromScreenLocation(new Point(width, 0));
                        GeoPoint point01 = fromScreenLocation(new Point(0, height));
                        if (point00 != null && point10 != null && point01 != null) {
                            double widthKm = PositionUtil.distanceBetweenPoints(point00, point10);
                            double heightKm = PositionUtil.distanceBetweenPoints(point00, point01);
                            double latRange = Math.abs(point00.latitude - point01.latitude);
                            double lngRange = Math.abs(point00.longitude - point10.longitude);
                            scale = new MapScale(cameraPosition.zoom, width, height, widthKm, heightKm, latRange, lngRange);
                        }
                    }
                }
                // Receives every camera change, including one still above the zoom cap, because
                // the status is reported from the position that triggered the event.
                if (mapStateListener != null) {
                    mapStateListener.onMapStatusChange(new MapStatusInfo(cameraPosition));
                }
            }
        });
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

            @Override
            public void onMapLoaded() {
                // mapLoaded is inherited and stays true after the first load.
                mapLoaded = true;
                if (mapStateListener != null) {
                    mapStateListener.onMapLoaded();
                }
            }
        });
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {

                if (clickListener != null) {
                    clickListener.onMapClick(new GeoPoint(latLng));
                }
            }
        });
        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng latLng) {
                if (clickListener != null) {
                    clickListener.onMapLongClick(new GeoPoint(latLng));
                }
            }
        });
        googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                // The returned value tells the map whether the click was consumed; false lets the
                // map run its default marker handling.
                if (clickListener != null) {
                    return clickListener.onMarkerClick(new MarkerInfo(marker));
                }
                return false;
            }
        });
        // Each drag callback wraps the marker in a new MarkerOverlay, so listeners cannot rely on
        // getting the same wrapper object across start, drag and end.
        googleMap.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(com.google.android.gms.maps.model.Marker marker) {
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragStart(new MarkerOverlay(marker));
                }
            }

            @Override
            public void onMarkerDrag(com.google.android.gms.maps.model.Marker marker) {
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDrag(new MarkerOverlay(marker));
                }
            }

            @Override
            public void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker) {
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragEnd(new MarkerOverlay(marker));
                }
            }
        });
    }


    @Override
    public MapStatusInfo getMapStatus() {
        // Builds a new snapshot of the current camera on each call, or returns null before the map
        // is ready.
        return googleMap == null ? null : new MapStatusInfo(googleMap.getCameraPosition());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle = null;
    }

    @Override
    public void onLowMemory() {
        // Forwarded only after the map is ready.
        if (mapView != null && googleMap != null) {
            mapView.onLowMemory();
        }
    }

    @Override
    public void onPause() {
        // The base class is paused before the optional lifecycle hook.
        super.onPause();
        if (lifecycle != null) {
            lifecycle.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycle != null) {
            lifecycle.resume();
        }
    }

    @Override
    public MapType getMapType() {
        return MapType.GOOGLE;
    }

    @Override
    public void init(Context context, com.google.android.gms.maps.MapView view) {
        // The view is stored first and MapsInitializer.initialize(context) runs before the view is created with no
        // saved state. This adapter is then passed to getMapAsync as the callback whose
        // onMapReady receives the map.
        mapView = view;
        MapsInitializer.initialize(context);
        view.onCreate((Bundle) null);
        view.getMapAsync(this);
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        if (uiSettings != null) {
            uiSettings.setZoomControlsEnabled(enabled);
        }

    }

    @Override
    public void onMapReady(GoogleMap p) {
        this.googleMap = p;
        // ready is inherited; it is set together with uiSettings and the listener registration in
        // this single callback.
        ready = true;
        uiSettings = p.getUiSettings();

        registerMapListeners();
    }

    /**
     * Converts a pixel position in the view (origin top-left) to a GeoPoint. It returns null when
     * the point is null, the map is not ready, or the projection is unavailable.
     */
    public GeoPoint fromScreenLocation(Point point) {
        if (point != null && googleMap != null) {
            Projection ggProjection = googleMap.getProjection();
            if (ggProjection == null) {
                Logger.w(TAG, "fromScreenLocation fail : ggMap.getProjection == null");
                return null;
            }
            return new GeoPoint(ggProjection.fromScreenLocation(point));
        }
        return null;
    }


    @Override
    public void animateMapStatus(MapStatusInfo mapStatus, int mils) {
        if (mapStatus != null && googleMap != null) {
            CameraPosition position = mapStatus.getCameraPosition();
            // A status without a camera position is ignored rather than moving the camera.
            if (position == null) {
                return;
            }
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(position);
            if (cameraUpdate != null) {
                // A duration of 0 or below, e.g. -500, becomes 1 ms, which amounts to an immediate
                // move.
                if (mils < 1) {
                    mils = 1;
                }
                googleMap.animateCamera(cameraUpdate, mils, null);
            }
        }
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        if (uiSettings != null) {
            uiSettings.setCompassEnabled(enabled);
        }
    }

    @Override
    public void saveState(Bundle outState) {
        if (mapView != null && googleMap != null) {
            try {
                // Any exception is logged and swallowed, so outState may be left without map
                // state.
                mapView.onSaveInstanceState(outState);
            } catch (Exception e) {
                Logger.e(TAG, e);
            }

        }
    }

    /**
     * The builder starts from the given position, so target, bearing and tilt are kept and only
     * the zoom changes.
     */
    public void applyZoomLimit(CameraPosition cameraPosition, float max) {
        if (cameraPosition != null && googleMap != null) {
            // Copies cameraPosition and sets its zoom to max, then moves the camera with a
            // duration of 1.
            CameraPosition.Builder builder = new CameraPosition.Builder(cameraPosition);
            builder.zoom(max);
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(builder.build());
            if (cameraUpdate != null) {
                googleMap.animateCamera(cameraUpdate, 1, null);
            }
        }
    }

    @Override
    public PolylineOverlay addPolyline(PolylineOptions polylineOptions) {
        if (polylineOptions != null && googleMap != null) {
            // The overlay keeps the color from the options alongside the Google polyline it wraps.
            return new PolylineOverlay(googleMap.addPolyline(polylineOptions.getGoogleOptions()), polylineOptions.getColor());
        }
        return null;
    }

    @Override
    public MarkerOverlay addMarker(MarkerOptions markerOptions) {
        if (markerOptions != null && googleMap != null) {
            // Returns null before onMapReady, so callers must handle a missing marker.
            return new MarkerOverlay(googleMap.addMarker(markerOptions.getGoogleOptions()));
        }
        return null;
    }


}
