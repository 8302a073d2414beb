package com.dalterex.app.ui.widget.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The content of WaitingDialog: a spinning progress circle with a line of text under it.
 */
public class MyLoadingView extends LinearLayout {
    public ProgressBar progressBar;
    public TextView textView;

    public MyLoadingView(Context context) {
        this(context, null);
    }

    public MyLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Half the 20dp padding, a 10dp gap between the spinner and the text.
        textView.setPadding(0, padding / 2, 0, 0);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        reset();
    }

    /**
     * Back to the plain look: no background, white text.
     */
    public void reset() {
        // Clears any background a caller has set; the text's visibility and contents are kept.
        setBackground(null);
        textView.setTextColor(Color.WHITE);
    }

    /** Shows or hides the line of text (View.VISIBLE, GONE ...). */
    public void setTextVisibility(int visibility) {
        textView.setVisibility(visibility);
    }

    public void setText(String text) {
        textView.setText(text);
    }

    /**
     * colorResId names a colour resource (R.color.*).
     */
    public void setTextColor(int colorResId) {
        // Takes a resource id, not a colour value: a colour int such as Color.RED is not an id and
        // fails the lookup.
        textView.setTextColor(getResources().getColor(colorResId));
    }
}
