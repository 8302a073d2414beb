/*
 * On every real-time update, looks up the presenter value stored under the config's bzType and
 * decides between hidden, image only, and image with centred text. initView builds the text paint
 * from the config's colour and size, and initResources decodes the background from the config's
 * resolved path. release recycles the bitmap when the view is detached.
 */
package com.dalterex.app.ui.fw.gpstpl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;

import app.preview.template.layout.style.TextPlacement;
import app.util.StringUtils;
import app.widget.TextMeasureUtil;
import app.widget.data.DefaultDataPresenter;
import widget.config.LineWidget;

/**
 * Text/image widget: shows the presenter value named by the widget's business type (bzType) as
 * text over its background image. The value UI_HIDE hides it, UI_SHOW shows only the image.
 */
public class CommTxtImgWidget extends AbsGpsWidget<LineWidget> {
    public TextPaint textPaint;
    public Bitmap backgroundBitmap;
    public String text;

    public CommTxtImgWidget(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(config.textColor);
        textPaint.setTextSize(config.fontSize);
    }

    @Override
    public void initResources() {
        // With no background configured, the bitmap stays null and only the text is drawn;
        // BitmapFactory also returns null when decoding fails.
        if (!StringUtils.isEmpty(config.bgImage)) {
            backgroundBitmap = BitmapFactory.decodeFile(config.resolveUrl(config.bgImage));
        }
    }

    @Override
    public void setRealTimeData(DefaultDataPresenter data) {
        // A missing key is treated the same as UI_HIDE.
        String value = data.values.get(config.bzType);
        if (value == null || DefaultDataPresenter.UI_HIDE.equals(value)) {
            hasData = false;
        } else {
            // A null text makes drawContent draw the background and return before drawing any
            // text.
            text = DefaultDataPresenter.UI_SHOW.equals(value) ? null : value;
            hasData = true;
        }
        // Invalidates in every case, so a widget that was just hidden is redrawn blank.
        invalidate();
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (backgroundBitmap != null) {
            // The bitmap is stretched to fill the whole view, whatever its aspect ratio.
            canvas.drawBitmap(backgroundBitmap, null, new Rect(0, 0, viewWidth, viewHeight), null);
        }
        if (StringUtils.isEmpty(text)) {
            return;
        }
        TextPlacement placement = new TextPlacement();
        // Horizontal centring: 80 px of text in a 200 px view starts at x = 60.
        placement.x = (viewWidth - TextMeasureUtil.measureTextWidth(textPaint, text)) / 2;
        placement.y = 0;
        placement.height = viewHeight;
        placement.align = TextPlacement.Align.CENTER;
        // Turns the placement, which spans the full view height, and the font metrics into the x
        // and y passed to drawText.
        int[] offsets = TextMeasureUtil.computeTextOffsets(textPaint.getFontMetrics(), placement);
        canvas.drawText(text, offsets[0], offsets[1], textPaint);
    }

    @Override
    public void release() {
        if (backgroundBitmap != null) {
            // The field is cleared after recycling, so drawContent skips the image instead of
            // drawing a recycled bitmap.
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
    }
}
