/*
 * Builds its content in code: a scrolling column with one row per title, a fixed cancel row below
 * it, and a white panel placed at the bottom of the window with its own animation. Row taps only
 * report; only the cancel row or a touch outside dismisses. The listener field is read at tap
 * time, not at construction, so a subclass can replace it after calling the super constructor.
 */
package com.dalterex.app.ui.widget.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.ScreenUtil;

import com.dalterex.app.R;

/**
 * A chooser that slides up from the bottom: one row per title, the current one (curIndex, -1 for
 * none) marked, and a cancel row. A tap on a row calls the listener with the row's title and
 * index; the listener dismisses the dialog.
 */
public class BottomSelectDialog extends Dialog {

    /** Told which row was tapped. */
    public interface OnSelectListener {
        void onSelect(BottomSelectDialog dialog, String title, int index);
    }

    public Activity activity;
    public OnSelectListener listener;
    /**
     * The highlighted row; -1 or any out-of-range value marks none.
     */
    public int curIndex;
    public String[] titles;
    public LinearLayout itemLayout;

    public BottomSelectDialog(Activity activity, OnSelectListener listener, int curIndex, String... titles) {
        super(activity, R.style.widget_dialog_style);
        this.activity = activity;
        this.listener = listener;
        this.curIndex = curIndex;
        this.titles = titles;
        setCanceledOnTouchOutside(true);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(activity.getColor(R.color.white_full));
        itemLayout = new LinearLayout(activity);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < titles.length; i++) {
            final int index = i;
            TextView row = createRow(titles[i]);
            if (i == curIndex) {
                row.setTextColor(activity.getColor(R.color.color_theme));
                row.setTypeface(Typeface.DEFAULT_BOLD);
            }
            row.setOnClickListener(v -> {
                // Reads this.listener on each tap, so BottomSettingSelectDialog's later assignment
                // takes effect; a null listener makes the tap do nothing.
                if (this.listener != null) {
                    this.listener.onSelect(this, titles[index], index);
                }
            });
            itemLayout.addView(row);
        }
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(itemLayout);
        // Example: on a 2000px-tall screen the cap is 1000px. With 50dp at 150px, 25 titles need
        // 3750px, so the list is fixed at 1000px and scrolls, while 3 titles (450px) wrap. The
        // estimate uses the rows' minimum height.
        int maxHeight = activity.getResources().getDisplayMetrics().heightPixels / 2;
        root.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                titles.length * ScreenUtil.dpToPx(activity, 50) > maxHeight ? maxHeight : ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView cancel = createRow(activity.getString(R.string.comm_btn_cancel));
        cancel.setOnClickListener(v -> dismiss());
        root.addView(cancel);
        setContentView(root);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width at the bottom, applied to the window after setContentView.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setWindowAnimations(R.style.widget_dialog_bottom_style);
        }
    }

    private TextView createRow(String text) {
        TextView row = new TextView(activity);
        row.setText(text);
        row.setGravity(Gravity.CENTER);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setTextColor(activity.getColor(R.color.color_333333));
        row.setBackgroundResource(R.drawable.row_selector_bg_radius0);
        row.setMinHeight(ScreenUtil.dpToPx(activity, 50));
        return row;
    }

    /** The row views, one per title. */
    public LinearLayout getItemLayout() {
        return itemLayout;
    }

    public void showDialog() {
        // A dialog cannot be attached to a finishing activity's window, so show is skipped then.
        if (!activity.isFinishing()) {
            show();
        }
    }
}
