/*
 * Parses a template's JSON into design size, name and a list of widget configs, and acts as the
 * host that each widget config is built with. The caller sizes the template with setSize (overlay
 * area) and then setLayoutBounds (picture area). Both derive scale factors from the design size
 * and store them in fields inherited from PreviewHost. createConfig maps a widget_type number to
 * its config class, and parse calls it for every widget entry in order.
 */
package lib.core.app.module.osd.tpl.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.core.main.module.ui.preview.widget.PreviewHost;
import lib.core.sdk.base.template.render.widget.config.GyroEventConfig;
import lib.core.sdk.base.template.render.widget.config.GyroTrackConfig;
import lib.sdk.app.ui.gps.template.widget.config.LaneLineConfig;
import lib.sdk.app.ui.gps.template.widget.config.SpeedConfig;
import widget.config.LineWidget;
import widget.config.Widget;

/**
 * A data overlay template: its name, design size, the folder its images are in, and its widgets.
 * It is the host the widgets are laid out against: setSize gives the overlay layout's size,
 * setLayoutBounds the player's picture size and position.
 * JSON: {"name", "width", "height", "widgets":[{"widget_type", "frame":"x,y,w,h", ...}]}.
 */
public class DataTpl extends PreviewHost {
    public String tplName;
    public String baseUrl;
    /**
     * The defaults apply when the JSON has no width or height; these values are the divisors of
     * every scale factor below.
     */
    public int designWidth = 1920;
    public int designHeight = 1080;
    public List<Widget> widgets = new ArrayList<>();

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    public void setSize(int width, int height) {
        // A 1280x720 area on a 1920x1080 design gives 0.667 on both axes; a 960x720 area gives 0.5
        // and 0.667.
        screenScaleX = width / (float) designWidth;
        screenScaleY = height / (float) designHeight;
        // The smaller factor lets uniformly scaled content fit both axes: 0.5 in the 960x720
        // example.
        screenScale = Math.min(screenScaleX, screenScaleY);
    }

    public void setLayoutBounds(int width, int height, int left, int top) {
        // A size that is not positive makes the picture scales copy the screen scales and leaves
        // the offsets as they were, so setSize should come first.
        if (width <= 0 || height <= 0) {
            videoScaleX = screenScaleX;
            videoScaleY = screenScaleY;
            return;
        }
        videoScaleX = width / (float) designWidth;
        videoScaleY = height / (float) designHeight;
        // The offsets are the picture's left and top inside the layout, stored as given.
        offsetX = left;
        offsetY = top;
    }

    /**
     * Reads a template; images named in it are looked up under baseUrl (a folder path ending in "/").
     */
    public static DataTpl parse(String json, String baseUrl) throws JSONException {
        JSONObject root = new JSONObject(json);
        DataTpl tpl = new DataTpl();
        tpl.baseUrl = baseUrl;
        tpl.tplName = root.optString("name");
        // Missing size keys fall back to the same defaults as the fields.
        tpl.designWidth = root.optInt("width", 1920);
        tpl.designHeight = root.optInt("height", 1080);
        JSONArray array = root.optJSONArray("widgets");
        // A missing widgets array leaves the widget list empty; an entry that is not a JSON object
        // makes getJSONObject throw JSONException.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // A missing widget_type reads as 0, which falls to the default line/text config.
            Widget widget = createConfig(item.optInt("widget_type"), tpl);
            // The widget is created with this template as its host before parsing, and is added in
            // the order of the JSON array.
            widget.parse(item);
            tpl.widgets.add(widget);
        }
        return tpl;
    }

    /**
     * The config class of a widget type (see WidgetFactory): 4 speed, 6 lane line, 8 gyro events,
     * 9 gyro track; the others use the line/text config.
     */
    public static Widget createConfig(int widgetType, PreviewHost host) {
        // Unknown types are never rejected; every number not listed gets a LineWidget.
        switch (widgetType) {
            case 4:
                return new SpeedConfig(host);
            case 6:
                return new LaneLineConfig(host);
            case 8:
                return new GyroEventConfig(host);
            case 9:
                return new GyroTrackConfig(host);
            default:
                return new LineWidget(host);
        }
    }
}
