/*
 * Behaves as a plain ImageView while attached. On detach it calls setImageDrawable(null) after the
 * framework's own handling, so a view that is shown again has no picture until one is set.
 */
package com.dalterex.app.ui.widget.imageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView for pictures that are replaced often (cached preview frames); it lets go of its
 * picture when it leaves the window.
 */
public class RecycledImageView extends ImageView {

    public RecycledImageView(Context context) {
        super(context);
    }

    public RecycledImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        setImageDrawable(null);
    }
}
