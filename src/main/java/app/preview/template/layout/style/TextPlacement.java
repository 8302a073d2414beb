/*
 * Plain holder for a text box's position, height and alignment; the alignment is LEFT unless it is
 * set.
 */
package app.preview.template.layout.style;

/**
 * Where a line of text sits in a widget: the box's left x, top y, height, and its alignment.
 */
public class TextPlacement {
    public enum Align {
        LEFT, CENTER, RIGHT
    }

    public int x;
    public int y;
    public int height;
    public Align align = Align.LEFT;
}
