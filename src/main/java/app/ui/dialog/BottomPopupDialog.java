/*
 * Shows a view in a PopupWindow pinned to the bottom of an activity's decor view, and dims the
 * activity window behind it by lowering that window's alpha. scheduleShow only posts a message;
 * handleMessage then dims, notifies the listener and shows the popup. Closing, by back key or
 * dismiss(), reaches onDismiss, which restores full alpha and notifies the listener. The dim flag,
 * the alpha value and the activity are read on both paths, so set them before scheduleShow.
 */
package app.ui.dialog;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import app.util.WeakHandler;
import lib.base.util.Logger;

import com.dalterex.app.R;

/**
 * 对话框类，支持从屏幕下方弹出的效果，并且带出一个半透明背景
 * @see BottomPopupDialog#scheduleShow()
 */

public class BottomPopupDialog extends PopupWindow implements PopupWindow.OnDismissListener, View.OnKeyListener {
    /**
     * When false, setBackgroundAlpha returns at once, so neither the dimming on show nor the
     * restore on dismiss touches the activity window.
     */
    public boolean dimEnabled = true;          //背景透明
    public float backgroundAlpha = 0.6f;       //背景透明度值
    public Activity activity;
    /**
     * When true, onKey lets every key through, so the back key no longer closes the popup.
     */
    public boolean dismissLocked = false;      //是否优先响应物理键
    public BottomPopupListener listener;
    public View contentView;

    public BottomPopupDialog(Activity activity, View contentView) {
        this(activity, contentView, false);
    }

    public BottomPopupDialog(Activity activity, View contentView, boolean isMatchHeight) {
        this.activity = activity;
        this.contentView = contentView;
        setAnimationStyle(R.style.widget_dialog_bottom_style);
        // Width always fills the parent; height fills it only when isMatchHeight is true,
        // otherwise it wraps the content.
        setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT, isMatchHeight ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // The window and content view must hold focus, or onKey never sees the back key.
        setFocusable(true);
        this.contentView.setFocusable(true);
        this.contentView.setFocusableInTouchMode(true);
        this.contentView.setOnKeyListener(this);
        // super is used because this class is itself the listener that restores the background and
        // forwards to BottomPopupListener.
        super.setOnDismissListener(this);
    }

    public void setDimEnabled(boolean dimEnabled) {
        this.dimEnabled = dimEnabled;
    }

    /**
     * 设置背景透明度
     * @param bgAlpha 透明度的值
     */
    public final void setBackgroundAlpha(float bgAlpha) {
        Logger.d("BottomPopupDialog", "setBackgroundAlpha bgAlpha = " + bgAlpha);
        if (!dimEnabled) {
            return;
        }
        // Changes the alpha of the whole activity window, not the popup's own window, so 0.6
        // darkens everything behind the panel.
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = bgAlpha;
        activity.getWindow().setAttributes(params);
    }

    public void scheduleShow() {
        // Only queues the show; repeated calls before the message is handled still show once,
        // because handleMessage skips when the popup is already showing.
        handler.sendEmptyMessage(SHOW_PANEL_MSG);
    }

    private final int SHOW_PANEL_MSG = 6688;
    public WeakHandler<BottomPopupDialog> handler =
        new WeakHandler<BottomPopupDialog>(this) {

             @Override
             public void handleMessage(Message msg) {
                 if(msg.what == SHOW_PANEL_MSG && !isShowing()) {
                     View decorView = activity.getWindow().getDecorView();
                     if (dimEnabled) {
                         setBackgroundAlpha(backgroundAlpha);     //先设置背景透明度然后再进行弹出
                     }
                     if (listener != null) {
                         listener.onShow();
                     }
                     setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                     BottomPopupDialog.super.showAtLocation(decorView, Gravity.BOTTOM, 0, 0);
                 }
             }
         };

    @Override
    public void onDismiss() {
        setBackgroundAlpha(1.0f);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves the event to other handlers, for example while dismissLocked is
        // set.
        if (!isShowing() || dismissLocked) {
            return false;
        }
        // Only the down event of the back key dismisses; the matching up event falls through and
        // returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss();
                return true;
            }
        }
        return false;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    public interface BottomPopupListener {
        void onShow();

        void onDismiss();
    }

}
