/*
 * Declares the map contract the app codes against, generic over the SDK's view, map and UI
 * settings types so that each SDK adapter supplies its own. Callers register listener interfaces
 * for clicks, marker drags and map state. They forward host lifecycle events through onResume,
 * onPause, onDestroy and onLowMemory.
 */
package map.api;

import android.os.Bundle;
import android.view.View;

import app.core.main.module.ui.map.model.GeoPoint;
import app.core.main.module.ui.map.model.MapScale;
import app.core.main.module.ui.map.model.MapStatusInfo;
import app.core.main.module.ui.map.model.MarkerInfo;
import app.core.main.module.ui.map.options.MarkerOptions;
import app.core.main.module.ui.map.options.PolylineOptions;
import app.core.main.module.ui.map.overlay.MarkerOverlay;
import app.core.main.module.ui.map.overlay.PolylineOverlay;

import com.dalterex.app.core.libs.maps.modle.MapType;

public interface MapApi<MapView extends View, Map, UiSettings> {


    public interface MapEventListener {
        void onMapLongClick(GeoPoint point);

        /**
         * The Baidu adapter passes this value straight back to the SDK's marker-click callback.
         */
        boolean onMarkerClick(MarkerInfo marker);

        void onMapClick(GeoPoint point);
    }

    public interface MarkerDragListener {
        void onMarkerDrag(MarkerOverlay marker);

        void onMarkerDragStart(MarkerOverlay marker);

        void onMarkerDragEnd(MarkerOverlay marker);
    }


    /**
     * 获取地图类型
     */
    public MapType getMapType();

    public void saveState(Bundle bundle);

    MapScale getScale();

    void setZoomControlsEnabled(boolean z);

    void setCompassEnabled(boolean enable);

    void setOverlookEnabled(boolean enable);

    void setRotateEnabled(boolean enable);

    void setShowScale(boolean show);

    MapStatusInfo getMapStatus();

    /**
     * ms is the animation duration; the Baidu adapter raises values below 1 to 1.
     */
    void animateMapStatus(MapStatusInfo mapStatusUpdate, int ms);

    PolylineOverlay addPolyline(PolylineOptions options);

    MarkerOverlay addMarker(MarkerOptions options);

    void setMapStateListener(MapStateListener l);

    /**
     * isReady turns true once the map object is attached, while isMapLoaded turns true only after
     * the SDK reports that loading finished.
     */
    public boolean isReady();

    /***
     * 地图加载完成后回调为true，否则为false
     *
     * @return
     */
    public boolean isMapLoaded();

    public interface MapStateListener {
        void onMapStatusChange(MapStatusInfo mapStatus);

        void onMapLoaded();
    }


    void onResume();

    void onPause();

    void onDestroy();

    void onLowMemory();
}
