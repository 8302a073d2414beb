/*
 * Base widget configuration: parse reads a frame and common attributes from JSON, and layout turns
 * the raw frame into screen coordinates using scale factors from the PreviewHost. Subclasses
 * extend parse and layout by calling super first. They choose between screen and video layout by
 * overriding usesScreenLayout.
 */
package widget.config;

import app.core.main.module.ui.preview.ParseUtils;
import app.core.main.module.ui.preview.widget.PreviewHost;
import app.util.StringUtils;
import com.dalterex.app.ui.MyApplication;
import lib.base.util.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控件配置基类
 */
public abstract class Widget implements Cloneable {
    public boolean visible = true;
    /**
     * URL 浏览地址
     */
    public String icon;
    public int widgetType;
    /**
     * 控件名称，用于浏览的标签提示
     */
    public String name;
    /**
     * 控件的业务类型
     */
    public String bzType;
    public String label;
    public int rawX;
    public int rawY;
    public int rawWidth;
    public int rawHeight;
    /**
     * 屏幕坐标
     */
    public int screenX;
    public int screenY;
    public int screenWidth;
    public int screenHeight;
    /**
     * 背景图，URL地址
     */
    public String bgImage;
    /**
     * 背景色
     */
    public String bgColor;
    /**
     *  显示标识
     */
    public String showFlag;


    /**
     * The runtime class's simple name, such as LineWidget, used as the log tag.
     */
    public final String typeName = this.getClass().getSimpleName();

    public PreviewHost host;

    public Widget(PreviewHost host) {
        this.host = host;
    }

    /**
     * A string resource, read through the application context.
     */
    public static String getString(int resId) {
        return MyApplication.getAppContext().getString(resId);
    }

    public String resolveUrl(String url) {
        return host.getBaseUrl() + url;
    }

    public boolean isFullHd() {
        // True only for a raw frame of exactly 1920 by 1080.
        return rawWidth == 1920 && rawHeight == 1080;
    }

    public boolean usesScreenLayout() {
        return true;
    }

    public void layout() {
        if (usesScreenLayout()) {
            // Position scales per axis while size uses one uniform factor: rawX 100 at
            // screenScaleX 0.5 gives 50.
            this.screenX = (int) (rawX * host.screenScaleX);
            this.screenY = (int) (rawY * host.screenScaleY);
            this.screenWidth = (int) (rawWidth * host.screenScale);
            this.screenHeight = (int) (rawHeight * host.screenScale);
            Logger.debug(typeName, "screen size, width:"+ screenWidth+", height:"+ screenHeight+",x:"+ screenX+",y:"+ screenY);
        } else {
            // Video layout adds the host offset and scales the size per axis as well.
            this.screenX = host.offsetX + (int) (rawX * host.videoScaleX);
            this.screenY = host.offsetY + (int) (rawY * host.videoScaleY);
            this.screenWidth = (int) (rawWidth * host.videoScaleX);
            this.screenHeight = (int) (rawHeight * host.videoScaleY);
            Logger.debug(typeName, "video size, width:"+ screenWidth+", height:"+ screenHeight+",x:"+ screenX+",y:"+ screenY);
        }
    }

    @Override
    public Object clone() {
        // Widget implements Cloneable, so super.clone yields a shallow copy that shares host and
        // the other references; the fallback to this applies only if cloning is refused.
        Object ret = this;
        try {
            ret = super.clone();
        } catch (CloneNotSupportedException e) {
            //ignored
        }
        return ret;
    }


    public void parse(JSONObject jsonWidget) throws JSONException {
        // getString throws JSONException when frame is absent, and the array needs at least four
        // entries, read as x, y, width and height.
        int[] coordinates = ParseUtils.parseIntArray(jsonWidget.getString("frame"));
        rawX = coordinates[0];
        rawY = coordinates[1];
        rawWidth = coordinates[2];
        rawHeight = coordinates[3];
        // Screen values equal the raw ones until layout runs.
        screenX = rawX;
        screenY = rawY;
        screenWidth = rawWidth;
        screenHeight = rawHeight;
        widgetType = jsonWidget.optInt("widget_type");
        bzType  = jsonWidget.optString("bz_type");
        icon = resolveUrl(jsonWidget.optString("icon"));
        name = jsonWidget.optString("name");
        label = name;
        // A blank name makes the label fall back to the business type.
        if(StringUtils.isBlank(name)){
            label = bzType; //业务类型
        }
        bgImage = jsonWidget.optString("bg_img");
        bgColor = jsonWidget.optString("bg_color");
        showFlag  = jsonWidget.optString("show_flag");
    }
}
