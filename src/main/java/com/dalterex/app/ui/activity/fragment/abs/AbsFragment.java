/*
 * Adds the app-wide parts of a fragment on top of BaseFragment. On attach, a guard throws unless
 * MyApplication has started and AppBootstrap is initialized. On each resume, the title is pushed
 * into the action bar; on destroy, loadingDialog is dismissed; and loadString reads a resource
 * string. attachActivity2 forwards to attachActivity, so subclasses get the host activity, action
 * bar and input method manager. FragmentCloseListener empties and hides a fragment container when
 * an animation starts.
 */
package com.dalterex.app.ui.activity.fragment.abs;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import androidx.fragment.app.FragmentManager;

import app.bootstrap.AppBootstrap;
import lib.common.app.ui.ref.OwnerHolder;
import app.ui.dialog.DefaultDialog;
import lib.base.util.Logger;

import com.dalterex.app.ui.MyApplication;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.fw.crash.ApplicationBootException;

public abstract class AbsFragment extends BaseFragment {

	/**
	 * Holds the runtime subclass's simple name, so log lines name the concrete fragment.
	 */
	public final String logTag2 = getClass().getSimpleName();
	public String title = "";
	public boolean showTitle = true;
	public DefaultDialog loadingDialog;

	public AbsFragment() {
		new OwnerHolder<AbsFragment>(this){
			
		};
	}

	/**
	 * getContext falls back to the application context before an activity is attached, so strings
	 * can be loaded early.
	 */
	public final String loadString(int resId) {
		return getContext().getResources().getString(resId);
	}
	
	public AbsFragment attachActivity2(BaseActivity activity2) {
		super.attachActivity(activity2);
		return this;
	}
	
	public final void checkAppState() {
		// Throws when either flag is false; the exception message carries the started flag.
		if (!MyApplication.getInstance().started || !AppBootstrap.getInstance().isInitialized()) {
			throw new ApplicationBootException("******** VApplication reinit out of SplashActivity. ******** "+MyApplication.getInstance().started);
		}
	}

	public final Resources loadResources() {
		return getContext().getResources();
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Back pressed while this fragment shows: true when the fragment handled it itself, false to
	 * let the screen close it.
	 */
	public boolean handleBackPressed() {
		return false;
	}

	public void updateActionBar() {
		// actionBar stays null until attachActivity runs, or when the host activity has no support
		// action bar.
		if (actionBar == null) {
			return;
		}

		// A null title or showTitle set to false hides the title area instead of showing empty
		// text.
		if (getTitle() != null && showTitle) {
			actionBar.setDisplayShowTitleEnabled(true);
			actionBar.setTitle(getTitle());
		} else {
			actionBar.setDisplayShowTitleEnabled(false);
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(getContext());
		// The check runs right after the superclass attach; if it throws, the attach is aborted.
		checkAppState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the field after dismissing it means a later call cannot dismiss the same dialog
		// again.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.info(logTag2, logTag2+" onResume()");
		super.onResume();
		// Runs after super.onResume, so every return to this fragment reapplies its own title to
		// the shared action bar.
		updateActionBar();
	}
	
	/**
	 * The close work runs in onAnimationStart, so the container is emptied and hidden as soon as
	 * the animation begins; the other two callbacks do nothing.
	 */
	public static class FragmentCloseListener implements
			Animation.AnimationListener {
		public FragmentManager fragmentManager;
		public ViewGroup container;

		public FragmentCloseListener(FragmentManager fragmentManager,
				ViewGroup container) {
			this.container = container;
			this.fragmentManager = fragmentManager;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			try {
				// Pops only when there is a back stack entry, because the container is cleared
				// either way.
				if (fragmentManager.getBackStackEntryCount() > 0) {
					fragmentManager.popBackStack();
				}
				container.removeAllViews();
				container.setVisibility(View.GONE);
			} catch (Exception e) {
				Logger.error("FragmentCloseExitAnimListener", e);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {

		}
	}
}
