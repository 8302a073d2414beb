/*
 * Lists the e-dog and radar model and version as show-only rows under a hint text. createView
 * makes an empty vertical layout, initView adds the hint and initData appends up to two rows, so
 * the hint always comes first. Of the init arguments, only the activity and the device are kept.
 */
package com.dalterex.app.ui.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.config.CameraConfigExt;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.AbsDevApiSender;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;
import com.dalterex.app.ui.widget.config.ConfigTableView;

/**
 * The camera's speed-camera database (e-dog) and radar detector: model and version of each, as
 * the camera reported them.
 */
public class SettingEdogRadarFragment extends AbsFragment {
    public Device device;
    public LinearLayout rowLayout;

    public SettingEdogRadarFragment init(CameraSettingActivity activity2, CameraService service, Device device,
                                         CameraConfigExt deviceFeatures, AbsDevApiSender cmdSender) {
        super.attachActivity2(activity2);
        this.device = device;
        return this;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        rowLayout = new LinearLayout(getContext());
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        return rowLayout;
    }

    @Override
    public void initView() {
        TextView hint = new TextView(getContext());
        hint.setText(R.string.setting_edog_radar_hint);
        rowLayout.addView(hint);
    }

    @Override
    public void initData() {
        // The row order is fixed: the e-dog values first, then the radar values.
        addRow(R.string.setting_table_name_edog_radar, device.edogModel, device.edogVersion);
        addRow(R.string.setting_table_name_edog_voice, device.radarModel, device.radarVersion);
    }

    private void addRow(int nameRes, String model, String version) {
        // A part with neither a model nor a version gets no row; when only one of them is null,
        // that one shows as empty.
        if (model == null && version == null) {
            return;
        }
        ConfigTableView row = new ConfigTableView(getContext());
        // The name is the label followed by the model, so label L and model M give "L M"; with no
        // model it is the label alone.
        row.setName(loadString(nameRes) + (model == null ? "" : " " + model));
        row.setText(version == null ? "" : version);
        row.setTableViewOnlyShow(true);
        rowLayout.addView(row);
    }
}
