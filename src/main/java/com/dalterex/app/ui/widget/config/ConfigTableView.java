/*
 * The constructor builds the whole view tree in code: a horizontal row with the names column,
 * value text, flag, switch and next icon, above a hidden seek bar line. It then applies the XML
 * attributes through the same setters that code would call. setType decides which of the value
 * text, the switch and the seek bar show. setNextIcon and setTableViewOnlyShow share the onlyShow
 * flag, so a show-only row keeps its next icon hidden. Types other than 1 and 4 are laid out the
 * same way here and differ only in the icons set.
 */
package com.dalterex.app.ui.widget.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import app.util.ScreenUtil;

import com.dalterex.app.R;

/**
 * One settings row: a name with an optional hint line under it, then the value text, a flag icon,
 * a switch and a "next" icon. The type picks what shows: 0 a chooser row (value text), 1 a switch
 * (a click on the row flips it before the click listener runs), 4 a seek bar between two icons,
 * 5 an input row and 6 a page row (value text). In XML: tableName (or a text android:tag),
 * tableHint, tableText, tableType, tableNextIcon and tableFlagIcon.
 */
public class ConfigTableView extends LinearLayout {

    /**
     * Only these codes are tested; 5, 6 and any other value get the value-text layout.
     */
    public static final int TYPE_TEXT = 0;
    public static final int TYPE_SWITCH = 1;
    public static final int TYPE_SEEKBAR = 4;

    /**
     * Read by performClick; setTableViewDisable takes its own type argument instead of this field.
     */
    public int type = TYPE_TEXT;
    public TextView nameView;
    public TextView hintView;
    public TextView textView;
    public ImageView flagView;
    public Switch switchView;
    public ImageView nextView;
    public LinearLayout seekBarLayout;
    public ImageView seekBarLeftView;
    public ImageView seekBarRightView;
    public SeekBar seekBar;
    /** Set by setTableViewOnlyShow: the row shows its value without a next icon. */
    public boolean onlyShow;

    public ConfigTableView(Context context) {
        this(context, null);
    }

    public ConfigTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // 12dp side padding and a 50dp minimum height, converted to pixels by ScreenUtil.dpToPx.
        int padding = ScreenUtil.dpToPx(context, 12);
        setPadding(padding, 0, padding, 0);
        setMinimumHeight(ScreenUtil.dpToPx(context, 50));

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        // The inner row has the same minimum, so the top line keeps its full height when the seek
        // bar line shows under it.
        row.setMinimumHeight(ScreenUtil.dpToPx(context, 50));
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout names = new LinearLayout(context);
        names.setOrientation(VERTICAL);
        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        nameView.setTextColor(getResources().getColor(R.color.color_font_normal, null));
        hintView = new TextView(context);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        hintView.setTextColor(getResources().getColor(R.color.color_font_normal_hit, null));
        hintView.setVisibility(GONE);
        names.addView(nameView);
        names.addView(hintView);
        // Weight 1 gives the names column the spare width and pushes the value text and icons to
        // the end.
        row.addView(names, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(getResources().getColor(R.color.color_font_normal_hit, null));
        textView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        row.addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        flagView = new ImageView(context);
        flagView.setVisibility(GONE);
        row.addView(flagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        switchView = new Switch(context);
        // the row takes the click and flips the switch itself
        switchView.setClickable(false);
        switchView.setFocusable(false);
        switchView.setVisibility(GONE);
        row.addView(switchView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        nextView = new ImageView(context);
        nextView.setVisibility(GONE);
        row.addView(nextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // A second line under the top row that only TYPE_SEEKBAR shows; the bar takes the width
        // between the two icons.
        seekBarLayout = new LinearLayout(context);
        seekBarLayout.setOrientation(HORIZONTAL);
        seekBarLayout.setGravity(Gravity.CENTER_VERTICAL);
        seekBarLayout.setVisibility(GONE);
        seekBarLeftView = new ImageView(context);
        seekBar = new SeekBar(context);
        seekBarRightView = new ImageView(context);
        seekBarLayout.addView(seekBarLeftView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBarLayout.addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        seekBarLayout.addView(seekBarRightView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(seekBarLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ConfigTableView);
            String name = a.getString(R.styleable.ConfigTableView_tableName);
            // without tableName, a text android:tag names the row
            setName(name == null && getTag() instanceof String ? (String) getTag() : name);
            setHint(a.getString(R.styleable.ConfigTableView_tableHint));
            setText(a.getString(R.styleable.ConfigTableView_tableText));
            setType(a.getInt(R.styleable.ConfigTableView_tableType, TYPE_TEXT));
            Drawable next = a.getDrawable(R.styleable.ConfigTableView_tableNextIcon);
            if (next != null) {
                setNextIcon(next);
            }
            Drawable flag = a.getDrawable(R.styleable.ConfigTableView_tableFlagIcon);
            if (flag != null) {
                setFlagIcon(flag);
            }
            // Releases the TypedArray; nothing may read from it after this call.
            a.recycle();
        }
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    /** An empty hint hides the hint line. */
    public void setHint(String hint) {
        hintView.setText(hint);
        // A null hint hides the line too.
        hintView.setVisibility(hint == null || hint.isEmpty() ? GONE : VISIBLE);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * Returns the value text even while it is hidden on a switch row; after setText(null) it reads
     * as an empty string.
     */
    public String getText() {
        return textView.getText().toString();
    }

    public void setType(int type) {
        this.type = type;
        // A switch row swaps the value text for the switch; a seek bar row keeps the text and adds
        // the bar line below.
        switchView.setVisibility(type == TYPE_SWITCH ? VISIBLE : GONE);
        textView.setVisibility(type == TYPE_SWITCH ? GONE : VISIBLE);
        seekBarLayout.setVisibility(type == TYPE_SEEKBAR ? VISIBLE : GONE);
        // The next icon is hidden for these two types but never shown again for others, so a row
        // that leaves TYPE_SWITCH needs setNextIcon again.
        if (type == TYPE_SWITCH || type == TYPE_SEEKBAR) {
            nextView.setVisibility(GONE);
        }
    }

    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setNextIcon(Drawable drawable) {
        nextView.setImageDrawable(drawable);
        // onlyShow overrides a given drawable, and null hides the icon.
        nextView.setVisibility(drawable == null || onlyShow ? GONE : VISIBLE);
    }

    public void setFlagIcon(Drawable drawable) {
        flagView.setImageDrawable(drawable);
        flagView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setSeekBarLeftIcon(int resId) {
        // 0 is no resource id, so it leaves the current image unchanged.
        if (resId != 0) {
            seekBarLeftView.setImageResource(resId);
        }
    }

    public void setSeekBarRightIcon(int resId) {
        if (resId != 0) {
            seekBarRightView.setImageResource(resId);
        }
    }

    /**
     * Greys the row out and takes its clicks (disable true), or gives them back. type is the row's
     * type: a switch row also disables its switch and a seek bar row its bar.
     */
    public void setTableViewDisable(boolean disable, int type) {
        // Example: (true, TYPE_SWITCH) sets alpha 0.4, makes performClick refuse taps and disables
        // the switch. Children keep their own enabled state, so the switch and the bar are set
        // explicitly.
        setEnabled(!disable);
        setAlpha(disable ? 0.4f : 1f);
        if (type == TYPE_SWITCH) {
            switchView.setEnabled(!disable);
        } else if (type == TYPE_SEEKBAR) {
            seekBar.setEnabled(!disable);
        }
    }

    /** The row only shows its value: no next icon. */
    public void setTableViewOnlyShow(boolean onlyShow) {
        this.onlyShow = onlyShow;
        // Turning onlyShow off does not bring the icon back; call setNextIcon to show it.
        if (onlyShow) {
            nextView.setVisibility(GONE);
        }
    }

    /** A switch row flips its switch first, so the listener reads the new state. */
    @Override
    public boolean performClick() {
        // A disabled row returns false without flipping the switch or calling the listener.
        if (!isEnabled()) {
            return false;
        }
        if (type == TYPE_SWITCH) {
            // Flipped before super.performClick, so a listener reading isChecked sees the new
            // value: a switch that was off reads true.
            switchView.setChecked(!switchView.isChecked());
        }
        return super.performClick();
    }
}
