/*
 * Sends the user to the system Wi-Fi settings and, when they come back, reports success so the
 * caller can go on with finding the camera.
 */
package com.dalterex.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import app.ui.util.DiscoverNavigator;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

/**
 * The add-camera guide: tells how to connect a camera, and its next button opens the Wi-Fi settings.
 * Coming back from there it closes with RESULT_OK, which makes the camera tab look for the camera.
 */
public class CameraGuideActivity extends AbsActionbarActivity {
    /**
     * Only the next button sets this, so coming back from any other screen does not close the
     * guide.
     */
    public boolean wifiSettingsOpened = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_guide);
        setTitleText(getString(R.string.camera_guide_title));
        findViewById(R.id.btn_guide_next).setOnClickListener(v -> {
            wifiSettingsOpened = true;
            DiscoverNavigator.open(this);
        });
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // onRestart runs when the stopped activity comes back, which is what happens when the user
        // leaves the settings screen.
        if (wifiSettingsOpened) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
