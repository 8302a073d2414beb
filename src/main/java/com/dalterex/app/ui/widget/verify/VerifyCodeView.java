/*
 * Drives a code verification screen by inflating a layout that holds a six-box VerifyInputView, a
 * hint and a resend label. It forwards a complete code or a resend tap to the VerifyCodeListener
 * given to setAdapter. A Timer started at construction ticks each second on a background thread,
 * lowering countdown and posting updateResendText to the UI thread. setPhone loads the countdown,
 * and release stops the timer and detaches the input watchers.
 */
package com.dalterex.app.ui.widget.verify;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class VerifyCodeView extends LinearLayout {

    public VerifyInputView inputView;
    public TextView reverifyText;
    public TextView hint;
    public VerifyCodeListener listener;
    public Timer timer;
    public int countdown;
    /**
     * Runs on the Timer thread and stops decrementing at zero, so the label is redrawn only while
     * a countdown is live; the last redraw comes on the tick that reaches zero and shows the plain
     * theme-colored text.
     */
    public TimerTask countdownTask = new TimerTask() {
        @Override
        public void run() {
            if (countdown > 0) {
                countdown--;
                VerifyCodeView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        updateResendText();
                    }
                });
            }
        }
    };

    public VerifyCodeView(Context context) {
        super(context);
        initView(context);
    }

    public VerifyCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public VerifyCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    public final void initView(Context context) {
        LinearLayout.inflate(context, R.layout.widget_verify_code_layout, this);
        inputView = (VerifyInputView) findViewById(R.id.vc_view);
        reverifyText = (TextView) findViewById(R.id.tv_reverify);
        hint = (TextView) findViewById(R.id.tv_code_hint);
        timer = new Timer();
        // Ticks start one second after construction and repeat every second until release cancels
        // the timer; while countdown is 0 they do nothing.
        timer.schedule(countdownTask, 1000, 1000);
        // The 6 must match the length checked below, since empty boxes add nothing to the joined
        // value and only a full row reaches onCodeEntered.
        inputView.setVerifyCode(6, new VerifyInputView.CodeChangeListener() {
            @Override
            public void onCodeChanged(VerifyInputView inputText, String value) {
                if (value.length() == 6) {
                    if (VerifyCodeView.this.listener != null) {
                        VerifyCodeView.this.listener.onCodeEntered(VerifyCodeView.this, value);
                    }
                }
            }
        });
        this.reverifyText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps while the countdown is still running are ignored.
                if (VerifyCodeView.this.countdown <= 0) {
                    if (VerifyCodeView.this.listener != null) {
                        VerifyCodeView.this.listener.onResendRequested(VerifyCodeView.this);
                    }
                }
            }
        });
    }


    public void release() {
        this.inputView.removeWatchers();
        this.timer.cancel();
    }

    public void setAdapter(VerifyCodeListener listener) {
        this.listener = listener;
    }

    public interface VerifyCodeListener {
        void onCodeEntered(VerifyCodeView verifyCodeView, String code);
        void onResendRequested(VerifyCodeView verifyCodeView);
    }


    /**
     * The label is not redrawn here: with caountdown 60 the next tick lowers it to 59 and shows
     * the resend text followed by "(59s)". showError(false) empties the boxes for the new code.
     */
    public void setPhone(String phone, int caountdown) {
        this.countdown = caountdown;
        this.hint.setText(getContext().getString(R.string.user_verify_hint) + phone);
        showError(false);
    }

    public final void updateResendText() {
        String reverify = getContext().getString(R.string.user_verify_reget_code);
        if (this.countdown <= 0) {
            this.reverifyText.setTextColor(getResources().getColor(R.color.color_theme));
            this.reverifyText.setText(reverify);
        } else {
            this.reverifyText.setTextColor(getResources().getColor(R.color.color_D4D7DB));
            this.reverifyText.setText(reverify + "(" + this.countdown + "s)");
        }

    }

    /**
     * With false the boxes are cleared at once. With true they shake between -10 and 10 px,
     * running 6 times at 100 ms each because a repeat count of 5 adds five repeats, and are
     * cleared after 1000 ms, once the shake is over.
     */
    public void showError(boolean show) {
        if (!show) {
            this.inputView.clearCode();
            return;
        }
        Animation ani = new TranslateAnimation(-10, 10, 0, 0);
        ani.setRepeatCount(5);
        ani.setDuration(100);
        this.inputView.startAnimation(ani);
        this.postDelayed(new Runnable() {
            @Override
            public void run() {
                VerifyCodeView.this.inputView.clearCode();
            }
        }, 1000);
    }
}
