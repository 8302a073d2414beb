/*
 * A thin layer over BaseActivity that adds action bar titles, status bar helpers and a few aliases
 * of BaseActivity methods, and keeps an isActive flag up to date from the resume and pause
 * callbacks.
 */
package com.dalterex.app.ui.activity.abs;

import androidx.appcompat.app.ActionBar;

import app.ui.dialog.WaitingDialog;
import app.util.StringUtils;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.fragment.abs.BaseFragment;

/**
 * A BaseActivity whose title shows in the action bar.
 */
public class AbsActionbarActivity extends BaseActivity {

    /** True between onResume and onPause. */
    public boolean isActive;
    /** The waiting dialog the screen shows while it waits on the camera. */
    public WaitingDialog waitingDialog;

    public void setTitleText(String title) {
        ActionBar actionBar = getSupportActionBar();
        // A screen with no support action bar skips the title instead of failing.
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /** Status bar in the given colour; blackText gives dark status bar text. */
    public void initStatusBar(int color, boolean blackText) {
        setStatusBarStyle(color, blackText);
    }

    /** The screen's own title bar under the app's status bar style (the album screens' setting). */
    public void setupActionbar() {
        // Colour 0 is passed as is; dark text is chosen when the status_bar_black string is not
        // empty, so that resource works as a switch.
        setStatusBarStyle(0, !StringUtils.isEmpty(getString(R.string.status_bar_black)));
    }

    public void showToast(int resId) {
        showMessageRes(resId);
    }

    public boolean isActivityDestroyed() {
        return isFinishingOrDestroyed();
    }

    /** The action bar's back button. */
    public void onBackClick() {
        onBackPressed();
    }

    /** A fragment shown in this screen asks to be closed. */
    public void onFragmentClose(BaseFragment fragment) {
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
    }

    @Override
    public void onPause() {
        // Cleared before super.onPause so code that runs during the pause already sees the screen
        // as inactive.
        isActive = false;
        super.onPause();
    }
}
