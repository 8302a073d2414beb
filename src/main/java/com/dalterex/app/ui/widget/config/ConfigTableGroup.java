/*
 * Only a LinearLayout set to vertical in both constructors, so its children, the header and rows,
 * stack top to bottom; it adds no behaviour.
 */
package com.dalterex.app.ui.widget.config;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A vertical block of setting rows: its header text and the ConfigTableViews under it.
 */
public class ConfigTableGroup extends LinearLayout {

    public ConfigTableGroup(Context context) {
        this(context, null);
    }

    public ConfigTableGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }
}
