/*
 * Extends ViewPager so that swiping can be turned off with setScrollEnable. While swiping is
 * disabled it neither intercepts nor consumes touches, and they are left to the child views.
 */
package com.dalterex.app.ui.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import lib.base.util.Logger;

public class MyViewPager extends ViewPager {

    public boolean scrollEnabled = true;//设置是否允许左右滑动

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            // An IllegalArgumentException from the base interception is logged and treated as not
            // intercepting, so it does not propagate.
            try {
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                Logger.d("MyViewPager", e.toString());
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (scrollEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * 设置是否允许左右滑动
     */
    public void setScrollEnable(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

}
