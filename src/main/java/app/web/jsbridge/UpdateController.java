/*
 * Decides which update prompt to show. A non-forced check uses versions UpdateService already
 * knows for one device or for all stored devices, and puts the app prompt ahead of firmware
 * prompts. A forced check shows a waiting dialog and runs UpdateService.checkVersion in a
 * BackgroundTask. Afterwards it shows the app prompt, compatible firmware updates, a toast when
 * none fit the connected device, or a message that everything is current. Firmware lists always
 * pass through filterCompatibleVersions before UpdateDevHandler sees them.
 */
package app.web.jsbridge;

import app.bootstrap.util.DelayUtil;
import app.ui.dialog.MessagePopup;
import app.ui.dialog.WaitingDialog;
import lib.common.base.util.toast.ToastUtil;
import app.task.async.BackgroundTask;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.core.modules.update.model.Version;
import com.dalterex.app.core.modules.update.service.UpdateService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UpdateController {
	public static boolean 											isCancelByManual;
	public static boolean 											isForUpdateConnentDevWifi = false; // 升级是否处于连接摄像机wifi的请求中

	private BaseActivity											activity;
	private UpdateService											updateService;
	private UpdateAppHandler										appUpdateHandler;
	private UpdateDevHandler										devUpdateHandler;

	public UpdateController(BaseActivity activity) {
		this.activity = activity;
		this.updateService = DalterexSDK.getModule(UpdateService.class);
		this.appUpdateHandler = new UpdateAppHandler(activity);
		this.devUpdateHandler = new UpdateDevHandler(activity, updateService);
	}

	public void checkUpdate(Device dev) {
		checkUpdate(false, dev);
	}

	public void checkUpdate(boolean isForce) {
		checkUpdate(isForce, null);
	}

	/**
	 * With a device given, the app prompt shows only if that device also has new firmware. For
	 * example, with dev set, a new app version and an empty firmware list, nothing is shown,
	 * because the firmware branch needs a non-empty list too.
	 */
	public void checkUpdate(boolean isForce, Device dev) {
		if(!isForce) {
			List<Device> devs = null;

			if(dev != null) {
				devs = new ArrayList<Device>();
				devs.add(dev);
			} else {
				CameraService cameraService = DalterexSDK.getModule(CameraService.class);
				devs = cameraService.devDao.getDevicesOrderByAccessDate();
			}

			List<Version> devVersions = updateService.getNewDevVersion(devs);
			Version appVersion = updateService.getNewAppVersion();

			if(appVersion != null && (dev == null || !devVersions.isEmpty())) {
				appUpdateHandler.showUpdatePrompt(appVersion);
			} else if(devVersions != null && !devVersions.isEmpty()) {
				List<Version> compatibleVers = filterCompatibleVersions(devVersions);
				if(!compatibleVers.isEmpty()) {
					devUpdateHandler.showDevUpdates(compatibleVers);
				} else {
					// Firmware updates exist, but a device is connected and none of them is a
					// downloaded package matching its models.
					ToastUtil.show(R.string.network_conn_first);
				}
			}
		} else {
			final String msg = activity.getString(R.string.update_msg_check_new_version);
			// The waiting dialog goes into loadingDialog so that onPostExecute can find and
			// dismiss it.
			activity.loadingDialog = WaitingDialog.showWaiting(activity, msg, true);
			((WaitingDialog) activity.loadingDialog).applyStyle();
			activity.loadingDialog.showWithTimeout(activity, 10);

			new BackgroundTask() {
				@Override
				public Object doInBackground(Object initData) {
					updateService.checkVersion(false);
					DelayUtil.delay(1100L);
					return null;
				}

				@Override
				public void onPostExecute(Object result) {
					// Shows nothing if the activity was destroyed while the task ran or
					// loadingDialog is null by then.
					if(activity != null && !activity.isDestroyed() && activity.loadingDialog != null) {
						activity.loadingDialog.dismiss();

						// Unlike the non-forced path, a new app version wins here whatever the
						// devices' firmware, and all stored devices are checked.
						Version appVersion = updateService.getNewAppVersion();
						if(appVersion != null) {
							appUpdateHandler.showUpdatePrompt(appVersion);
						} else {
							List<Device> devs = DalterexSDK.getModule(CameraService.class).devDao.getDevicesOrderByAccessDate();
							List<Version> devVersions = updateService.getNewDevVersion(devs);
							if(devVersions != null && !devVersions.isEmpty()) {
								List<Version> compatibleVers = filterCompatibleVersions(devVersions);
								if(!compatibleVers.isEmpty()) {
									devUpdateHandler.showDevUpdates(compatibleVers);
								} else {
									ToastUtil.show(R.string.network_conn_first);
								}
							} else {
								MessagePopup.showMessageById(activity, R.string.update_msg_current_new_version);
							}
						}
					}
				}
			}.execute();
		}
	}

	// While a device is connected, keep only its downloaded firmware versions.
	private List<Version> filterCompatibleVersions(List<Version> versions) {
		List<Version> result = new ArrayList<Version>();
		CameraService cameraService = DalterexSDK.getModule(CameraService.class);
		// With no connected device the same list object is returned uncopied. Otherwise a version
		// is kept only if its model equals one of the three model strings built from the connected
		// device and its localPath file exists; a matching model that is not downloaded yet is
		// dropped.
		if(cameraService.isCurDevConnected()) {
			String updDevModel = UpdateService.makeUpdateDeviceUmodel(cameraService.curConnectedDevice);
			String updEdogModel = UpdateService.makeUpdateEdogUmodel(cameraService.curConnectedDevice);
			String updRadarModel = UpdateService.makeUpdateRadarUmodel(cameraService.curConnectedDevice);
			for(Version ver : versions) {
				if (ver.getModel().equals(updDevModel) || ver.getModel().equals(updEdogModel) || ver.getModel().equals(updRadarModel)) {
					if (ver.localPath != null && new File(ver.localPath).exists()) {
						result.add(ver);
					}
				}
			}
		} else {
			result = versions;
		}
		return result;
	}
}
