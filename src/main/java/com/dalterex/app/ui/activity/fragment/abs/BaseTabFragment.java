package com.dalterex.app.ui.activity.fragment.abs;

import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * The base Fragment class for Tab activity.
 */
public abstract class BaseTabFragment extends AbsFragment {

	public abstract void setupListeners();

	public void saveChanges() {}

	/**
	 * Returns BaseTabFragment so that callers can keep chaining tab-specific calls.
	 */
	public BaseTabFragment attachActivity3(BaseActivity activity) {
		super.attachActivity2(activity);
		return this;
	}
}
