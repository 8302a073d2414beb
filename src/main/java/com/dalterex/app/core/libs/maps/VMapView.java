/*
 * A FrameLayout that holds one provider map view at a time, plus the MapApi adapter wrapping it.
 * initMap swaps the provider, and getAdapter builds the default one on first use.
 */
package com.dalterex.app.core.libs.maps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Locale;

import app.map.adapter.BaiduMapAdapter;
import app.map.adapter.GoogleMapAdapter;
import map.api.MapApi;

import com.dalterex.app.core.libs.maps.modle.MapType;

/**
 * Map container: holds a Google or a Baidu map view filling it and the {@link MapApi} adapter
 * that drives it. {@link #getAdapter()} creates the default provider's map on first use.
 */
public class VMapView extends FrameLayout {
    public MapApi adapter;

    public VMapView(Context context) {
        super(context);
    }

    public VMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Baidu maps for a phone set to mainland China, Google maps elsewhere.
     */
    public static MapType getDefaultMapType() {
        // Only the locale's country is checked, ignoring case: zh_CN gives BAIDU, while en_US or
        // zh_TW give GOOGLE.
        return "CN".equalsIgnoreCase(Locale.getDefault().getCountry()) ? MapType.BAIDU : MapType.GOOGLE;
    }

    /**
     * Replaces any map shown so far with a new map of the given type and returns its adapter.
     */
    public MapApi initMap(MapType type) {
        // The previous adapter gets onDestroy before its view is removed, so each map is torn down
        // through its own adapter.
        if (adapter != null) {
            adapter.onDestroy();
        }
        removeAllViews();
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Only GOOGLE picks Google maps; every other value, null included, builds a Baidu map.
        if (type == MapType.GOOGLE) {
            com.google.android.gms.maps.MapView view = new com.google.android.gms.maps.MapView(getContext());
            addView(view, params);
            adapter = new GoogleMapAdapter(getContext(), view);
        } else {
            com.baidu.mapapi.map.MapView view = new com.baidu.mapapi.map.MapView(getContext());
            addView(view, params);
            adapter = new BaiduMapAdapter(getContext(), view);
        }
        return adapter;
    }

    public MapApi getAdapter() {
        // The first call with no map yet builds the default provider. Later calls return the
        // existing adapter, even after initMap has chosen another type.
        if (adapter == null) {
            initMap(getDefaultMapType());
        }
        return adapter;
    }
}
