/*
 * Static pre-checks for the camera tab. canConnect reads the Wi-Fi state through the PhoneService
 * module and shows a toast when Wi-Fi is off. showConnectTip builds a two-button confirm dialog
 * whose second button closes it and opens the Wi-Fi discovery screen. The class holds no state and
 * cannot be instantiated.
 */
package app.camera.connect;

import app.ui.dialog.DefaultDialog;
import app.ui.util.DialogFactory;
import app.ui.util.DiscoverNavigator;
import lib.common.base.util.toast.ToastUtil;

import com.dalterex.app.R;
import com.dalterex.app.core.modules.base.DalterexSDK;
import com.dalterex.app.core.modules.base.service.PhoneService;
import com.dalterex.app.ui.activity.abs.BaseActivity;

/**
 * Checks before the camera tab looks for a camera: the phone's Wi-Fi must be on; and the tip that
 * asks the user to join the camera's Wi-Fi.
 */
public final class ConnectChecker {

    private ConnectChecker() {
    }

    /**
     * True when the phone's Wi-Fi is on; otherwise says so and returns false.
     */
    public static boolean canConnect() {
        if (DalterexSDK.getModule(PhoneService.class).netMgr.wifiHandler.checkWifiIsEnable()) {
            return true;
        }
        // Showing a toast needs a thread with a Looper, so call canConnect from the UI thread.
        ToastUtil.show(R.string.comm_msg_open_wifi_first);
        return false;
    }

    /**
     * Asks the user to join the camera's Wi-Fi and offers the Wi-Fi settings.
     */
    public static void showConnectTip(final BaseActivity activity) {
        final DefaultDialog dialog = DialogFactory.createConfirmDialog(activity,
                activity.getString(R.string.comm_msg_conn_camera_wifi_tip), "connect_tip_dlg");
        dialog.setFirstButtonText(activity.getString(R.string.comm_btn_cancel));
        dialog.setSecondButtonText(activity.getString(R.string.comm_btn_goto_wifi_setting));
        dialog.setSecondButtonListener(v -> {
            // The dialog is dismissed first so it is closed before the activity moves to the Wi-Fi
            // screen.
            dialog.dismiss();
            DiscoverNavigator.open(activity);
        });
        dialog.showInActivity(activity);
    }
}
