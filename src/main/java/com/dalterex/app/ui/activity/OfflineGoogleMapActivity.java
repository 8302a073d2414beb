/*
 * Shows a map of the type returned by mapType(), centres it on the phone's position, and checks
 * once, on the first resume, whether the internet can be reached. The position starts as the
 * location manager's last known point, read in onCreate. Once the map reports it has loaded,
 * onActionLocation draws or moves the marker, and while no fresh fix has arrived, requestLocation
 * asks for one on a background task. lastLatlng and locationReady are shared by these steps. The
 * map's lifecycle calls are forwarded from the matching activity callbacks, so map must be set in
 * onCreate before any of them run.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;

import app.util.StringUtils;
import lib.base.util.Logger;
import app.task.async.BackgroundTask;
import lib.common.base.util.toast.ToastUtil;
import app.ui.dialog.DefaultDialog;
import app.ui.dialog.WaitingDialog;
import app.kit.view.widget.util.SystemUtil;
import map.api.MapApi;
import app.core.main.module.ui.map.model.GeoPoint;
import app.core.main.module.ui.map.model.MapStatusInfo;
import app.core.main.module.ui.map.options.MarkerOptions;
import app.core.main.module.ui.map.overlay.MarkerOverlay;

import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.VMapView;
import com.dalterex.app.core.libs.maps.modle.MapType;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.ui.activity.abs.InternetActivity;

/**
 * 离线谷歌地图界面
 */
public class OfflineGoogleMapActivity extends InternetActivity {
    public static final String TAG = "OfflineGoogleMapActivity";

    /**
     * Created by the first updateLocationMarker call that gets past its guards and moved on later
     * calls; null means no marker has been added yet.
     */
    public MarkerOverlay locationMarker;
    public MapApi map;
    /**
     * Last known position; it may be null until requestLocation returns a fix.
     */
    public GeoPoint lastLatlng;
    /**
     * Set only when requestLocation gets a non-null result; after that, onActionLocation stops
     * asking for new fixes.
     */
    public boolean locationReady;
    /**
     * Lets the internet check run on the first onResume only; it is cleared before the check
     * starts, so later resumes skip it.
     */
    public boolean needsInternetCheck = true;


    /**
     * Called with a null view from the map-loaded callback; the view argument is not used.
     */
    public void onActionLocation(View view) {
        try {
            updateLocationMarker();
            if (!locationReady && SystemUtil.checkCondition(lastLatlng == null)) {
                requestLocation();
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so a failure here does not escape into the map
            // callback or the click handler.
            Logger.error(TAG, "onActionLocation", e);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_google_map_layout);

        this.initStatusBar(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));

        VMapView view = findViewById(R.id.mapview);
        this.map = view.initMap(mapType());
        lastLatlng = DalterexSDK.getModule(PhoneService.class).locMgr.getLastLatlng();
        // Marker drawing has to wait for the map, because updateLocationMarker returns early until
        // map.isReady(); the first real attempt is therefore made from onMapLoaded.
        map.setMapStateListener(new MapApi.MapStateListener() {
            @Override
            public void onMapLoaded() {
                onActionLocation(null);
            }

            @Override
            public void onMapStatusChange(MapStatusInfo mapStatus) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        map.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        this.map.onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        map.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        map.onResume();
        if (this.needsInternetCheck) {
            this.needsInternetCheck = false;
            this.waitingDialog = new WaitingDialog(this, "checkInternet", getString(R.string.comm_check_internet),
                Boolean.TRUE);
            ((WaitingDialog) waitingDialog).applyStyle();
            waitingDialog.showWithTimeout(this, 10);
            new BackgroundTask<Object, Boolean>("checkInternet") {
                @Override
                public Boolean doInBackground(Object param) {
                    // The network probe runs off the main thread, and its result is handled in
                    // onPostExecute, where the dialogs are touched.
                    return networkMgr.checkInternetLink();
                }

                @Override
                public void onPostExecute(Boolean result) {
                    waitingDialog.dismiss();
                    // With no internet and Wi-Fi enabled, the user gets the dialog offering Wi-Fi
                    // settings; with Wi-Fi off, only a toast reports the network error.
                    if (!result) {
                        if (networkMgr.wifiHandler.checkWifiIsEnable()) {
                            showConfirmDialog();
                        } else {
                            ToastUtil.showToast(R.string.comm_network_err);
                        }
                    }
                }
            }.execute();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.map.saveState(outState);
    }

    /**
     * Both guards turn the call into a no-op until the map is ready and a position is known, so
     * callers can invoke it early and repeat it. The first call that passes adds the marker and
     * later calls move it; either way the camera animates to zoom 10 centred on lastLatlng.
     */
    public final void updateLocationMarker() {
        if (!map.isReady()) {
            return;
        }
        if (lastLatlng == null) {
            return;
        }
        if (locationMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.setIcon(R.drawable.gps_icon_point_01);
            markerOptions.setPosition(lastLatlng);
            locationMarker = map.addMarker(markerOptions);

            MapStatusInfo mapStatus = MapStatusInfo.builder();
            mapStatus.setZoom(10.0F);
            mapStatus.setCenter(lastLatlng);
            map.animateMapStatus(mapStatus, 100);
        } else {
            locationMarker.setPosition(lastLatlng);

            MapStatusInfo mapStatus = MapStatusInfo.builder();
            mapStatus.setZoom(10.0F);
            mapStatus.setCenter(lastLatlng);
            map.animateMapStatus(mapStatus, 100);
        }
    }

    /**
     * Fetches a fix from the location manager off the main thread. A null result leaves lastLatlng
     * and locationReady unchanged but still refreshes the marker at the old position.
     */
    public final void requestLocation() {
        new BackgroundTask() {
            @Override
            public Object doInBackground(Object param) {
                return DalterexSDK.getModule(PhoneService.class)
                                .locMgr
                                .getLocation(5);
            }

            @Override
            public void onPostExecute(Object result) {
                if (result != null) {
                    locationReady = true;
                    // The field is written before the marker update below, so that update uses the
                    // new fix.
                    lastLatlng = (GeoPoint) result;
                }
                updateLocationMarker();
            }
        }.execute();
    }

    /** The map this screen shows; OfflineBaiduMapActivity shows Baidu's. */
    protected MapType mapType() {
        return MapType.GOOGLE;
    }

    /** The no-internet prompt for this screen's map. */
    protected int offlinePromptRes() {
        return R.string.offline_map_promp_google;
    }

    /**
     * Two-button prompt: the first button only dismisses it, while the second dismisses it and
     * opens the system Wi-Fi settings. Its message comes from offlinePromptRes(), so a subclass
     * that changes the map type can supply its own text.
     */
    public final void showConfirmDialog() {
        DefaultDialog dialog = new DefaultDialog(this, "showConfirmDialog");
        dialog.setSimpleLayout(DefaultDialog.DialogLayoutType.TWO_BUTTON_VIEW);
        dialog.setInfoTextStyle(getString(offlinePromptRes()), 0);
        dialog.setTitleText(getString(R.string.dlg_title_info));

        dialog.setFirstButtonText(getString(R.string.comm_btn_cancel));
        dialog.setFirstButtonListener(v -> dialog.dismiss());
        dialog.setSecondButtonText(getString(R.string.goto_close_wifi));
        dialog.setSecondButtonListener(v -> {
            dialog.dismiss();
            SystemUtil.openWifiSettings(this);
        });
        dialog.showInActivity(this);
    }

}
