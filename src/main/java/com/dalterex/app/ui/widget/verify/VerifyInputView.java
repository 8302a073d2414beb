/*
 * Builds a row of single-digit EditText boxes for a numeric code and reports the joined text on
 * every edit. setVerifyCode creates the boxes with weighted spacers between them. It gives each
 * box a CodeTextWatcher and a BackspaceKeyListener that know its neighbors, so typing moves focus
 * forward and backspace moves it back. The watchers are kept in a map so that removeWatchers can
 * detach them, and clearCode empties every box and returns focus to the first.
 */
package com.dalterex.app.ui.widget.verify;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalterex.app.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.util.ScreenUtil;

public class VerifyInputView extends LinearLayout {
    public ArrayList<EditText> editTexts = new ArrayList<>();

    public interface CodeChangeListener {
        void onCodeChanged(VerifyInputView inputText, String value);
    }

    public CodeChangeListener listener;

    /**
     * Keyed by box so removeWatchers can find the exact watcher instance that was added to each
     * box.
     */
    public HashMap<EditText,CodeTextWatcher> watchers = new HashMap<>();

    public VerifyInputView(Context context) {
        super(context);
        init(context);
    }

    public VerifyInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VerifyInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        this.setOrientation(HORIZONTAL);
    }

    public void removeWatchers() {
        for (EditText ed : this.editTexts) {
            ed.removeTextChangedListener(this.watchers.get(ed));
        }
    }

    public class CodeTextWatcher implements TextWatcher {
        public EditText previous;
        public EditText current;
        public EditText next;

        public CodeTextWatcher(EditText previous,EditText current,EditText next) {
            this.previous = previous;
            this.current = current;
            this.next = next;
        }


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        /**
         * The LengthFilter of 2 lets a box that already holds a digit accept one more, and this
         * keeps only the newly inserted character: with "3" in the box and "7" typed after it, s
         * is "37", start is 1, and the box becomes "7". That setText re-enters this method with
         * one character, which moves focus on, and the outer call then moves focus to the same
         * next box again. An emptied box moves no focus, and the last box has no next.
         */
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s.length() > 0) {
                if (s.length() > 1) {
                    current.setText(s.subSequence(start, start + 1));
                }
                // 焦点移到下一个输入框
                if (this.next != null) {
                    current.clearFocus();
                    this.next.requestFocus();
                    this.next.setSelection(this.next.length());
                }
            }
        }

        /**
         * Runs after every change in any box, including each setText in clearCode. Boxes are
         * joined in order and empty ones add nothing, so boxes "1", "" and "3" report "13".
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (VerifyInputView.this.listener != null) {
                StringBuilder sb = new StringBuilder();
                for (EditText ed : editTexts) {
                    sb.append(ed.getText());
                }
                //得到输入框内容
                VerifyInputView.this.listener.onCodeChanged(VerifyInputView.this, sb.toString());
            }
        }
    }

    public class BackspaceKeyListener implements OnKeyListener {
        public EditText current;
        public EditText previous;
        public EditText next;

        public BackspaceKeyListener(EditText previous,EditText current, EditText next) {
            this.previous = previous;
            this.current = current;
            this.next = next;
        }

        /**
         * Only the key-down of delete moves focus, and only when a previous box exists. Returning
         * false lets the current box still handle the delete itself.
         */
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DEL && this.previous != null) {
                this.current.clearFocus();
                this.previous.requestFocus();
                this.previous.setSelection(this.previous.length());
            }
            return false;
        }
    }


    //创建数字输入框
    public EditText createCodeBox() {
        EditText edit = new EditText(getContext());
        edit.setTextColor(getResources().getColor(R.color.color_333333));
        // setTextSize(float) takes sp, so the pixel dimension is converted to sp first.
        edit.setTextSize(ScreenUtil.px2sp(getContext(),getResources().getDimension(R.dimen.sp_20)));
        edit.setBackgroundColor(getResources().getColor(R.color.color_f9f9f9));
        edit.setGravity(Gravity.CENTER);
        edit.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit.setMaxLines(1);
        edit.setFilters(new InputFilter[]{
                new InputFilter.LengthFilter(2)
        });
        LayoutParams params = new LayoutParams(ScreenUtil.dp2px(getContext(),48f), LayoutParams.MATCH_PARENT);
        edit.setLayoutParams(params);
        edit.setLongClickable(false);
        edit.setTextIsSelectable(false);//禁止复制粘贴
        return edit;
    }

    //创建分隔线
    public View createDivider() {
        TextView textView = new TextView(getContext());
        // Zero width with weight 1 gives each spacer an equal share of the width left after the
        // 48dp boxes, spreading the boxes evenly across the row.
        LayoutParams params = new LayoutParams(0,1);
        params.weight = 1.0f;
        textView.setLayoutParams(params);
        return textView;
    }


    //初始化成数字验证码
    public void setVerifyCode(int count, CodeChangeListener listener) {
        // Boxes are built only once, and a later call changes neither the count nor the listener.
        if (!this.editTexts.isEmpty()) {
            return;
        }
        this.listener = listener;
        for (int i = 0; i < count; i++) {
            EditText editText = this.createCodeBox();
            this.editTexts.add(editText);
            if (i == 0) {
                this.addView(editText);
            } else {
                this.addView(this.createDivider());
                this.addView(editText);
            }
        }
        // Neighbor links are set in a second pass because each next box must already exist. The
        // first box gets a null previous and the last box gets a null next.
        for (int i = 0; i < this.editTexts.size(); i++) {
            EditText current = this.editTexts.get(i);
            EditText previous = null;
            if (i > 0) {
                previous = this.editTexts.get(i-1);
            }
            EditText next = null;
            if (i < this.editTexts.size()-1) {
                next = this.editTexts.get(i+1);
            }
            current.setOnKeyListener(new BackspaceKeyListener(previous,current,next));
            CodeTextWatcher textWatcher = new CodeTextWatcher(previous,current,next);
            current.addTextChangedListener(textWatcher);
            this.watchers.put(current,textWatcher);
        }
    }

    //重置验证码
    public void clearCode() {
        if (this.editTexts.size() > 0) {
            for (EditText ed : this.editTexts) {
                ed.setText("");
                ed.clearFocus(); //清焦点
            }
            this.editTexts.get(0).requestFocus();
        }
    }
}
