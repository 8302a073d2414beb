/*
 * Shows a fixed hint and, under it, the AI command string from the device's command map.
 * createView builds a single TextView, initView sets the hint, and initData appends the command on
 * a new line. The order matters: setting the hint after the append would wipe out the command.
 */
package com.dalterex.app.ui.activity.fragment.custom;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.device.api2.Api2CmdMap;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

/**
 * The AI settings page of KAIYI cameras (the table row "setting.kaiyi.ai"): names the camera's AI
 * command from its command map.
 */
public class SettingAiKaiyiFragment extends AbsFragment {
    public Device device;
    public TextView infoView;

    public SettingAiKaiyiFragment init(CameraSettingActivity activity2, Device device) {
        super.attachActivity2(activity2);
        this.device = device;
        return this;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        infoView = new TextView(getContext());
        root.addView(infoView);
        return root;
    }

    @Override
    public void initView() {
        infoView.setText(R.string.setting_ai_kaiyi_hint);
    }

    @Override
    public void initData() {
        // The cast requires the device's command map to be an Api2CmdMap; any other map type
        // throws ClassCastException here.
        Api2CmdMap cmdMap = (Api2CmdMap) device.cmdMap;
        // Without an AI command, only the hint is shown.
        if (cmdMap.aiCmd != null) {
            infoView.append("\n" + cmdMap.aiCmd.cmd);
        }
    }
}
