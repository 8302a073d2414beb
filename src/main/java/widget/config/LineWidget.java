/*
 * Configures a route-line widget: parse reads line colours, width, text colour, font size and a
 * direction image from JSON. layout then scales the width and font size to the screen.
 */
package widget.config;

import app.core.main.module.ui.preview.ParseUtils;
import app.core.main.module.ui.preview.widget.PreviewHost;
import org.json.JSONException;
import org.json.JSONObject;

public class LineWidget extends Widget{

    public String directImg; //轨迹图片
    public int colorLineDrived;     //轨迹颜色
    public int colorLineUndrived;   //原有路线颜色
    public int lineWidth;
    public int rawLineWidth;

    public int textColor;     //文字颜色
    public int fontSize;
    public int rawFontSize;


    public LineWidget(PreviewHost previewHost) {
        super(previewHost);
    }

    @Override
    public void parse(JSONObject jsonWidget) throws JSONException {
        super.parse(jsonWidget);
        this.colorLineDrived = ParseUtils.parseColor(jsonWidget.optString("color_line_drived"));
        this.colorLineUndrived = ParseUtils.parseColor(jsonWidget.optString("color_line_undrived"));
        // The raw copy keeps the JSON value, default 2, so repeated layout calls scale from it
        // instead of compounding.
        this.lineWidth = rawLineWidth = jsonWidget.optInt("width_line", 2);
        this.textColor = ParseUtils.parseColor(jsonWidget.optString("color_text"));
        this.fontSize = rawFontSize = jsonWidget.optInt("font_size", 12);
        this.directImg = jsonWidget.optString("direct_img");
      }
    @Override
    public void layout() {
        super.layout();
        // The scaled result is truncated: width 2 at screenScale 1.5 gives 3, and font 12 gives
        // 18.
        this.lineWidth = (int) (rawLineWidth * host.screenScale);
        this.fontSize = (int)(rawFontSize * host.screenScale);
    }
}
