/*
 * Passes a null listener to BottomSelectDialog, then replaces it with an adapter that calls the
 * settings listener with this dialog, the whole items list and the tapped index. The adapter works
 * because the parent reads its listener field at tap time.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.app.Activity;

import java.util.List;

/**
 * The settings screen's chooser: a BottomSelectDialog over a list of labels whose listener gets
 * the whole list and the chosen position.
 */
public class BottomSettingSelectDialog extends BottomSelectDialog {

    /** Told which position of items was tapped. */
    public interface OnSettingSelectListener {
        void onSelect(BottomSettingSelectDialog dialog, List<String> items, int value);
    }

    public List<String> items;

    /**
     * The titles are copied into an array for the parent, while the original list is kept and
     * passed to each callback.
     */
    public BottomSettingSelectDialog(Activity activity, OnSettingSelectListener listener, int curIndex, List<String> items) {
        super(activity, null, curIndex, items.toArray(new String[0]));
        this.items = items;
        this.listener = (dialog, title, index) -> listener.onSelect(this, items, index);
    }

    public void show(Activity activity) {
        showDialog();
    }
}
