/*
 * Sets up a two-button DefaultDialog, with cancel on the first button and the Wi-Fi step on the
 * second. The activity is kept as owner, so showGuide can show the dialog in the same activity it
 * was built with.
 */
package com.dalterex.app.ui.widget.dialogs;

import app.ui.dialog.DefaultDialog;
import lib.base.util.Callback;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * Tells how to connect a camera; its go button hands over to the callback (which opens the Wi-Fi
 * settings), cancel closes it.
 */
public class CameraGuideDialog extends DefaultDialog {
    public BaseActivity owner;

    public CameraGuideDialog(BaseActivity activity, Callback callback) {
        super(activity, "CameraGuideDialog");
        this.owner = activity;
        setSimpleLayout(DialogLayoutType.TWO_BUTTON_VIEW);
        setTitleText(activity.getString(R.string.camera_guide_title));
        setInfoText(activity.getString(R.string.camera_guide_steps));
        setFirstButtonText(activity.getString(R.string.comm_btn_cancel));
        setSecondButtonText(activity.getString(R.string.comm_btn_goto_wifi_setting));
        setSecondButtonListener(v -> {
            dismiss();
            // The dialog is dismissed first and the callback always receives null, so it must not
            // rely on its argument.
            callback.call(null);
        });
    }

    public void showGuide() {
        showInActivity(owner);
    }
}
