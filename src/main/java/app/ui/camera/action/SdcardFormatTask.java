/*
 * Formats the owner device's SD card on a background thread, then reports the result on
 * completion. doInBackground sends the format request with argument 0x01 and returns the result
 * code. onPostExecute dismisses the waiting dialog, updates the error text and shows a message.
 */
package app.ui.camera.action;

import android.view.View;

import lib.net.api.ApiResult;
import app.kit.base.common.util.ThreadUtil;
import app.task.async.BackgroundTask;
import app.ui.dialog.WaitingDialog;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.fragment.CameraTabFragment;
import com.dalterex.app.ui.activity.fragment.CameraTabFragment.CameraTabOwner;

public class SdcardFormatTask extends BackgroundTask<Object, Integer> {
	public final CameraTabOwner owner;
	public final WaitingDialog progressDialog;

	public SdcardFormatTask(CameraTabOwner owner, WaitingDialog progressDialog) {
		super();
		this.owner = owner;
		this.progressDialog = progressDialog;
	}

	@Override
	public Integer doInBackground(Object params) {
		boolean stopRecordTemp = false;
		// Recording is paused around the format, with a 1 s wait after stopping it.
		if (owner.device.recordInfo.isStarted) {
			stopRecordTemp = true;
			CameraTabFragment.getCameraService(owner.fragment).cmdSender
					.setMediaRecordStatus(owner.device, false);
			ThreadUtil.sleep(1000);
		}
		ApiResult res = CameraTabFragment.getCameraService(owner.fragment).cmdSender
				.setDeviceSdcardFormat(owner.device, 0x01);
		// Recording is switched back on 2 s after the format only if it was on before. The format
		// result code is returned either way.
		if (stopRecordTemp) {
			ThreadUtil.sleep(2000);
			CameraTabFragment.getCameraService(owner.fragment).cmdSender.setMediaRecordStatus(
					owner.device, true);
		}
		return res.code;
	}

	@Override
	public void onPostExecute(Integer code) {
		progressDialog.dismiss();
		// The error text is hidden when the device's storage status can work, and shown otherwise.
		CameraTabFragment.getSdcardErrorText(owner.fragment).setVisibility(
				CameraTabFragment.getDevice(owner.fragment).status.isStorageCanWork() ? View.GONE
						: View.VISIBLE);
		// Code 0 shows the success message, and any other code shows the failure message.
		int msgResId = (code == 0) ? R.string.
				storage_msg_dev_sdcard_format_success
				: R.string.storage_msg_dev_sdcard_format_fail;
		owner.fragment.showMessageRes(msgResId);

	}
}
