/*
 * Forwards pause, resume and destroy to whichever one of a Google or Baidu MapView was passed to
 * the constructor, and uses an int state to skip calls that would repeat or reverse a transition.
 * resume sets 1, pause sets 2, destroy sets 3, and resetState sets 0. Once state is 3, nothing but
 * resetState re-enables the view calls.
 */
package app.map.adapter;

import lib.base.util.Logger;

import com.google.android.gms.maps.MapView;

public class MapLifecycleHandler<Google extends MapView, Baidu extends com.baidu.mapapi.map.MapView> {

    /**
     * 0 after construction or resetState, 1 after resume, 2 after pause, 3 after destroy.
     */
    public int state = 0;

    public Google googleMapView;
    public Baidu baiduMapView;

    public MapLifecycleHandler(Google googleMapView) {
        this.googleMapView = googleMapView;
        resetState();
    }

    public MapLifecycleHandler(Baidu baiduMapView) {
        this.baiduMapView = baiduMapView;
        resetState();
    }

    public final void resetState() {
        state = 0;
    }

    public void destroy() {
        try {
            // Destroying first pauses, so a view in state 1 gets onPause before onDestroy; from 0
            // or 2 the pause step does nothing.
            if (state == 3) {
                return;
            }
            pause();
            // The state is updated before the view call, so if that call throws, the error is
            // logged and the view still counts as destroyed.
            state = 3;
            // Each constructor sets only one view, and the Google view is checked first.
            if (googleMapView != null) {
                googleMapView.onDestroy();

            } else if (baiduMapView != null) {
                baiduMapView.onDestroy();
            }
        } catch (Exception e) {
            Logger.e("MapLifeHandler", "onDestroy " + state, e);
        }
    }

    public void pause() {
        try {
            // Only state 1 gets through, so a view that was never resumed is not paused.
            if (state == 3 || state == 2 || state == 0) {
                return;
            }
            // Here state is always 1, so this resume call returns at once.
            resume();
            state = 2;
            if (googleMapView != null) {
                googleMapView.onPause();
            } else if (baiduMapView != null) {
                baiduMapView.onPause();
            }
        } catch (Exception e) {
            Logger.e("MapLifeHandler", "onPause " + state, e);
        }
    }

    public void resume() {
        try {
            // Proceeds from 0 or 2; as in pause and destroy, the state is set before the view call
            // that might throw.
            if (state == 3 || state == 1) {
                return;
            }
            state = 1;
            if (googleMapView != null) {
                googleMapView.onResume();
            } else if (baiduMapView != null) {
                baiduMapView.onResume();
            }
        } catch (Exception e) {
            Logger.e("MapLifeHandler", "onResume " + state, e);
        }
    }
}
