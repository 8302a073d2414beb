/*
 * Shows a short text message centred over an activity in a new wrap-content PopupWindow.
 */
package app.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalterex.app.R;

public class MessagePopup extends PopupWindow {
    public static void showMessage(Activity activity, String message) {
        View rootview = View.inflate(activity, R.layout.widget_dialog_msg, null);
        TextView textView = (TextView) rootview.findViewById(R.id.msg_text);
        textView.setText(message);
        // Each call creates a new popup and keeps no reference to it, so this code never dismisses
        // it.
        PopupWindow popupWindow = new PopupWindow(rootview, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Focusable, so the popup takes input focus from the activity while it is shown.
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), Gravity.CENTER,0,0);
    }

    public static void showMessageById(Activity activity, int resId) {
        showMessage(activity, activity.getString(resId));
    }
}
