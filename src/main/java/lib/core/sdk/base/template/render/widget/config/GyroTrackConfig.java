/*
 * Holds the gyro track widget's values, read by parse from one widget JSON entry after the base
 * Widget fields, each with a default when its key is absent.
 */
package lib.core.sdk.base.template.render.widget.config;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.main.module.ui.preview.ParseUtils;
import app.core.main.module.ui.preview.widget.PreviewHost;
import widget.config.Widget;

/**
 * Gyro track widget config: line width, background and point images, passed/pending colours.
 */
public class GyroTrackConfig extends Widget {
    public float strokeWidth;
    public String backgroundImage;
    public String pointImage;
    public int passedColor;
    public int pendingColor;

    public GyroTrackConfig(PreviewHost host) {
        super(host);
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        // Must come first so the base widget fields are filled before the track values.
        super.parse(json);
        // Line width defaults to 3.
        strokeWidth = (float) json.optDouble("stroke_width", 3);
        // Absent image keys give empty names.
        backgroundImage = json.optString("background_img");
        pointImage = json.optString("point_img");
        // Both colours go through ParseUtils.parseColor, with the default string when the key is
        // absent.
        passedColor = ParseUtils.parseColor(json.optString("passed_color", "#FFFFFF"));
        pendingColor = ParseUtils.parseColor(json.optString("pending_color", "#66FFFFFF"));
    }
}
