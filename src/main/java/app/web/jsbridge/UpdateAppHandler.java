/*
 * Shows an app update prompt for one Version, kept in the activity's loadingDialog field. On
 * confirm it either opens the version's download link through a view intent or installs an APK
 * already downloaded to localPath. When there is no local path, or the file is missing or its MD5
 * differs, UpdateAppDialog is shown instead, and its callback installs the Version it reports.
 */
package app.web.jsbridge;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import app.util.StringUtils;
import app.ui.dialog.UpdateVersionInfoDialog;
import lib.base.util.Callback;
import lib.base.util.Logger;
import lib.base.util.Md5Util;

import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.dialogs.UpdateAppDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateAppHandler {
	private BaseActivity													activity;

	public UpdateAppHandler(BaseActivity activity) {
		this.activity = activity;
	}

	public void showUpdatePrompt(Version ver) {
		List<Version> vers = new ArrayList<Version>();
		vers.add(ver);

		this.activity.loadingDialog = new UpdateVersionInfoDialog(this.activity, vers);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.loadingDialog.dismiss();

				// resp 1 hands downloadPath to whatever app views that URI, and an empty path does
				// nothing; any other resp takes the local package route.
				if(ver.resp == 1) {
					if(!StringUtils.isEmpty(ver.downloadPath)) {
						Intent it = new Intent();
						it.setAction(Intent.ACTION_VIEW);
						it.setData(Uri.parse(ver.downloadPath));
						activity.startActivity(it);
					}
				} else {
					if(StringUtils.isEmpty(ver.localPath)) {
						showUpdateDialog(ver);
					} else {
						File file = new File(ver.localPath);
						boolean exists = file.exists();

						// Install the already downloaded package only if its checksum matches.
						String newMd5 = Md5Util.fileMd5(file);
						Logger.info("UpdateAppHandler", ver.localPath + " isExist:" + exists + " [" + ver.md5 + "], [" + newMd5 + "]");

						// Case is ignored in the checksum comparison; a null computed MD5 or a
						// missing file falls back to the download dialog.
						if(exists && newMd5 != null && newMd5.equalsIgnoreCase(ver.md5)) {
							installApk(ver);
						} else {
							showUpdateDialog(ver);
						}
					}
				}
			}

			private void installApk(Version versionInfo) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				File apkFile = new File(versionInfo.localPath);
				Uri uri;
				// From API 24 a file URI may not be shared with another app, so a FileProvider
				// content URI with read permission is used; the authority must match the provider
				// declared in the manifest.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(activity, "com.dalterex.navycrest.provider", apkFile);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					uri = Uri.fromFile(apkFile);
				}
				intent.setDataAndType(uri, "application/vnd.android.package-archive");
				activity.startActivity(intent);
			}

			private void showUpdateDialog(final Version versionInfo) {
				final UpdateAppDialog updateDialog = new UpdateAppDialog(activity, versionInfo, new Callback() {
					@Override
					public Object call(Object initData) {
						installApk((Version) initData);

						return null;
					}
				});
				updateDialog.showDialog();
			}
		};

		((UpdateVersionInfoDialog) this.activity.loadingDialog).setConfirmListener(listener);
		((UpdateVersionInfoDialog) this.activity.loadingDialog).setCancelVisible(ver.suggest != 10);
		this.activity.loadingDialog.showInActivity(this.activity);
	}
}
