package base.sdk.app.ui.tasks;

import app.task.async.BackgroundTask;
import app.ui.dialog.WaitingDialog;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.CameraPreviewActivity;

/**
 * Switches the camera to the live sub-mode at the given index of the current work mode's options
 * (photo or video), then closes the waiting dialog and frees the preview screen for the next tap.
 */
public class ModeSwitchTask extends BackgroundTask<Object, Boolean> {
    public CameraPreviewActivity activity;
    public int index;
    public WaitingDialog dialog;

    public ModeSwitchTask(CameraPreviewActivity activity, int index, WaitingDialog dialog) {
        super("mode_switch");
        this.activity = activity;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public Boolean doInBackground(Object params) {
        CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        return cameraService.switchLiveMode(activity.device, index);
    }

    @Override
    public void onPostExecute(Boolean success) {
        if (activity.isFinishingOrDestroyed()) {
            return;
        }
        dialog.dismiss();
        activity.isIdle = true;
        if (success == null || !success) {
            activity.showToast(R.string.comm_msg_mode_switch_failed);
        }
    }
}
