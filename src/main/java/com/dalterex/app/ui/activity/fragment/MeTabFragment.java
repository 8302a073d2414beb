/*
 * Inflates the more tab and makes its About row start AppAboutActivity; there is no data to load.
 */
package com.dalterex.app.ui.activity.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.AppAboutActivity;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;

/**
 * The "more" tab: its row opens the About screen.
 */
public class MeTabFragment extends BaseTabFragment {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.me_tab_fragment_layout, container, false);
    }

    @Override
    public void initView() {
        // findView and activity come from BaseTabFragment, and activity serves as the Intent's
        // context.
        findView(R.id.bar_me_about).setOnClickListener(v -> startActivity(new Intent(activity, AppAboutActivity.class)));
    }

    @Override
    public void initData() {
    }
}
