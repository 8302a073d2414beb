/*
 * Reads the lane line widget's two colours from its JSON block after Widget's own fields, using a
 * default for each missing key.
 */
package lib.sdk.app.ui.gps.template.widget.config;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.main.module.ui.preview.widget.PreviewHost;
import widget.config.Widget;

/**
 * Lane line widget config: road and chevron colours as "RRGGBB" text (the widget adds the alpha).
 */
public class LaneLineConfig extends Widget {
    public String colorLineUndrived;
    public String colorLineDrived;

    public LaneLineConfig(PreviewHost host) {
        super(host);
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        colorLineUndrived = strip(json.optString("color_line_undrived", "FFFFFF"));
        colorLineDrived = strip(json.optString("color_line_drived", "00FF00"));
    }

    private static String strip(String color) {
        // Only one leading '#' is removed, so "#00FF00" and "00FF00" both give "00FF00".
        return color.startsWith("#") ? color.substring(1) : color;
    }
}
