/*
 * onActivityResume is the entry point. It asks AppBackgroundManager whether the app is coming back
 * from the background, and that call also clears the flag. It then queries the connected camera's
 * record status on a worker thread and posts the result on the default EventBus.
 */
package lib.core.app.ui.helper;

import app.base.util.NamedThread;
import lib.base.util.Logger;
import lib.core.app.ui.service.AppBackgroundManager;

import com.dalterex.app.core.fw.msg.CameraEBusMsg;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.camera.model.Device;
import com.dalterex.app.core.modules.camera.service.CameraService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * For a camera kept connected in the background (device type 8, see AppBackgroundManager): when a
 * screen resumes after the app was in the background, the camera's record state is read again, as
 * it may have changed meanwhile, and announced (event 264449) so the screens show it.
 */
public class ConnectedDeviceHelper {
    public static final String TAG = "ConnectedDeviceHelper";

    public static void onActivityResume(BaseActivity activity) {
        // onAppForeground resets the background mark, so only the first screen resumed after a
        // background spell goes on; later resumes return here.
        if (!AppBackgroundManager.getInstance().onAppForeground()) {
            return;
        }
        final CameraService cameraService = DalterexSDK.getModule(CameraService.class);
        // The device is taken on the calling thread at resume time; if none is connected, the
        // worker does nothing.
        final Device dev = cameraService.curConnectedDevice;
        Logger.d(TAG, "back from background: " + activity.tag);
        // The status command runs on a named worker thread, not on the caller's thread.
        new NamedThread("resume_record_status") {
            @Override
            public void vrun() {
                // Nothing is posted when the command fails, so screens keep their previous record
                // state.
                if (dev != null && cameraService.cmdSender.getMediaRecordStatus(dev).isSuccess()) {
                    // The posted value is the isStarted flag read from dev.recordInfo after the
                    // successful command.
                    EventBus.getDefault().post(new CameraEBusMsg(CameraEBusMsg.DEVICE_RECORD_STATUS_CHANGE, Boolean.valueOf(dev.recordInfo.isStarted)));
                }
            }
        }.start();
    }
}
