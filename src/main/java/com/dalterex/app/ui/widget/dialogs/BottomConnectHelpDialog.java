/*
 * Inflates the help layout, then wires the three action views to numbered actions through
 * bindAction and the cancel view to a plain dismiss. The callback is called without a null check,
 * so it must not be null.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.view.View;

import app.ui.dialog.BottomPopupDialog;
import lib.base.util.Callback;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * Bottom sheet shown when no camera was found: the callback gets 0 (join the camera's Wi-Fi), 1 (look
 * for the camera again) or 2 (how to connect); cancel just closes it.
 */
public class BottomConnectHelpDialog extends BottomPopupDialog {
    public Callback callback;

    public BottomConnectHelpDialog(BaseActivity activity, Callback callback) {
        super(activity, View.inflate(activity, R.layout.dialog_bottom_connect_help_layout, null));
        this.callback = callback;
        bindAction(R.id.tv_help_conn_wifi, 0);
        bindAction(R.id.tv_help_rediscover, 1);
        bindAction(R.id.tv_help_guide, 2);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
    }

    public final void bindAction(int viewId, final int action) {
        contentView.findViewById(viewId).setOnClickListener(v -> {
            // The sheet is closed before the callback runs, so the callback finds it already
            // dismissed.
            dismiss();
            callback.call(action);
        });
    }

    public void showInActivity(BaseActivity activity) {
        scheduleShow();
    }
}
