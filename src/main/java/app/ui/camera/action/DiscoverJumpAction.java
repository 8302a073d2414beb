/*
 * A Callback that ignores its argument and returns null. When called, it sets CameraTabFragment's
 * static isGotoDiscover flag, then opens DiscoverNavigator with the activity that
 * getBatteryActivity returns for the owner's fragment.
 */
package app.ui.camera.action;

import lib.base.util.Callback;
import app.ui.util.DiscoverNavigator;

import com.dalterex.app.ui.activity.fragment.CameraTabFragment;
import com.dalterex.app.ui.activity.fragment.CameraTabFragment.CameraTabOwner;

public class DiscoverJumpAction implements Callback {
	public final CameraTabOwner owner;

	public DiscoverJumpAction(CameraTabOwner owner) {
		super();
		this.owner = owner;
	}

	@Override
	public Object call(Object oldValue) {
		CameraTabFragment.isGotoDiscover = true;
		DiscoverNavigator.open(CameraTabFragment.getBatteryActivity(owner.fragment));
		return null;
	}
}
