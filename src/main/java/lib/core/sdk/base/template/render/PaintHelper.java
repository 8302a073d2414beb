/*
 * Turns template font, size and style values into settings on a caller's TextPaint. The style
 * picks a Typeface style constant, the font path picks a base face, and both are combined into the
 * paint along with the size and anti-aliasing.
 */
package lib.core.sdk.base.template.render;

import android.graphics.Typeface;
import android.text.TextPaint;

/**
 * Sets up a text paint from template values: font file (empty = default face), size and style
 * ("bold", "italic", "bold_italic", else normal).
 */
public class PaintHelper {
    public static void setupTextPaint(TextPaint paint, String font, float size, String style) {
        // The string literals are compared to style, so a null or unknown style leaves NORMAL.
        int flags = Typeface.NORMAL;
        if ("bold".equals(style)) {
            flags = Typeface.BOLD;
        } else if ("italic".equals(style)) {
            flags = Typeface.ITALIC;
        } else if ("bold_italic".equals(style)) {
            flags = Typeface.BOLD_ITALIC;
        }
        Typeface face = Typeface.DEFAULT;
        if (font != null && !font.isEmpty()) {
            // Typeface.createFromFile throws a RuntimeException when the file is missing or not a
            // font; the default face is used instead.
            try {
                face = Typeface.createFromFile(font);
            } catch (RuntimeException e) {
                face = Typeface.DEFAULT;
            }
        }
        paint.setAntiAlias(true);
        // Typeface.create applies the chosen style to the base face.
        paint.setTypeface(Typeface.create(face, flags));
        paint.setTextSize(size);
    }
}
