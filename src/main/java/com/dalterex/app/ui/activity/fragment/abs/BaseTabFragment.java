package com.dalterex.app.ui.activity.fragment.abs;

import app.ui.dialog.DefaultDialog;

import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * The base Fragment class for Tab activity.
 */
public abstract class BaseTabFragment extends AbsFragment {

	/** The tab's title, set by MainActivity when it creates the tab. */
	public String tabTitle;
	/** The waiting dialog of the tab's current background work, if any. */
	public DefaultDialog pendingDialog;
	public boolean lazyLoaded = false;

	public void setupListeners() {}

	/**
	 * Back goes to the visible tab first; true means the tab used it.
	 */
	public boolean handleBackPressed() {
		return false;
	}

	/**
	 * Called when the pager shows this tab; the first time also runs onLazyLoad.
	 */
	public void onTabSelected() {
		if (!lazyLoaded) {
			lazyLoaded = true;
			onLazyLoad();
		}
	}

	public void onTabUnselected() {}

	/**
	 * Work a tab puts off until it is first shown.
	 */
	public void onLazyLoad() {}

	public void saveChanges() {}

	/**
	 * Returns BaseTabFragment so that callers can keep chaining tab-specific calls.
	 */
	public BaseTabFragment attachActivity3(BaseActivity activity) {
		super.attachActivity2(activity);
		return this;
	}
}
