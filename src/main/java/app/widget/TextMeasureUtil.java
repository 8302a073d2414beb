/*
 * Measures a string's pixel width and computes the x and baseline y for drawing text inside a
 * placement box.
 */
package app.widget;

import android.graphics.Paint;

import app.preview.template.layout.style.TextPlacement;

public class TextMeasureUtil {
    /**
     * Sums per-character widths, each rounded up first; widths 3.2 and 4.1 give 4 + 5 = 9. Null or
     * empty text gives 0.
     */
    public static int measureTextWidth(Paint paint, String text) {
        int width = 0;
        if (text != null && text.length() > 0) {
            int len = text.length();
            float[] widths = new float[len];
            paint.getTextWidths(text, widths);

            for (int i = 0; i < len; ++i) {
                width += (int) Math.ceil(widths[i]);
            }
        }
        return width;
    }


    /**
     * @return [0] x, [1] y;
     */
    public static int[] computeTextOffsets(Paint.FontMetrics metrics, TextPlacement placement) {
        int[] offset = new int[2];
        offset[0] = placement.x;
        // Centres the font box vertically: y + height/2 + (bottom − top)/2 − bottom, truncated.
        // With y 10, height 40, top −20, bottom 5: 10 + (int)(20 + 12.5 − 5) = 37.
        int baseline = placement.y + (int) (placement.height / 2 + ((metrics.bottom - metrics.top) / 2.0f - metrics.bottom));
        offset[1] = baseline;
        // Every align value leaves x at placement.x.
        switch (placement.align) {
            case LEFT:
            case RIGHT:
                offset[0] = placement.x;
                break;
        }
        return offset;
    }

}
