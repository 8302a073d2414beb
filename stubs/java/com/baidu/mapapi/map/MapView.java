package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for Baidu Map SDK MapView: draws nothing, but holds a {@link BaiduMap} that keeps the
 * overlays and camera state set on it. The map reports itself loaded shortly after onCreate.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map = new BaiduMap(this);
    private boolean created;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        if (created) {
            return;
        }
        created = true;
        new Handler(Looper.getMainLooper()).post(map::fireLoaded);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.clear();
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Does nothing here, as nothing is drawn, unlike the Baidu SDK, which shows or hides its zoom
     * buttons.
     */
    public void showZoomControls(boolean show) {
    }

    public void showScaleControl(boolean show) {
    }
}
