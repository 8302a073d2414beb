package lib.common.app.ui.draw.gps.template.style;

/**
 * Colours (ARGB) of the AR car marks: accent (ring, arcs), speed text, panel, border and bars.
 */
public class GpsWidgetStyle {
    public int accentColor = 0xFF00E5FF;
    public int speedTextColor = 0xFFFFFFFF;
    public int panelColor = 0x99000000;
    public int borderColor = 0xFF00E5FF;
    public int barColor = 0xFF00E5FF;
}
