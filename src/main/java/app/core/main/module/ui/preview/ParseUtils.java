/*
 * Static parsers for template texts.
 */
package app.core.main.module.ui.preview;

import android.graphics.Color;

/**
 * Parsing of template values: colours ("#RRGGBB", "#AARRGGBB" or bare hex) and "x,y,w,h" lists.
 */
public class ParseUtils {

    /**
     * An empty or unreadable colour gives 0 (transparent).
     */
    public static int parseColor(String text) {
        if (text == null || text.trim().isEmpty()) {
            return 0;
        }
        String s = text.trim();
        if (!s.startsWith("#")) {
            // A bare "ff0000" becomes "#ff0000". A colour name such as "red" becomes "#red", which
            // Color.parseColor rejects, so it gives 0.
            s = "#" + s;
        }
        try {
            return Color.parseColor(s);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    public static int[] parseIntArray(String text) {
        // text must not be null. Each part is read as a float and cut toward zero, so "10.7, 20"
        // gives {10, 20}; an unreadable part throws NumberFormatException.
        String[] parts = text.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = (int) Float.parseFloat(parts[i].trim());
        }
        return values;
    }
}
