/*
 * Asks for storage and fine-location permissions through a custom dialog, skipping any permission
 * whose denial is stamped in preferences within a recent window. start runs the first check once.
 * checkPermissions rebuilds the pending list, drops what is already granted, and shows or
 * refreshes the dialog; the dialog's confirm callback issues the system request. The activity must
 * pass its result to onPermissionResult, which removes granted items, stamps the rest as denied,
 * closes the dialog and starts an UpdateController check. A storage grant also re-initialises
 * StorageMgr's global path.
 */
package app.web.jsbridge;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import app.bootstrap.data.prefs.PreferenceUtil;
import lib.base.util.Callback;
import lib.base.util.Logger;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.service.StorageMgr;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.dialogs.PermissionRequestDialog;
import com.dalterex.app.ui.widget.dialogs.PermissionRequestDialog.PermissionItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PermissionManager {
	private static final String													TAG = "c";
	private BaseActivity activity;
	private UpdateController                                    updateController;
	private List<PermissionItem>													pendingPermissions;

	/**
	 * Makes start idempotent, so the first check and its follow-up update check run once per
	 * instance.
	 */
	private boolean																requested = false;
	private PermissionRequestDialog												dialog;
	/**
	 * Requests exactly the permissions still pending when the user confirms; onPermissionResult
	 * only acts on this same request code.
	 */
	private Callback	dialogCallback = new Callback() {
		@Override
		public Object call(Object initData) {
			String[] permissions = new String[pendingPermissions.size()];
			for(int i = 0 ; i < permissions.length; ++i) {
				permissions[i] = pendingPermissions.get(i).description;
			}

			activity.requestPermissions(permissions, 1024);
			return null;
		}
	};

	public PermissionManager(BaseActivity activity) {
		this.pendingPermissions = new ArrayList<PermissionItem>();
		this.activity = activity;
		this.updateController = new UpdateController(activity);
		refreshPending();
	}

	public void start() {
		if(requested) {
			return;
		}

		requested = true;
		checkPermissions(true);
	}

	// A permission denied less than two days ago is not asked for again.
	private void refreshPending() {
		pendingPermissions.clear();

		// A missing key reads as 0, so a permission that was never denied is always pending; a
		// stamp taken at time T keeps it out until now minus T passes the window.
		long denyStorageTime = PreferenceUtil.getLong("permission_deny_storage_taglong", Long.valueOf(0)).longValue();
		if(System.currentTimeMillis() - denyStorageTime > 172800000L) {
			pendingPermissions.add(new PermissionItem(R.string.permission_lable_storage, R.drawable.permission_icon_album, "android.permission.WRITE_EXTERNAL_STORAGE"));
		}

		long denyLocationTime = PreferenceUtil.getLong("permission_deny_location_taglong", Long.valueOf(0)).longValue();
		if(System.currentTimeMillis() - denyLocationTime > 172800000L) {
			pendingPermissions.add(new PermissionItem(R.string.permission_lable_location, R.drawable.permission_icon_location, "android.permission.ACCESS_FINE_LOCATION"));
		}
	}

	public void onPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == 1024 && permissions != null && permissions.length != 0) {
			// Iterates grantResults and reads permissions at the same index; each granted
			// permission removes at most one matching pending item.
			for(int i = 0; i < grantResults.length; ++i) {
				String permission = permissions[i];
				if(grantResults[i] == PackageManager.PERMISSION_GRANTED) {
					Iterator it = pendingPermissions.iterator();

					while(true) {
						if(!it.hasNext()) {
							break;
						}

						PermissionItem item = (PermissionItem) it.next();
						if(permission.equals(item.description)) {
							it.remove();
							if("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
								Logger.debug(TAG, "gain storage permission, update global path");
								StorageMgr.initGlobalPath(activity, 2);
							}
							break;
						}
					}
				}
			}

			// Remember when the still missing permissions were denied.
			Iterator it = pendingPermissions.iterator();
			PermissionItem item;
			String permission;

			while(it.hasNext()) {
				item = (PermissionItem) it.next();
				permission = item.description;
				if("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
					PreferenceUtil.putLong("permission_deny_storage_taglong", System.currentTimeMillis());
				} else if("android.permission.ACCESS_FINE_LOCATION".equals(permission)) {
					PreferenceUtil.putLong("permission_deny_location_taglong", System.currentTimeMillis());
				}
			}

			// Clearing the field lets the next checkPermissions build a new dialog instead of
			// updating a dismissed one.
			if(dialog != null) {
				dialog.dismissAllowingStateLoss();
				dialog = null;
			}

			// The update check follows every handled result, whether or not anything was granted.
			updateController.checkUpdate(false);
		}
	}

	/**
	 * Acts only on API 23 or later, where runtime permissions exist; below that nothing happens,
	 * including no update check. p decides whether an update check follows when nothing is
	 * pending.
	 */
	public void checkPermissions(boolean p) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			refreshPending();

			Iterator<PermissionItem> it = pendingPermissions.iterator();
			while(it.hasNext()) {
				PermissionItem item = it.next();
				if(PackageManager.PERMISSION_GRANTED == activity.checkSelfPermission(item.description)) {
					it.remove();
				}
			}

			if(pendingPermissions.size() > 0) {
				// An open dialog is reused and only its items are replaced, so repeated calls
				// never stack dialogs.
				if(dialog == null) {

					dialog = new PermissionRequestDialog(activity, dialogCallback);

					dialog.showInActivity(activity);
				}
				dialog.updateItems(pendingPermissions);
			} else {
				if(p) {
					updateController.checkUpdate(false);
				}

				// Storage is read straight from the system here because it leaves the pending list
				// either when granted or when inside its deny window.
				if(activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					Logger.debug(TAG, "gain storage permission, update global path.");
					StorageMgr.initGlobalPath(activity);
				}
			}
		}
	}
}
