package com.dalterex.app.ui.widget.sport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the sport data panels: a round dark dial drawn in code, scaled by a ratio.
 */
public abstract class SportPanel extends View {
    public float ratio = 1.0f;
    public final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SportPanel(Context context) {
        this(context, null);
    }

    public SportPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        bgPaint.setColor(0x99000000);
        linePaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        postInvalidate();
    }

    /**
     * Draws the dial background and returns its radius.
     */
    public float drawDial(Canvas canvas) {
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, bgPaint);
        linePaint.setStrokeWidth(Math.max(1, r / 20));
        return r;
    }

    /**
     * Draws one line of text centred at x, its size a fraction of the radius.
     */
    public void drawText(Canvas canvas, String text, float x, float y, float size) {
        textPaint.setTextSize(size);
        canvas.drawText(text, x, y, textPaint);
    }
}
