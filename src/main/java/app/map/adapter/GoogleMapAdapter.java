package app.map.adapter;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;

import b.c.a.b.g.a_2;
import b.c.a.b.g.b_2;
import b.c.a.b.g.c_2;
import b.c.a.b.g.d_2;
import b.c.a.b.g.e_2;
import b.c.a.b.g.g;
import b.c.a.b.g.i;

import lib.base.util.Logger;
import app.geo.convert.PositionUtil;
import app.core.main.module.ui.map.model.GeoPoint;
import app.map.model.MapScale;
import app.map.model.MapStatus;
import app.map.model.MarkerInfo;
import app.map.options.MarkerOptions;
import app.map.options.PolylineOptions;
import app.map.overlay.MapMarker;
import app.map.overlay.MapPolyline;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.dalterex.app.core.libs.maps.modle.MapType;

/**
 * Wraps the Google map view. Most methods do nothing or return null until the map arrives through
 * a(c_2), because googleMap and uiSettings stay null until then.
 */
public class GoogleMapAdapter extends BaseMapAdapter<com.google.android.gms.maps.MapView, c_2, i> implements e_2 {
    public static String TAG = "GoogleMapAdapter";
    public Lifecycle lifecycle;
    public c_2 googleMap;
    public i uiSettings;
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

    @Override
    public void setRotateEnabled(boolean enabled) {
        if (uiSettings != null) {
            uiSettings.b(enabled);
        }
    }

    @Override
    public void setOverlookEnabled(boolean enabled) {
        if (uiSettings != null) {
            uiSettings.c(enabled);
        }
    }

    /**
     * Called from a(c_2) after googleMap is set. Each listener reads its target field when the
     * event fires, so listeners assigned later still receive events.
     */
    public final void registerMapListeners() {
        googleMap.a(new c_2.b_2() {
            @Override
            public void a(CameraPosition cameraPosition) {
                Logger.d(getTag(), "MapStatus zoom=" + cameraPosition.b_4);
                // A zoom above GOOGLE_MAPZOOM[1] is pushed back to that limit. The corrected
                // camera fires this callback again, and because its zoom no longer exceeds the
                // limit, the correction stops there.
                if (cameraPosition.b_4 > GOOGLE_MAPZOOM[1]) {
                    applyZoomLimit(cameraPosition, GOOGLE_MAPZOOM[1]);
                }
                // The scale is rebuilt only when the zoom changes. Width and height are zero
                // before layout, so nothing is computed then. A later camera change retries
                // because scale.zoom still differs.
                if (scale == null || scale.zoom != cameraPosition.b_4) {
                    int width = mapView.getWidth();
                    int height = mapView.getHeight();
                    if (width > 0 && height > 0) {
                        // Three corners are enough. Top-left to top-right spans the width and
                        // top-left to bottom-left spans the height. For example, top-left latitude
                        // 40.0 and bottom-left latitude 39.5 give latRange 0.5.
                        GeoPoint point00 = fromScreenLocation(new Point(0, 0));
                        GeoPoint point10 = fromScreenLocation(new Point(width, 0));
                        GeoPoint point01 = fromScreenLocation(new Point(0, height));
                        // If any corner cannot be projected, the previous scale is kept.
                        if (point00 != null && point10 != null && point01 != null) {
                            double widthKm = PositionUtil.distanceBetweenPoints(point00, point10);
                            double heightKm = PositionUtil.distanceBetweenPoints(point00, point01);
                            double latRange = Math.abs(point00.latitude - point01.latitude);
                            double lngRange = Math.abs(point00.longitude - point10.longitude);
                            scale = new MapScale(cameraPosition.b_4, width, height, widthKm, heightKm, latRange, lngRange);
                        }
                    }
                }
                if (mapStateListener != null) {
                    mapStateListener.onMapStatusChange(new MapStatus<CameraPosition>(cameraPosition));
                }
            }
        });
        googleMap.a(new c_2.d_2() {

            @Override
            public void onMapLoaded() {
                mapLoaded = true;
                if (mapStateListener != null) {
                    mapStateListener.onMapLoaded();
                }
            }
        });
        googleMap.a(new c_2.c_3() {

            @Override
            public void b(LatLng latLng) {

                if (clickListener != null) {
                    clickListener.onMapClick(new GeoPoint(latLng));
                }
            }
        });
        googleMap.a(new c_2.e_2() {

            @Override
            public void a(LatLng latLng) {
                if (clickListener != null) {
                    clickListener.onMapLongClick(new GeoPoint(latLng));
                }
            }
        });
        googleMap.a(new c_2.f_2() {

            // Returns false when no click listener is set; otherwise it returns the listener's
            // result.
            @Override
            public boolean a(b.c.a.b.g.k.c_2 marker) {
                if (clickListener != null) {
                    return clickListener.onMarkerClick(new MarkerInfo(marker));
                }
                return false;
            }
        });
        googleMap.a(new c_2.g() {
            @Override
            public void a(b.c.a.b.g.k.c_2 marker) {
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragStart(new MapMarker(marker));
                }
            }

            @Override
            public void b(b.c.a.b.g.k.c_2 marker) {
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDrag(new MapMarker(marker));
                }
            }

            @Override
            public void c(b.c.a.b.g.k.c_2 marker) {
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragEnd(new MapMarker(marker));
                }
            }
        });
    }


    @Override
    public MapStatus getMapStatus() {
        // Null before the map is ready; otherwise a new status built from the current camera
        // position.
        return googleMap == null ? null : new MapStatus<CameraPosition>(googleMap.a());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared after super.onDestroy, so later onPause and onResume calls skip it.
        lifecycle = null;
    }

    @Override
    public void onLowMemory() {
        if (mapView != null && googleMap != null) {
            mapView.b();
        }
    }

    @Override
    public void onPause() {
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
        // The view is stored first and d_2.a(context) runs before the view is created with no
        // saved state. This adapter is then passed to view.a as the e_2 callback whose a(c_2)
        // receives the map.
        mapView = view;
        d_2.a(context);
        view.a((Bundle) null);
        view.a(this);
    }

    @Override
    public void setZoomControlsEnabled(boolean enabled) {
        if (uiSettings != null) {
            uiSettings.d(enabled);
        }

    }

    /**
     * googleMap and uiSettings are set before the listeners are registered, because
     * registerMapListeners dereferences googleMap. UI setting calls made before this point were
     * dropped and are not replayed.
     */
    @Override
    public void a(c_2 p) {
        this.googleMap = p;
        ready = true;
        uiSettings = p.c();

        registerMapListeners();
    }

    /**
     * Returns null for a null point, before the map is ready, or when no projection is available.
     * The projection is fetched on every call.
     */
    public GeoPoint fromScreenLocation(Point point) {
        if (point != null && googleMap != null) {
            g ggProjection = googleMap.b();
            if (ggProjection == null) {
                Logger.w(TAG, "fromScreenLocation fail : ggMap.getProjection == null");
                return null;
            }
            return new GeoPoint(ggProjection.a(point));
        }
        return null;
    }


    @Override
    public void animateMapStatus(MapStatus mapStatus, int mils) {
        if (mapStatus != null && googleMap != null) {
            // The status must wrap a CameraPosition. A status holding any other type makes this
            // cast throw ClassCastException.
            CameraPosition position = (CameraPosition) mapStatus.getCameraPosition();
            if (position == null) {
                return;
            }
            a_2 cameraUpdate = b_2.a(position);
            if (cameraUpdate != null) {
                // Durations below 1, including 0 and negative values, are raised to 1.
                if (mils < 1) {
                    mils = 1;
                }
                googleMap.a(cameraUpdate, mils, null);
            }
        }
    }

    @Override
    public void setCompassEnabled(boolean enabled) {
        if (uiSettings != null) {
            uiSettings.a(enabled);
        }
    }

    @Override
    public void saveState(Bundle outState) {
        if (mapView != null && googleMap != null) {
            // A failure while saving is logged and swallowed, leaving outState without the map's
            // state.
            try {
                mapView.b(outState);
            } catch (Exception e) {
                Logger.e(TAG, e);
            }

        }
    }

    public void applyZoomLimit(CameraPosition cameraPosition, float max) {
        if (cameraPosition != null && googleMap != null) {
            // Copies cameraPosition and passes max to builder.c, then moves the camera with a
            // duration of 1.
            CameraPosition.a_2 builder = new CameraPosition.a_2(cameraPosition);
            builder.c(max);
            a_2 cameraUpdate = b_2.a(builder.a());
            if (cameraUpdate != null) {
                googleMap.a(cameraUpdate, 1, null);
            }
        }
    }

    @Override
    public MapPolyline addPolyline(PolylineOptions polylineOptions) {
        if (polylineOptions != null && googleMap != null) {
            return new app.map.overlay.MapPolyline(googleMap.a(polylineOptions.b()), polylineOptions.c());
        }
        return null;
    }

    @Override
    public MapMarker addMarker(MarkerOptions markerOptions) {
        if (markerOptions != null && googleMap != null) {
            return new MapMarker(googleMap.a(markerOptions.b()));
        }
        return null;
    }


}
