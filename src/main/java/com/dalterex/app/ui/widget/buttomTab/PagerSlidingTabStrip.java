/*
 * setViewPager must be called before notifyDataSetChanged or updateTabStyles, because both read
 * the pager's adapter. It registers the strip's own page listener, takes the pager's current item
 * and builds the tabs. That listener keeps currentPosition in step with the pager and forwards all
 * three callbacks to delegatePageListener, which may be null. Tab clicks only call
 * pager.setCurrentItem, so restyling always arrives through onPageSelected.
 */
package com.dalterex.app.ui.widget.buttomTab;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalterex.app.R;

/**
 * The row of tabs under the main pager: one tab per page, icon above the adapter's page title.
 * Tapping a tab shows its page; the shown page's tab takes the adapter's pressed icon and the theme
 * colour, the others its selector icon. Page changes go on to the listener given.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /**
     * The pager's adapter gives the icons: pressed for the tab of the shown page, selector for the others.
     */
    public interface TabIconProvider {
        Drawable getPressedIcon(int position);

        Drawable getSelectorIcon(int position);
    }

    public ViewPager pager;
    /**
     * An optional outside listener; it gets each page event after the strip has handled it.
     */
    public ViewPager.OnPageChangeListener delegatePageListener;
    /**
     * The index of the tab drawn as selected; updateTabStyles compares it with each child's index.
     */
    public int currentPosition;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Set before restyling, so the new page's tab is the one marked.
                currentPosition = position;
                updateTabStyles();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        // Read from the pager, so a pager already on page 2 marks tab 2 straight away, without
        // waiting for a page event.
        currentPosition = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    /**
     * Builds one tab per page of the pager's adapter.
     */
    public void notifyDataSetChanged() {
        // The tabs are rebuilt from scratch, so call this again after the adapter's count or
        // titles change.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, padding, 0, padding);
            tab.setCompoundDrawablePadding(padding / 2);
            tab.setFocusable(true);
            tab.setOnClickListener(v -> pager.setCurrentItem(position));
            // Width 0 with weight 1 splits the strip evenly: four pages give each tab a quarter of
            // the width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles();
    }

    public void updateTabStyles() {
        PagerAdapter adapter = pager.getAdapter();
        // An adapter without TabIconProvider gets text-only styling, and any icons the tabs
        // already have are left as they are.
        TabIconProvider icons = adapter instanceof TabIconProvider ? (TabIconProvider) adapter : null;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentPosition;
            tab.setSelected(selected);
            tab.setTextColor(getResources().getColor(selected ? R.color.color_theme : R.color.color_A0A6B0));
            if (icons != null) {
                // The icons are fetched again on every restyle and placed above the text.
                Drawable icon = selected ? icons.getPressedIcon(i) : icons.getSelectorIcon(i);
                tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
            }
        }
    }
}
