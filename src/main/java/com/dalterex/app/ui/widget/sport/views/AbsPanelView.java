/*
 * A RelativeLayout base for the sport panels. On construction it walks the context's wrapper chain
 * to find the enclosing BaseActivity and registers itself for that activity's stop, resume, pause
 * and destroy callbacks, which are empty here for subclasses to override. It also holds a ratio
 * that getScaledDimen and getScaledSize apply to dimension resources.
 */
package com.dalterex.app.ui.widget.sport.views;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.ui.camera.lifecycle.ActivityEventListener;
import app.util.ScreenUtil;

import com.dalterex.app.ui.activity.abs.BaseActivity;

public class AbsPanelView extends RelativeLayout implements ActivityEventListener {

    /**
     * Set by attachToActivity; stays null if no BaseActivity is found in the context chain.
     */
    public BaseActivity activity;

    /**
     * Multiplier for dimension resources; 1.0 leaves them unscaled, HorizontalPanelView sets 0.7
     * in portrait.
     */
    public float ratio = 1.0f;

    public AbsPanelView(Context context) {
        super(context);
        attachToActivity(context);
    }

    public AbsPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        attachToActivity(context);
    }

    public AbsPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        attachToActivity(context);
    }

    public AbsPanelView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        attachToActivity(context);
    }

    @Override
    public void onActivityStop(BaseActivity activity) {

    }

    @Override
    public void onActivityResume(BaseActivity activity) {

    }

    @Override
    public void onActivityDestroy(BaseActivity activity) {

    }

    @Override
    public void onActivityPause(BaseActivity activity) {

    }

    /**
     * Called from every constructor. The context is expected to be, or wrap, a BaseActivity, because
     * registration goes through the activity field.
     */
    public final void attachToActivity(Context context) {
        // Unwraps ContextWrapper layers, such as a theme wrapper around the activity, until a
        // BaseActivity or a non-wrapper context is reached.
        while (!(context instanceof BaseActivity) && context instanceof ContextWrapper)
            context = ((ContextWrapper) context).getBaseContext();
        if (context instanceof BaseActivity)
            this.activity = (BaseActivity) context;

        activity.addLifecycleCallback(this);
    }

    public int getScaledDimen(int id) {
        // For example 100 px at ratio 0.7 gives 70.0, truncated to 70.
        float value = getResources().getDimensionPixelSize(id) * ratio;
        return (int) value;
    }

    public int getScaledSize(int dimenId) {
        float f = getResources().getDimensionPixelSize(dimenId) * ratio;
        // Unlike getScaledDimen, the scaled value is handed to ScreenUtil.toPixels with the
        // context instead of being cast directly.
        return ScreenUtil.toPixels(getContext(), f);
    }

    /**
     * 设置缩放
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Only requests a redraw; children sized from ratio must be updated separately, as
        // applyScale does with layout params.
        postInvalidate();
    }
}
