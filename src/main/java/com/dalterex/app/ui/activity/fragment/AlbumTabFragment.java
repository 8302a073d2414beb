package com.dalterex.app.ui.activity.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;

/**
 * The album tab. Only its page is here; the album screens it leads to are not in this build yet.
 */
public class AlbumTabFragment extends BaseTabFragment {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.album_tab_fragment_layout, container, false);
    }

    @Override
    public void initView() {
    }

    @Override
    public void initData() {
    }
}
