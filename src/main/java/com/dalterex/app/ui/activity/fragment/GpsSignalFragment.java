/*
 * Given a device through init, it builds a vertical layout in code and fills it once in initData:
 * a label and a horizontal bar for each value in the device's GPS signal array, or a single empty
 * message when there are none.
 */
package com.dalterex.app.ui.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

/**
 * The strength of each satellite the camera's GPS receives (device.status.gpsSignalArray), one bar
 * per satellite on a 0-99 scale.
 */
public class GpsSignalFragment extends AbsFragment {
    public Device device;
    public LinearLayout rowLayout;

    /**
     * Must be called before the views are filled, since initData reads device; it returns this so
     * creation and setup can be chained.
     */
    public GpsSignalFragment init(CameraSettingActivity activity2, Device device) {
        super.attachActivity2(activity2);
        this.device = device;
        return this;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        rowLayout = new LinearLayout(getContext());
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp turned into pixels; at a density of 3 that gives 48 px on every side.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        rowLayout.setPadding(padding, padding, padding, padding);
        return rowLayout;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // Read once; later changes to the array show only if initData runs again.
        int[] signals = device.status.gpsSignalArray;
        if (signals == null || signals.length == 0) {
            TextView empty = new TextView(getContext());
            empty.setText(R.string.setting_gps_signal_empty);
            rowLayout.addView(empty);
            return;
        }
        for (int i = 0; i < signals.length; i++) {
            TextView name = new TextView(getContext());
            // Satellites are numbered from 1, so index 0 shows as satellite 1 followed by its raw
            // value.
            name.setText(getContext().getString(R.string.setting_gps_signal_sat, String.valueOf(i + 1)) + "  " + signals[i]);
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            // A maximum of 99 matches the 0 to 99 scale, so 50 fills about half the bar and values
            // above 99 show as full.
            bar.setMax(99);
            bar.setProgress(signals[i]);
            rowLayout.addView(name);
            rowLayout.addView(bar);
        }
    }
}
