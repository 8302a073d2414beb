/*
 * Reuses the Google offline map screen whole and changes only two things: the map type and the
 * prompt text.
 */
package com.dalterex.app.ui.activity;

import com.dalterex.app.R;
import com.dalterex.app.core.libs.maps.modle.MapType;

/**
 * Offline Baidu map screen: the offline map screen on Baidu's map, opened from the sport map when
 * Baidu is the default map. Shows the phone's last location; with no internet while Wi-Fi is on
 * (the phone sits on the camera's Wi-Fi) it offers the Wi-Fi settings.
 */
public class OfflineBaiduMapActivity extends OfflineGoogleMapActivity {

    @Override
    protected MapType mapType() {
        // The parent asks for this to choose which map to show.
        return MapType.BAIDU;
    }

    @Override
    protected int offlinePromptRes() {
        return R.string.offline_map_promp_baidu;
    }
}
