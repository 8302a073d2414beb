/*
 * Holds the layout values of the gyro event list widget, filled by parse from one widget JSON
 * entry. Each value falls back to a default when its key is absent. Eight marker and eight icon
 * image names map the keys marker_img1..8 and icon_img1..8 in order.
 */
package lib.core.sdk.base.template.render.widget.config;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.main.module.ui.preview.ParseUtils;
import app.core.main.module.ui.preview.widget.PreviewHost;
import widget.config.Widget;

/**
 * Gyro event list widget config: text colours and fonts, header, background and item images, and
 * one marker and one icon image per event type 1..8.
 */
public class GyroEventConfig extends Widget {
    /**
     * Both colours default to the same "#FFFFFF" string when their keys are absent.
     */
    public int textColor;
    public int labelColor;
    public String itemFont;
    public float itemTextSize;
    public String headerFont;
    public float headerTextSize;
    /**
     * Defaults to 24 when the key is absent.
     */
    public int headerLineHeight;
    public String backgroundImage;
    /**
     * Default to the widget's own raw size, set by super.parse.
     */
    public int backgroundWidth;
    public int backgroundHeight;
    /**
     * Defaults to 40.
     */
    public int itemHeight;
    public String itemBackgroundImage;
    /**
     * Icons default to 32x32.
     */
    public int iconWidth;
    public int iconHeight;
    /**
     * Offsets inside an item default to 8 for the icon and 48 for the text.
     */
    public int iconLeft;
    public int textLeft;
    public String markerImage1;
    public String markerImage2;
    public String markerImage3;
    public String markerImage4;
    public String markerImage5;
    public String markerImage6;
    public String markerImage7;
    public String markerImage8;
    public String iconImage1;
    public String iconImage2;
    public String iconImage3;
    public String iconImage4;
    public String iconImage5;
    public String iconImage6;
    public String iconImage7;
    public String iconImage8;

    public GyroEventConfig(PreviewHost host) {
        super(host);
    }

    @Override
    public void parse(JSONObject json) throws JSONException {
        // The base fields are parsed first, and the background size defaults below read rawWidth
        // and rawHeight from them, so this call must stay first.
        super.parse(json);
        // ParseUtils.parseColor receives the default string when the key is missing.
        textColor = ParseUtils.parseColor(json.optString("text_color", "#FFFFFF"));
        labelColor = ParseUtils.parseColor(json.optString("label_color", "#FFFFFF"));
        // An absent font key gives an empty name, which PaintHelper treats as the default face.
        itemFont = json.optString("item_font");
        // The text sizes default to 14 for items and 16 for the header.
        itemTextSize = (float) json.optDouble("item_text_size", 14);
        headerFont = json.optString("header_font");
        headerTextSize = (float) json.optDouble("header_text_size", 16);
        headerLineHeight = json.optInt("header_line_height", 24);
        // Image keys hold names only; an absent key gives an empty name.
        backgroundImage = json.optString("background_img");
        backgroundWidth = json.optInt("background_width", rawWidth);
        backgroundHeight = json.optInt("background_height", rawHeight);
        itemHeight = json.optInt("item_height", 40);
        itemBackgroundImage = json.optString("item_background_img");
        iconWidth = json.optInt("icon_width", 32);
        iconHeight = json.optInt("icon_height", 32);
        iconLeft = json.optInt("icon_left", 8);
        textLeft = json.optInt("text_left", 48);
        // Marker n comes from key "marker_img" + n, for n from 1 to 8.
        markerImage1 = json.optString("marker_img1");
        markerImage2 = json.optString("marker_img2");
        markerImage3 = json.optString("marker_img3");
        markerImage4 = json.optString("marker_img4");
        markerImage5 = json.optString("marker_img5");
        markerImage6 = json.optString("marker_img6");
        markerImage7 = json.optString("marker_img7");
        markerImage8 = json.optString("marker_img8");
        // Icon n comes from key "icon_img" + n, in the same numbering as the markers.
        iconImage1 = json.optString("icon_img1");
        iconImage2 = json.optString("icon_img2");
        iconImage3 = json.optString("icon_img3");
        iconImage4 = json.optString("icon_img4");
        iconImage5 = json.optString("icon_img5");
        iconImage6 = json.optString("icon_img6");
        iconImage7 = json.optString("icon_img7");
        iconImage8 = json.optString("icon_img8");
    }
}
