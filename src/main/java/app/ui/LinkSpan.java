/*
 * Clickable span whose look comes from its own fields: updateDrawState paints the link in color
 * and turns underlining on or off.
 */
package app.ui;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A clickable span drawn in its own colour, underlined or not; type tells the links of one text apart.
 */
public abstract class LinkSpan extends ClickableSpan {
    public int type;
    public int color;
    public boolean underline;

    public void setColor(int color) {
        this.color = color;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // color starts at 0, which Android reads as fully transparent, until setColor is called.
        ds.setColor(color);
        ds.setUnderlineText(underline);
    }
}
