/*
 * Base dialog that keeps a static registry of shown dialogs keyed by dialogId, fills its content
 * from one of three button layouts, and can close itself after a timeout. show() clears the
 * dismissed flag and registers the instance. dismiss() runs at most once per show: it cancels any
 * pending timer and removes the registry entry only while that entry is still this instance. It
 * also skips the window dismiss when activity.isFinishingOrDestroyed() reports true. The text and
 * button setters read from contentView, so setSimpleLayout or setInputLayout must run before them.
 */
package app.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.util.ScreenUtil;
import lib.base.util.Logger;
import base.util.NamedTimer;

import com.dalterex.app.R;
import com.dalterex.app.ui.activity.abs.BaseActivity;

import java.util.Map;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultDialog extends Dialog {

    public static final String TAG = "DefaultDialog";
    public String dialogId = "";
    public Context context;
    public TextView desTitleView = null;
    public View contentView = null;
    public EditText inputEdit = null;
    public BaseActivity activity;
    /**
     * Set by dismiss and cleared by show; it makes a second dismiss a no-op and lets the timeout
     * task skip a dialog that is already closed.
     */
    public boolean dismissed = false;
    //是否点击返回按钮隐藏对话框
    public boolean dismissOnBack = false;
    public NamedTimer timer;//计时器

    /**
     * Last dialog passed through show(); dismiss does not reset it. The dialogs map below is
     * concurrent, so a timer-task dismiss and a show elsewhere can both update it.
     */
    public static DefaultDialog currentDialog = null;//现在Activity对象对应的对话框

    /**
     * 对话框对象映射map
     */
    public static Map<String, DefaultDialog> dialogs = new ConcurrentHashMap<>();

    public DefaultDialog(Context context, String dialogId) {
        super(context, R.style.widget_dialog_style);
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        this.dialogId = dialogId;
    }

    public DefaultDialog(Context context, int themeResId, String dialogId) {
        super(context, themeResId);
        this.context = context;
        this.setCanceledOnTouchOutside(false);
        this.dialogId = dialogId;
    }

    /**
     * Static accessor for the dismissed flag, used by the timeout task.
     */
    public static boolean isDismissed(DefaultDialog dialog) {
        return dialog.dismissed;
    }

    public static DefaultDialog getDialog(String dialogId) {
        return dialogs.get(dialogId);
    }

    public void setFirstButtonListener(View.OnClickListener onClickListener) {
        // The button setters skip silently when the layout lacks the button; the title and info
        // setters below do no check and assume the view exists.
        TextView btn = (TextView) this.contentView.findViewById(R.id.first_btn);
        if (btn != null) {
            btn.setOnClickListener(onClickListener);
        }
    }

    public void setSecondButtonListener(View.OnClickListener onClickListener) {
        TextView btn = (TextView) this.contentView.findViewById(R.id.second_btn);
        if (btn != null) {
            btn.setOnClickListener(onClickListener);
        }
    }

    public void setFirstButtonText(String btText) {
        TextView btn = (TextView) this.contentView.findViewById(R.id.first_btn);
        if (btn != null) {
            btn.setText(btText);
        }
    }

    public void setSecondButtonText(String btText) {
        TextView btn = (TextView) this.contentView.findViewById(R.id.second_btn);
        if (btn != null) {
            btn.setText(btText);
        }
    }

    public void setTitleText(String title) {
        TextView titleView = (TextView) this.contentView.findViewById(R.id.des_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    public void setInfoText(String info) {
        TextView contentView = (TextView) this.contentView.findViewById(R.id.info_text);
        contentView.setText(info);
    }

	public void setInfoTextStyle(String info,int style){
		TextView contentView = (TextView) this.contentView.findViewById(R.id.info_text);
		contentView.setText(info);
		contentView.setTypeface(null, style);
	}
    public void setSecondButtonColor(int colorResId) {
        TextView btn = (TextView) this.contentView.findViewById(R.id.second_btn);
        if (btn != null) {
            btn.setTextColor(getContext().getResources().getColor(colorResId));
        }
    }

    public void setDesTitle(String title){
        desTitleView = (TextView) this.contentView.findViewById(R.id.des_title);
        desTitleView.setVisibility(View.VISIBLE);
        desTitleView.setText(title);
    }


    @Override
    public synchronized void dismiss() {
        if (dismissed) {
            return;
        }
        try {
            Logger.i(TAG, "dismiss dialogId:"+dialogId);
            dismissed = true;

            cancelTimer();
            // Compared by identity so that an older dialog closing does not remove a newer dialog
            // registered under the same id.
            if(dialogs.get(dialogId)!=null&&dialogs.get(dialogId)==this){
                dialogs.remove(dialogId);
            }
            // With no activity set, the window is dismissed whenever it is showing.
            if (isShowing() && (activity == null || (activity != null && !activity.isFinishingOrDestroyed()))) {
                super.dismiss();
            }
        } catch (Exception ignored) {}
        // Cleared even after a swallowed exception, so the dialog holds no activity once closed.
        activity = null;
    }

    @Override
    @Deprecated
    public void show() {
        dismissed = false;
        currentDialog = DefaultDialog.this;
        // A dialog with the same id replaces the earlier entry; the earlier one stays on screen
        // but getDialog no longer finds it.
        dialogs.put(dialogId, currentDialog);
        super.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // D-pad and call keys are consumed and do nothing; every other key goes to the default
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                return true;
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENDCALL:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        // Without dismissOnBack the back key does nothing, since the default cancel is never
        // called.
        if (dismissOnBack) {
            dismiss();
        }
    }

    public void showInActivity(BaseActivity activity) {
        this.activity = activity;
        show();
    }

    public void setSimpleLayout(DialogLayoutType layoutType) {
        DisplayMetrics dm = ScreenUtil.getDisplayMetrics(context);
        // Width is 80% of the shorter screen side: on a 1080x1920 screen it is 864 px in either
        // orientation.
        int pw = dm.widthPixels>dm.heightPixels ? (int) (dm.heightPixels * 0.8) : (int) (dm.widthPixels * 0.8);
        this.contentView = View.inflate(context, DialogLayoutType.getLayoutRes(layoutType), null);
        setContentView(contentView, new ViewGroup.LayoutParams(pw, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each layout type must contain first_btn, which by default just closes the dialog until
        // setFirstButtonListener replaces it.
        contentView.findViewById(R.id.first_btn).setOnClickListener(arg0 -> dismiss());
    }



    public void setInputLayout(DialogLayoutType layoutType) {
        DisplayMetrics dm = ScreenUtil.getDisplayMetrics(context);
        // Width is 70% of the shorter side and height 20% of the longer side; on 1080x1920 that
        // gives 756 by 384 px.
        int pw = (int) (dm.widthPixels * 0.7);
        int ph = (int) (dm.heightPixels * 0.2);
        if(dm.widthPixels>dm.heightPixels){
            pw = (int) (dm.heightPixels * 0.7);
            ph = (int) (dm.widthPixels * 0.2);
        }
        this.contentView = View.inflate(context, DialogLayoutType.getLayoutRes(layoutType), null);
        setContentView(contentView, new ViewGroup.LayoutParams(pw, ph));
        contentView.findViewById(R.id.first_btn).setOnClickListener(arg0 -> dismiss());
        // Stays null when the layout has no input_edit, in which case getInputText returns an
        // empty string.
        inputEdit = (EditText) contentView.findViewById(R.id.input_edit);
    }

    public String getInputText() {
        return inputEdit != null ? inputEdit.getText().toString() : "";
    }

    public void showWithTimeout(BaseActivity activity, int seconds) {
        showInActivity(activity);
        // Drops any timer left from an earlier call so only the newest timeout can fire.
        cancelTimer();
        try {
            timer = new NamedTimer("dialog_show_timer");
            // The delay is seconds times 1000 ms, so 5 gives 5000 ms; dismiss cancels this timer,
            // so closing early stops it.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Checks the flag first so a dialog already closed by the user is not
                    // dismissed again; dismiss guards itself as well.
                    if (!isDismissed(DefaultDialog.this))
                        dismiss();
                }
            }, seconds * 1000);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Called from both dismiss and showWithTimeout; it does nothing when no timer exists.
     */
    public final void cancelTimer() {
        try {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps each layout choice to the layout resource that setSimpleLayout and setInputLayout
     * inflate.
     */
    public enum DialogLayoutType {
        /**
         * 内容区(无输入框,一个按钮)
         * 内容区(有输入框,两个按钮)
         * 内容区(无输入框,两个按钮)
         */
        ONE_BUTTON_VIEW(R.layout.dialog_view_1bt), TWO_BUTTON_VIEW(R.layout.dialog_view_2bt), TWO_BUTTON_INPUT_VIEW(R.layout.dialog_view_input_2bt);

        public int layoutRes;

        DialogLayoutType(int layoutRes) {
            this.layoutRes = layoutRes;
        }

        public static int getLayoutRes(DialogLayoutType type) {
            return type.layoutRes;
        }

    }

}
