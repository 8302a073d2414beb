/*
 * Inflates the album tab page and wires its one button to open the local album screen; it loads no
 * data of its own.
 */
package com.dalterex.app.ui.activity.fragment;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.LocalAlbumActivity;
import com.dalterex.app.ui.activity.fragment.abs.BaseTabFragment;

/**
 * The album tab: its page opens the phone album (LocalAlbumActivity).
 */
public class AlbumTabFragment extends BaseTabFragment {

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.album_tab_fragment_layout, container, false);
    }

    @Override
    public void initView() {
        // getActivity() supplies the context for the Intent, so the click needs the fragment to be
        // attached.
        rootView.findViewById(R.id.album_tab_open_local).setOnClickListener(
                v -> startActivity(new Intent(getActivity(), LocalAlbumActivity.class)));
    }

    @Override
    public void initData() {
    }
}
