/*
 * One screen edits either the camera's Wi-Fi name or its password, as chosen by the type string
 * passed to init. createView builds a hint, a single-line input and a confirm button. initData
 * prefills the current value, and the button passes the trimmed input to save. save checks the
 * length, sends name and password together on a background task and, when the code is 0, leaves
 * the page. Any type other than TYPE_USERNAME is handled as a password change.
 */
package com.dalterex.app.ui.activity.fragment;

import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.task.async.BackgroundTask;
import app.ui.dialog.WaitingDialog;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraSettingActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

/**
 * Changes the camera's Wi-Fi name ("setting_username") or password ("setting_password"). The
 * camera restarts its Wi-Fi after a change, so the phone has to join it again.
 */
public class SettingDeviceAccountFragment extends AbsFragment {
    /**
     * Only this exact value selects name editing; every other type string, null included, means a
     * password change.
     */
    public static final String TYPE_USERNAME = "setting_username";

    public CameraSettingActivity activity2;
    public CameraService cameraService;
    public Device device;
    public String type;
    public EditText inputEdit;
    public Button confirmButton;

    public SettingDeviceAccountFragment init(CameraSettingActivity activity2, CameraService service, Device device, String type) {
        super.attachActivity2(activity2);
        this.activity2 = activity2;
        this.cameraService = service;
        this.device = device;
        this.type = type;
        return this;
    }

    /**
     * Every branch of the screen depends on this, so init must set the type before the view is
     * created.
     */
    public boolean isChangeSsid() {
        return TYPE_USERNAME.equals(type);
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        TextView hint = new TextView(getContext());
        hint.setText(isChangeSsid() ? R.string.setting_wifi_name_hint : R.string.setting_wifi_password_hint);
        root.addView(hint);
        inputEdit = new EditText(getContext());
        inputEdit.setSingleLine(true);
        if (!isChangeSsid()) {
            // Visible-password input keeps the password readable while typing; the name field
            // keeps default text input.
            inputEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
        root.addView(inputEdit);
        confirmButton = new Button(getContext());
        confirmButton.setText(R.string.comm_btn_confirm);
        root.addView(confirmButton);
        return root;
    }

    @Override
    public void initView() {
        // Trimming means leading and trailing spaces never reach the camera and do not count
        // toward the length limits.
        confirmButton.setOnClickListener(v -> save(inputEdit.getText().toString().trim()));
    }

    @Override
    public void initData() {
        // Prefills the current value, so confirming without edits resends the same value.
        inputEdit.setText(isChangeSsid() ? device.ssid : device.wifiPwd);
    }

    /** A name of 1 to 32 characters or a password of 8 to 32 (as Wi-Fi allows) is sent. */
    public final void save(String value) {
        boolean changeSsid = isChangeSsid();
        // A 7-character password fails the lower bound and a 33-character name fails the upper
        // bound; either way only the matching toast is shown and nothing is sent.
        if (changeSsid ? value.isEmpty() || value.length() > 32 : value.length() < 8 || value.length() > 32) {
            showToast(changeSsid ? R.string.setting_wifi_name_invalid : R.string.setting_wifi_password_invalid);
            return;
        }
        // The dialog stays up until onPostExecute dismisses it, whatever the result.
        WaitingDialog.showWaiting(activity2, loadString(R.string.comm_wait_simple), Boolean.valueOf(true)).showInActivity(activity2);
        new BackgroundTask<Object, Integer>() {
            @Override
            public Integer doInBackground(Object param) {
                // Name and password always travel together, so the half that is not being changed
                // comes from the device's current values. A name change sends the old password,
                // and a password change sends the old name. The last argument tells which one
                // changed, and only the result code is passed on.
                return cameraService.cmdSender.setDeviceAccount(device, changeSsid ? value : device.ssid,
                        changeSsid ? device.wifiPwd : value, changeSsid).code;
            }

            @Override
            public void onPostExecute(Integer code) {
                WaitingDialog.dismissWaiting();
                // The dialog is always closed first; when isInvalid is true, no toast or
                // navigation follows.
                if (isInvalid()) {
                    return;
                }
                // Code 0 tells the user the camera will restart and leaves the page; any other
                // code keeps the page open and shows a failure toast.
                if (code == 0) {
                    showToast(R.string.dev_will_reboot);
                    activity2.onBackPressed();
                } else {
                    showToast(R.string.comm_msg_save_failed);
                }
            }
        }.execute();
    }
}
