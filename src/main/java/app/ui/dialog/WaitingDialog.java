/*
 * Loading dialog shared under the fixed id general_waiting_dlg through DefaultDialog's registry.
 * showWaiting returns the registered instance if one is showing, otherwise a new one, and updates
 * its message. It does not show the dialog, and a new instance is registered only when the caller
 * shows it. dismissWaiting closes the registered dialog, which also removes it from the registry;
 * both methods hold lock, so lookup and creation or dismissal do not interleave.
 */
package app.ui.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import app.util.StringUtils;

import com.dalterex.app.R;
import com.dalterex.app.ui.widget.dialogs.MyLoadingView;

public class WaitingDialog extends DefaultDialog {
    public final static Object lock = new Object();
    public boolean grayStyle;
    public MyLoadingView loadingView;
    public int width;
    public int height;

    public WaitingDialog(Context context, String dialogId, String tip, boolean grayStyle) {
        super(context, dialogId);
        // initSize must run first so width and height are ready for the layout params; both are
        // WRAP_CONTENT.
        initSize(context);
        this.loadingView = new MyLoadingView(context);
        setContentView(loadingView, new ViewGroup.LayoutParams(width, height));
        this.grayStyle = grayStyle;
        setMessage(tip);
    }

    public final void initSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The constructor does not call this, so text colour and background follow grayStyle only
     * after it runs.
     */
    public void applyStyle() {
        loadingView.reset();
        if (grayStyle) {
            loadingView.setTextColor(R.color.white_full);
            loadingView.setBackgroundResource(R.drawable.wait_progress_gray_bg);
        } else {
            loadingView.setTextColor(R.color.color_333333);
            loadingView.setBackgroundResource(R.drawable.wait_progress_white_bg);
        }
    }

    public void setMessage(String message) {
        String info = message;
        // Input that StringUtils.isEmpty reports as empty is shown as an empty string.
        if (StringUtils.isEmpty(info)) {
            info = "";
        }
        loadingView.setText(info);
    }

    public static WaitingDialog showWaiting(Context context, String tip, Boolean grayStyle) {
        synchronized (lock) {
            // Finds only a dialog that was shown and not yet dismissed. A reused dialog keeps its
            // original grayStyle and only gets the new tip. The entry is assumed to be a
            // WaitingDialog for the casts below.
            DefaultDialog dialog = getDialog("general_waiting_dlg");
            if (dialog == null) {
                dialog = new WaitingDialog(context, "general_waiting_dlg", tip, grayStyle);
            }
            ((WaitingDialog) dialog).setMessage(tip);
            return (WaitingDialog) dialog;
        }
    }

    public static DefaultDialog getWaitingDialog() {
        DefaultDialog dialog = getDialog("general_waiting_dlg");
        return dialog != null ? dialog : null;
    }

    public static void dismissWaiting() {
        synchronized (lock) {
            DefaultDialog dialog = getWaitingDialog();
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }
}
