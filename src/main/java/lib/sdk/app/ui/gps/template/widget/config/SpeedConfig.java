/*
 * Fills the speed widget's fields from its JSON block after Widget's own fields. Numbers use
 * optInt or optDouble and colours go through ParseUtils.parseColor, so every key is optional.
 */
package lib.sdk.app.ui.gps.template.widget.config;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.main.module.ui.preview.ParseUtils;
import app.core.main.module.ui.preview.widget.PreviewHost;
import widget.config.Widget;

/**
 * Speed widget config: dial type 1 (background image, arc and needle image) or a ring dial, with
 * the colours and sizes of arc, ring, value and unit.
 */
public class SpeedConfig extends Widget {
    public int dialType;
    public int arcStrokeWidth;
    public String needleImage;
    public int arcColor;
    public int valueColor;
    public float valueSize;
    public int unitColor;
    public float unitSize;
    public int ringWidth;
    public int dialColor;
    public int ringColor;
    public float ringStrokeWidth;

    public SpeedConfig(PreviewHost host) {
        super(host);
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        super.parse(json);
        // A missing dial_type gives 0, so a config without the key is not dial type 1.
        dialType = json.optInt("dial_type");
        // Defaults for missing keys: arc stroke 6, value size 24, unit size 12, ring width 10 and
        // ring stroke 2.
        arcStrokeWidth = json.optInt("arc_stroke_width", 6);
        needleImage = json.optString("needle_img");
        arcColor = ParseUtils.parseColor(json.optString("arc_color"));
        // Value and unit colours default to "#FFFFFF". The arc, dial and ring colours have no
        // default, so a missing key passes an empty string to parseColor.
        valueColor = ParseUtils.parseColor(json.optString("value_color", "#FFFFFF"));
        valueSize = (float) json.optDouble("value_size", 24);
        unitColor = ParseUtils.parseColor(json.optString("unit_color", "#FFFFFF"));
        unitSize = (float) json.optDouble("unit_size", 12);
        ringWidth = json.optInt("ring_width", 10);
        dialColor = ParseUtils.parseColor(json.optString("dial_color"));
        ringColor = ParseUtils.parseColor(json.optString("ring_color"));
        ringStrokeWidth = (float) json.optDouble("ring_stroke_width", 2);
    }
}
