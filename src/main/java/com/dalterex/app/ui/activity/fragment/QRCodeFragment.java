/*
 * Shows the camera's ICCID and IMEI as two selectable lines of text. init stores the activity and
 * the device, and it has to run before initData, which reads device.params. createView builds the
 * two empty TextViews, and initData fills them from format resources.
 */
package com.dalterex.app.ui.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

/**
 * The camera's SIM identity (ICCID and IMEI), which binds a phone to a 4G camera; the row shows
 * only when the camera reported both.
 */
public class QRCodeFragment extends AbsFragment {
    public Device device;
    public TextView iccidView;
    public TextView imeiView;

    /**
     * Returns this so creation and setup can be chained. A null device makes initData throw when
     * it reads device.params.
     */
    public QRCodeFragment init(CameraSettingActivity activity2, Device device) {
        super.attachActivity2(activity2);
        this.device = device;
        return this;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16 dp to pixels, truncated by the int cast; at density 2.0 this gives 32 px of
        // padding.
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        iccidView = new TextView(getContext());
        imeiView = new TextView(getContext());
        // Selectable so the user can copy the identifiers.
        iccidView.setTextIsSelectable(true);
        imeiView.setTextIsSelectable(true);
        root.addView(iccidView);
        root.addView(imeiView);
        return root;
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
        // Runs after createView has built both views, and puts each raw value into its format
        // string.
        iccidView.setText(getContext().getString(R.string.setting_qrcode_iccid, device.params.iccid));
        imeiView.setText(getContext().getString(R.string.setting_qrcode_imei, device.params.imei));
    }
}
