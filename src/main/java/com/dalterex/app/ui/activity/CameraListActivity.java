/*
 * Copies the CameraService device list into a local list once, shows it in a two-line list view,
 * and on a tap passes the chosen device to setDeviceStick before closing.
 */
package com.dalterex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.util.StringUtils;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * "My cameras": the cameras the app knows, by name and model; tapping one makes it the camera the
 * camera tab shows.
 */
public class CameraListActivity extends AbsActionbarActivity {
    public CameraService cameraService;
    /**
     * A snapshot taken in onCreate; devices the service gains later appear only when the screen is
     * opened again.
     */
    public List<Device> devices = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_list);
        setTitleText(getString(R.string.camera_list_title));
        cameraService = DalterexSDK.getModule(CameraService.class);
        // A null list from the service leaves devices empty, so the list view shows its empty view
        // instead.
        if (cameraService.getDeviceList() != null) {
            devices.addAll(cameraService.getDeviceList());
        }
        ListView listView = (ListView) findViewById(R.id.lv_camera_list);
        listView.setEmptyView(findViewById(R.id.tv_camera_list_empty));
        // ArrayAdapter fills text1 of simple_list_item_2 itself, and getView then overwrites both
        // lines.
        listView.setAdapter(new ArrayAdapter<Device>(this, android.R.layout.simple_list_item_2, android.R.id.text1, devices) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // The first line falls back to the SSID when the device has no name, and the
                // second line is blank rather than null when there is no model.
                Device dev = getItem(position);
                ((TextView) row.findViewById(android.R.id.text1)).setText(StringUtils.isEmpty(dev.deviceName) ? dev.ssid : dev.deviceName);
                ((TextView) row.findViewById(android.R.id.text2)).setText(StringUtils.isEmpty(dev.model) ? "" : dev.model);
                return row;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position indexes devices directly because the adapter is backed by that same
            // list.
            cameraService.setDeviceStick(devices.get(position));
            finish();
        });
    }
}
