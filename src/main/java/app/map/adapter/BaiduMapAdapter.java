/*
 * Adapts a Baidu MapView to the MapApi contract used by the rest of the app. The BaseMapAdapter
 * constructor calls init, which stores the view, takes its BaiduMap, sets zoom limits, fetches UI
 * settings and registers SDK listeners. Those listeners turn Baidu callbacks into the app's
 * GeoPoint, MarkerInfo, MarkerOverlay and MapStatusInfo types. They then pass them to the listener
 * fields inherited from BaseMapAdapter, and map status changes also refresh the shared scale field
 * whenever the zoom differs. Until init finds a non-null map, the guarded setters and factory
 * methods do nothing or return null.
 */
package app.map.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.WindowManager;

import app.geo.convert.PositionUtil;
import app.core.main.module.ui.map.model.GeoPoint;
import app.core.main.module.ui.map.model.MapScale;
import app.core.main.module.ui.map.model.MapStatusInfo;
import app.core.main.module.ui.map.model.MarkerInfo;
import app.core.main.module.ui.map.options.MarkerOptions;
import app.core.main.module.ui.map.options.PolylineOptions;
import app.core.main.module.ui.map.overlay.MarkerOverlay;
import app.core.main.module.ui.map.overlay.PolylineOverlay;
import lib.base.util.Logger;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.dalterex.app.core.libs.maps.modle.MapType;

public class BaiduMapAdapter extends BaseMapAdapter<com.baidu.mapapi.map.MapView, BaiduMap, com.baidu.mapapi.map.UiSettings> {

    public static String TAG = "BaiduMapAdapter";
    /**
     * These three fields are set by init, which runs inside the superclass constructor before this
     * class's field initializers. They carry no initializer, so the values assigned there survive;
     * an explicit initializer such as = null would overwrite them once the super call returns.
     */
    public com.baidu.mapapi.map.MapView mapView;
    public BaiduMap baiduMap;
    public com.baidu.mapapi.map.UiSettings uiSettings;
    public static final float DFT_BDMAP_ZOOM = 14;



    /**
     * Setup happens entirely through super, which calls init below; the adapter is ready after
     * this returns only if mapView.getMap() was non-null.
     */
    public BaiduMapAdapter(Context context, com.baidu.mapapi.map.MapView mapView) {
        super(context, mapView);
    }

    @Override
    public void setZoomControlsEnabled(boolean z) {
        if (null != mapView)
            mapView.showZoomControls(z);
    }


    @Override
    public void setRotateEnabled(boolean enable) {
        // uiSettings is null until initMap succeeds, so gesture and compass toggles made earlier
        // are dropped and nothing replays them later.
        if (null != uiSettings)
            uiSettings.setRotateGesturesEnabled(enable);
    }

    @Override
    public void setOverlookEnabled(boolean enable) {
        if (null != uiSettings)
            uiSettings.setOverlookingGesturesEnabled(enable);
    }

    @Override
    public void setShowScale(boolean show) {
        if (null != mapView)
            mapView.showScaleControl(show);
    }

    @Override
    public void setCompassEnabled(boolean enable) {
        if (null != uiSettings)
            uiSettings.setCompassEnabled(enable);
    }

    @Override
    public void saveState(Bundle bundle) {
        // Precondition: init has already stored mapView, since this call is not guarded like the
        // setters above.
        mapView.onSaveInstanceState(bundle);
    }

    @Override
    public MarkerOverlay addMarker(MarkerOptions options) {
        if (null != options && null != baiduMap) {

            // The SDK returns a generic overlay, and the cast to Marker expects getOverlayOptions
            // to yield marker options. Returns null when options or the map is missing.
            MarkerOverlay marker = new MarkerOverlay((Marker) baiduMap.addOverlay(options.getOverlayOptions()));
            return marker;
        }
        return null;
    }

    @Override
    public PolylineOverlay addPolyline(PolylineOptions options) {
        if (null != options && null != baiduMap) {
            // The colour from the options is handed to PolylineOverlay alongside the SDK polyline,
            // so the wrapper carries it separately.
            PolylineOverlay polyline = new PolylineOverlay((Polyline) baiduMap.addOverlay(options.getOverlayOptions()), options.getColor());
            return polyline;
        }
        return null;
    }

    @Override
    public void animateMapStatus(MapStatusInfo mapStatusUpdateFactory, int ms) {
        if (null != mapStatusUpdateFactory && null != baiduMap) {
            // Converts the app-level status to a Baidu status and wraps it as an SDK update.
            MapStatusUpdate statusUpdateFactory = MapStatusUpdateFactory.newMapStatus(mapStatusUpdateFactory.toBaiduStatus());
            if (null != statusUpdateFactory) {
                // Durations below 1 ms are raised to 1, so 0 or -200 both become 1; larger values
                // pass through unchanged.
                ms = ms < 1 ? 1 : ms;
                baiduMap.animateMapStatus(statusUpdateFactory, ms);
            }

        }
    }

    @Override
    public MapStatusInfo getMapStatus() {
        // Returns null before a map is attached; otherwise wraps a snapshot of the current Baidu
        // status.
        MapStatusInfo mapStatus = null;
        if (null != baiduMap) {
            com.baidu.mapapi.map.MapStatus status = baiduMap.getMapStatus();
            mapStatus = new MapStatusInfo(status);
        }

        return mapStatus;
    }


    @Override
    public MapType getMapType() {
        return MapType.BAIDU;
    }


    /**
     * Converts a view pixel to a geographic point through the map projection. Requires baiduMap to
     * be set; a null point or a missing projection yields null, which callers must check.
     */
    public GeoPoint fromScreenPoint(Point point) {
        if (null == point) {
            return null;
        }
        GeoPoint gp = null;
        Projection p = baiduMap.getProjection();
        if (p == null) {
            Logger.debug(TAG, "fromScreenLocation fail : bdMap.getProjection == null");
            return gp;
        }
        LatLng ll = p.fromScreenLocation(point);
        gp = new GeoPoint(ll);
        return gp;
    }

    @Override
    public void init(Context context, com.baidu.mapapi.map.MapView mapView) {
        this.mapView = mapView;
        // getMap may return null, in which case initMap leaves the adapter not ready.
        initMap(mapView.getMap());
    }

    public void initMap(BaiduMap bdMap) {
        // Without a map, ready stays false and baiduMap stays null, so the guarded setters become
        // no-ops.
        if (bdMap == null) {
            Logger.warn(TAG, "baiduMap is null by mapView");
            return;
        }
        this.baiduMap = bdMap;
        // Starts the SDK view with no saved state.
        this.mapView.onCreate(context, null);
        // The adapter is marked ready before zoom limits and listeners are applied; mapLoaded is
        // set later, by the load callback.
        ready = true;
        // BAIDU_MAPZOOM keeps the minimum at [0] and the maximum at [1], so the indices are
        // swapped here to pass the maximum first: max 18.6, min 4 with the current values.
        this.baiduMap.setMaxAndMinZoomLevel(BAIDU_MAPZOOM[1], BAIDU_MAPZOOM[0]);// 设置最大，最小显示级别
        this.uiSettings = bdMap.getUiSettings();// 获取UI控制
        setMapListeners();// 设置地图监听
        try {
            // Only an Activity has a window to adjust; other contexts skip this, and any exception
            // is logged instead of aborting setup.
            if(context instanceof Activity) {
                ((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public static com.baidu.mapapi.map.MapView mapViewOf(BaiduMapAdapter adapter) {
        return adapter.mapView;
    }

    public static String getTag() {
        return TAG;
    }

    /**
     * Must run after baiduMap is set, since every registration dereferences it. Each callback
     * reads its listener field at call time, so listeners can be attached or replaced after init.
     */
    public final void setMapListeners() {
        this.baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                //地图初始化完成
                mapLoaded = true;
                if (mapStateListener != null) {
                    mapStateListener.onMapLoaded();
                }
            }
        });
        this.baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(com.baidu.mapapi.map.MapStatus mapStatus) {
            }

            @Override
            public void onMapStatusChangeStart(com.baidu.mapapi.map.MapStatus mapStatus, int reason) {

            }

            @Override
            public void onMapStatusChange(com.baidu.mapapi.map.MapStatus mapStatus) {
                Logger.debug(getTag(), "MapStatus zoom=" + mapStatus.zoom);
                // Recomputes scale only on the first change or when the zoom differs, so pans at
                // the same zoom reuse the cached value.
                if (scale == null || scale.zoom != mapStatus.zoom) {
                    int screenWidth = mapViewOf(BaiduMapAdapter.this).getWidth();
                    int screenHeight = mapViewOf(BaiduMapAdapter.this).getHeight();
                    // Width or height is 0 before the view is laid out; the earlier scale,
                    // possibly null, is then kept.
                    if (screenWidth > 0 && screenHeight > 0) {
                        // Samples three corners: top-left, top-right and bottom-left. For a
                        // 1080x1920 view these are (0,0), (1080,0) and (0,1920).
                        GeoPoint mgpLT = fromScreenPoint(new Point(0, 0));
                        GeoPoint mgpRT = fromScreenPoint(new Point(screenWidth, 0));
                        GeoPoint mgpLB = fromScreenPoint(new Point(0, screenHeight));
                        if (null != mgpLT && null != mgpRT && null != mgpLB) {
                            // width and height are distances along the top and left edges; the two
                            // spans below are raw degree differences of latitude and longitude
                            // over the same edges.
                            double width = PositionUtil.distanceBetweenPoints(mgpLT, mgpRT);
                            double height = PositionUtil.distanceBetweenPoints(mgpLT, mgpLB);
                            double scaleLatLat = Math.abs(mgpLT.latitude - mgpLB.latitude);
                            double scaleLngLng = Math.abs(mgpLT.longitude - mgpRT.longitude);
                            scale = new MapScale(mapStatus.zoom, screenWidth, screenHeight, width, height, scaleLatLat, scaleLngLng);
                        }
                    }
                }
                // The state listener hears every change, whether or not the scale was recomputed.
                if (mapStateListener != null) {
                    mapStateListener.onMapStatusChange(new MapStatusInfo(mapStatus));
                }
            }

            @Override
            public void onMapStatusChangeFinish(com.baidu.mapapi.map.MapStatus mapStatus) {

            }
        });
        this.baiduMap.setOnMapLongClickListener(new BaiduMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
                if (clickListener != null) {
                    clickListener.onMapLongClick(new GeoPoint(latLng));
                }
            }
        });
        this.baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (clickListener != null) {
                    // The listener's boolean goes back to the SDK; false is returned when no
                    // listener is set.
                    return clickListener.onMarkerClick(new MarkerInfo(marker));
                }
                return false;
            }
        });

        this.baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                if (clickListener != null) {
                    clickListener.onMapClick(new GeoPoint(latLng));
                }
            }

            @Override
            public void onMapPoiClick(MapPoi mapPoi) {

            }
        });

        this.baiduMap.setOnMarkerDragListener(new BaiduMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker marker) {
                if (markerDragListener != null) {
                    // Each drag event wraps the SDK marker in a new MarkerOverlay, so successive
                    // events give distinct wrapper objects for the same marker.
                    markerDragListener.onMarkerDrag(new MarkerOverlay(marker));
                }
            }

            @Override
            public void onMarkerDragEnd(Marker marker) {
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragEnd(new MarkerOverlay(marker));
                }
            }

            @Override
            public void onMarkerDragStart(Marker marker) {
                if (markerDragListener != null) {
                    markerDragListener.onMarkerDragStart(new MarkerOverlay(marker));
                }
            }
        });
    }


    @Override
    public void onLowMemory() {
    }
}
