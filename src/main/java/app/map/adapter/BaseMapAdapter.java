/*
 * Holds the state shared by map adapters: context, cached scale, listener fields, ready and loaded
 * flags, and a lifecycle holder chosen from the concrete view type. The constructor picks the
 * holder first and then calls the abstract init, so subclasses finish their setup inside super.
 * onPause, onResume and onDestroy delegate to that holder.
 */
package app.map.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import map.api.MapApi;
import app.core.main.module.ui.map.model.MapScale;
import app.core.main.module.ui.map.model.MapStatusInfo;

import com.dalterex.app.core.libs.maps.modle.LocationMode;

public abstract class BaseMapAdapter<VMapView extends View, VMap, VUiSettings> implements MapApi<VMapView, VMap, VUiSettings> {
    public Context context;
    public MapScale scale;//地图缩放比例
    public MapEventListener clickListener;
    public MapStateListener mapStateListener;
    public MarkerDragListener markerDragListener;

    public MapLifecycleHandler mapViewHolder;

    public static float[] BAIDU_MAPZOOM = new float[]{4, 18.6f}; // 地图比例尺显示范围 [0] 最小,[1] 最大
    public static float[] GOOGLE_MAPZOOM = new float[]{2, 17.1f}; // 地图比例尺显示范围 [0] 最小,[1] 最大


    public void setMapStateListener(MapStateListener l) {
        this.mapStateListener = l;
    }

    public boolean ready = false; //地图初始化结束
    public boolean mapLoaded = false;// 地图渲染完成

    public boolean isReady() {
        return ready;
    }

    /***
     * 地图加载完成后回调为true，否则为false
     *
     * @return
     */
    public boolean isMapLoaded() {
        return mapLoaded;
    }

    /**
     * 获取地图比例尺
     */
    public MapScale getScale() {
        if (scale == null) {
            MapStatusInfo mapStatus = getMapStatus();
            // The zoom is truncated to a whole number before a default scale is built: 14.7
            // becomes 14, and with no status it is 0. The result stays cached until something
            // replaces scale.
            float zoom = mapStatus == null ? 0 : (int) mapStatus.getZoom();
            scale = MapScale.create(getMapType(), zoom);
        }
        return scale;
    }

   public BaseMapAdapter(Context context, VMapView mapView) {
        LocationMode mode = LocationMode.NORMAL;
        this.context = context;
        new Handler(Looper.getMainLooper());
        // Only Google and Baidu map views get a holder; for any other view type mapViewHolder
        // stays null.
        if (mapView instanceof com.google.android.gms.maps.MapView)
            mapViewHolder = new MapLifecycleHandler<com.google.android.gms.maps.MapView, com.baidu.mapapi.map.MapView>((com.google.android.gms.maps.MapView) mapView);
        else if (mapView instanceof com.baidu.mapapi.map.MapView)
            mapViewHolder = new MapLifecycleHandler<com.google.android.gms.maps.MapView, com.baidu.mapapi.map.MapView>((com.baidu.mapapi.map.MapView) mapView);
        // init runs before subclass field initializers, so subclass fields assigned in init must
        // not declare initializers of their own.
        init(context, mapView);
    }

    public abstract void init(Context context, VMapView mapView);

    /**
     * The lifecycle forwards depend on the holder chosen in the constructor.
     */
    public void onDestroy() {
        mapViewHolder.destroy();
    }

    public void onPause() {
        mapViewHolder.pause();
    }

    public void onResume() {
        mapViewHolder.resume();
    }
}
