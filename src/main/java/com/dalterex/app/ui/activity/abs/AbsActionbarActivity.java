package com.dalterex.app.ui.activity.abs;

import androidx.appcompat.app.ActionBar;

/**
 * A BaseActivity whose title shows in the action bar.
 */
public class AbsActionbarActivity extends BaseActivity {

    public void setTitleText(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }
}
