/*
 * Base LinearLayout for handler views. Each constructor keeps the given Context in a public field,
 * and the resource helpers use that field to look up strings and drawables. Subclasses must
 * implement initViews, while onShow, onHide and setContainer are empty hooks to override.
 */
package com.dalterex.app.ui.handler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalterex.app.ui.activity.abs.AbsActionbarActivity;
import com.dalterex.app.ui.activity.fragment.abs.AbsFragment;

public abstract class AbsHandlerViewLayout extends LinearLayout {

	public Context context;

	public abstract void initViews();

	public AbsHandlerViewLayout(Context context) {
		super(context);
		this.context = context;
	}

	public AbsHandlerViewLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		if (isInEditMode()) {
			return;
		}
	}

	public AbsHandlerViewLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public void onShow() {
	}

	public void onHide() {
	}

	public void setContainer(AbsActionbarActivity context, AbsFragment fragment, Bundle savedInstanceState) {
		// 子类需要时重写此方法
	}

	/**
	 * Uses the theme-less Resources.getDrawable(int) overload on the stored context.
	 */
	public Drawable getDrawable2(int resid) {
		return context.getResources().getDrawable(resid);
	}

	public String getString(int resid) {
		return context.getString(resid);
	}

}
