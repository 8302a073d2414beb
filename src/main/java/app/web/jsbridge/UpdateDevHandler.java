/*
 * Walks firmware updates through three dialogs: a version list, a download dialog, then an install
 * dialog for the connected device. showDevUpdates puts the list dialog in the activity's
 * loadingDialog; on confirm it dismisses that dialog and opens the download dialog for the same
 * versions. When the download dialog reports a Version through its callback, the version is
 * checked against the device connected at that moment, and the install dialog opens only on a
 * model match.
 */
package app.web.jsbridge;

import android.view.View;

import app.ui.dialog.UpdateVersionInfoDialog;
import lib.base.util.Callback;

import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.BaseActivity;
import com.dalterex.app.ui.widget.dialogs.UpdateDevDownloadDialog;
import com.dalterex.app.ui.widget.dialogs.UpdateDevInstallDialog;

import java.util.List;

public class UpdateDevHandler {
	private BaseActivity													activity;
	private UpdateService													updateService;

	public UpdateDevHandler(BaseActivity activity, UpdateService updateService) {
		this.activity = activity;
		this.updateService = updateService;
	}

	public void showDevUpdates(final List<Version> vers) {
		this.activity.loadingDialog = new UpdateVersionInfoDialog(this.activity, vers);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.loadingDialog.dismiss();
				showDevDownloadDialog(vers);
			}
		};
		((UpdateVersionInfoDialog) this.activity.loadingDialog).setConfirmListener(listener);
		this.activity.loadingDialog.showInActivity(activity);
	}

	private void showDevDownloadDialog(final List<Version> vers) {
		UpdateDevDownloadDialog downloadDialog = new UpdateDevDownloadDialog(activity, updateService, vers, new Callback() {
			@Override
			public Object call(Object initData) {
				// The device is read when the callback fires, not when the list was shown, so a
				// disconnect or a switch to another device in between blocks the install dialog.
				CameraService cameraService = DalterexSDK.getModule(CameraService.class);
				Device dev = cameraService.curConnectedDevice;
				// Offer the install only for a version that fits the connected device.
				if(initData != null && dev != null) {
					Version v = (Version) initData;
					String updDevModel = UpdateService.makeUpdateDeviceUmodel(dev);
					String updEdogModel = UpdateService.makeUpdateEdogUmodel(dev);
					String updRadarModel = UpdateService.makeUpdateRadarUmodel(dev);
					// These are the same three model strings UpdateController's filter builds, but
					// only the model is checked here, not whether a local file exists.
					if(v.getModel().equals(updDevModel) || v.getModel().equals(updEdogModel) || v.getModel().equals(updRadarModel)) {
						showDevInstallDialog(dev, v);
					}
				}

				return null;
			}
		});
		downloadDialog.showDialog();
	}

	private void showDevInstallDialog(Device device, Version v) {
		UpdateDevInstallDialog installDialog = new UpdateDevInstallDialog(activity, updateService, device, v, new Callback() {
			@Override
			public Object call(Object initData) {
				return null;
			}
		});
		installDialog.showDialog();
	}
}
