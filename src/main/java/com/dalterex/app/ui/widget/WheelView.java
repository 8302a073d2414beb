/*
 * Builds one TextView per item inside a vertical LinearLayout, with blank rows at each end, and
 * keeps selectedIndex as an index into that padded list. Taps, drags and setSeletion all go
 * through select, which recolours the rows, scrolls the chosen row to the middle and calls the
 * listener. setOffset must come before setItems, because the padding and the clickable range are
 * fixed when the rows are built, and onMeasure reads offset to size the wheel.
 */
package com.dalterex.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the items scroll past a middle line and the one on it is selected.
 * offset blank rows pad each end, so the wheel shows offset * 2 + 1 rows and the selected index it
 * reports counts those blank rows (item position = selectedIndex - getOffset()). A drag snaps to
 * the nearest item; a tap on an item selects it.
 */
public class WheelView extends ScrollView {

    /** Told of each new selection. */
    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    /**
     * The number of blank rows at each end, which is also how many rows show on each side of the
     * middle line.
     */
    public int offset = 1;
    /**
     * The row height in pixels, 40dp converted in the constructor; the scroll Y divided by it
     * gives the row on the middle line.
     */
    public int itemHeight;
    /**
     * An index into the padded items; offset names the first real item.
     */
    public int selectedIndex = 1;
    public List<String> items = new ArrayList<>();
    public LinearLayout views;
    public OnWheelViewListener onWheelViewListener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        this.onWheelViewListener = listener;
    }

    /** Replaces the items; the first one is selected. */
    public void setItems(List<String> list) {
        items = new ArrayList<>();
        // Example: offset 1 and list [A, B] give items ["", A, B, ""], so A is index 1 and B is
        // index 2.
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        items.addAll(list);
        for (int i = 0; i < offset; i++) {
            items.add("");
        }
        views.removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setText(items.get(i));
            final int index = i;
            // Only real rows get a click listener; the padding rows stay blank and do nothing.
            if (i >= offset && i < items.size() - offset) {
                tv.setOnClickListener(v -> select(index));
            }
            views.addView(tv);
        }
        selectedIndex = offset;
        refreshItems();
        // Scroll Y of (index - offset) * itemHeight puts that row on the middle line, so 0 puts
        // the first real item there.
        scrollTo(0, 0);
    }

    /** Selects the item at position (0 = first real item). */
    public void setSeletion(int position) {
        select(position + offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is forced to exactly 2 * offset + 1 rows: offset 1 with 40dp rows makes the
        // wheel 120dp tall, whatever the parent asks for.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = super.onTouchEvent(ev);
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // Rounds to the nearest row: scrollY 50 with itemHeight 40 gives 1.25, which rounds to
            // 1, so the index is offset + 1, the second real item. The clamp keeps an overscroll
            // on the first or last real item.
            int position = Math.round(getScrollY() / (float) itemHeight);
            select(Math.max(offset, Math.min(items.size() - offset - 1, position + offset)));
        }
        return handled;
    }

    private void select(int index) {
        // Padding rows and out-of-range indices are ignored, so once items are set, selectedIndex
        // always names a real item.
        if (index < offset || index >= items.size() - offset) {
            return;
        }
        selectedIndex = index;
        refreshItems();
        // Posted, so the snap scroll runs after the current touch event or layout pass finishes.
        post(() -> smoothScrollTo(0, (selectedIndex - offset) * itemHeight));
        // The listener gets the padded index, so subtract getOffset for the list position. It
        // fires on every select, including a drag that lands back on the same row.
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    private void refreshItems() {
        for (int i = 0; i < views.getChildCount(); i++) {
            TextView tv = (TextView) views.getChildAt(i);
            tv.setTextColor(i == selectedIndex ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
        }
    }
}
