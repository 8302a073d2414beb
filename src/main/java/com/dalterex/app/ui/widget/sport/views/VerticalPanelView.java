package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.util.AttributeSet;

import com.dalterex.app.ui.widget.sport.PanelSpeed;

/**
 * Sport panel of the live preview (portrait): the cycle speed dial, which the preview may hide.
 */
public class VerticalPanelView extends AbsPanelView {
    public PanelSpeed cycleSpeed;

    public VerticalPanelView(Context context) {
        super(context);
        initViews(context);
    }

    public VerticalPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VerticalPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        cycleSpeed = new PanelSpeed(context);
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(CENTER_IN_PARENT);
        addView(cycleSpeed, params);
    }

    public void setCycleSpeedVisible(int visibility) {
        cycleSpeed.setVisibility(visibility);
    }
}
