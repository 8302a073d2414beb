/*
 * Base for the app's fragments. The final onCreateView calls createView, initView and initData in
 * that order: subclasses build the layout, then look up views through findView on rootView, then
 * bind data. attachActivity stores the host activity, its action bar and the input method manager.
 * getContext returns that activity, or the application context when none is attached. onDestroy
 * sets the destroyed flag, which isFinished and isInvalid read, and the toast helpers forward to
 * ToastUtil.
 */
package com.dalterex.app.ui.activity.fragment.abs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import lib.common.base.util.toast.ToastUtil;
import lib.base.util.Logger;

import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;

public abstract class BaseFragment extends Fragment {

	public BaseActivity activity;
	public final String logTag = getClass().getSimpleName();
	public final String tag = logTag;
	public View rootView;
	public InputMethodManager inputMethodManager;
	public ActionBar actionBar;
	public boolean destroyed = false;

	public abstract void initView();

	public abstract void initData();

	public abstract View createView(final LayoutInflater inflater, final ViewGroup parent);

	/**
	 * Whether this Fragment may be cached.
	 *
	 * @return false by default
	 */
	public boolean isCacheable() {
		// Subclasses return true to allow caching; the default is false.
		return false;
	}

	public BaseFragment attachActivity(BaseActivity activity3) {
		this.activity = activity3;
		this.actionBar = activity3.getSupportActionBar();
		this.inputMethodManager = (InputMethodManager) activity3.getSystemService(Context.INPUT_METHOD_SERVICE);
		return this;
	}

	public void showToast(int resId) {
		ToastUtil.show(resId);
	}
	
	public void showErrorToast(int resId) {
		ToastUtil.showError(resId);
	}
	
	public boolean isFinished() {
		return this.destroyed;
	}

	public void showMessage(int resId) {
		ToastUtil.showMessage(resId);
	}

	public void showMessageRes(int resId) {
		ToastUtil.showToast(resId);
	}

	/**
	 * True once the fragment is destroyed or no longer added, so background results must not touch its views.
	 */
	public boolean isInvalid() {
		// Also true before the fragment is added.
		return destroyed || !isAdded();
	}

	@Override
	final public Context getContext() {
		// This replaces Fragment's own context lookup; only the activity given to attachActivity
		// counts.
		return activity == null ? MyApplication.getAppContext() : activity;
	}

	@Override
	final public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.debug(logTag, logTag + " onCreate...");
		// Enabled for every subclass, since this method is final.
		setHasOptionsMenu(true);
		// rootView is set before initView because findView reads it; calling findView before this
		// point fails on a null rootView.
		rootView = createView(inflater, container);
		initView();
		initData();
		return rootView;
	}

	@Override
	public void onDestroy() {
		Logger.debug(logTag, logTag + " onDestroy...");
		super.onDestroy();
		// The flag is set after the framework's onDestroy, so isFinished and isInvalid report true
		// from here on.
		this.destroyed = true;
	}

	@Override
	public void onPause() {
		Logger.debug(logTag, logTag + " onPause...");
		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.debug(logTag, logTag + " onResume...");
		super.onResume();
	}

	@Override
	public void onStart() {
		Logger.debug(logTag, logTag + " onStart...");
		super.onStart();
	}

	@Override
	public void onStop() {
		Logger.debug(logTag, logTag + " onStop...");
		super.onStop();
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) rootView.findViewById(id);
	}

	public void removeFromActivity() {
		// Needs attachActivity to have run; with a null activity this throws NullPointerException.
		activity.onFragmentChanged(this);
	}

}
