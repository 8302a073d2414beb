/*
 * An abstract holder of scale factors, offsets and unit that widgets read. All scales start at 1
 * and the offsets at 0, so an unset host lays widgets out at design size. Subclasses supply only
 * getBaseUrl.
 */
package app.core.main.module.ui.preview.widget;

/**
 * What a template widget is laid out against: the scale from the template's design size to the
 * overlay layout (screen) and to the player's picture (video, with its offset), the folder its
 * images are read from, and the speed unit the speed widget shows.
 */
public abstract class PreviewHost {
    public float screenScale = 1f;
    public float screenScaleX = 1f;
    public float screenScaleY = 1f;
    public float videoScaleX = 1f;
    public float videoScaleY = 1f;
    public int offsetX;
    public int offsetY;
    /**
     * Null until setUnit is called.
     */
    public String unit;

    public abstract String getBaseUrl();

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
