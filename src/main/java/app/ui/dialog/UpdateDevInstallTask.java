/*
 * Timer task that, when run, reports to its UpdateDevInstallDialog through the static
 * updateInstallState with the fixed arguments false, true and 0.
 */
package app.ui.dialog;

import com.dalterex.app.ui.widget.dialogs.UpdateDevInstallDialog;

import java.util.TimerTask;

public class UpdateDevInstallTask extends TimerTask {
    public final UpdateDevInstallDialog dialog;

    public UpdateDevInstallTask(UpdateDevInstallDialog updateDevInstallDialog) {
        dialog = updateDevInstallDialog;
    }

    @Override
    public void run() {
        UpdateDevInstallDialog.updateInstallState(dialog, false, true, 0);
    }
}
