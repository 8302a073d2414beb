/*
 * Turns a numeric widget type code into a new renderer built with the given Context. Codes 1 to 9
 * each select one widget class, and any other code yields null, so callers must check the result
 * before using it.
 */
package app.widget;

import android.content.Context;

import app.chart.style.StyleRenderer;

import com.dalterex.app.ui.fw.gpstpl.widget.CarGroupWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.CommCurveWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.CommTxtImgWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.GsensorWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.GyroEventWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.GyroTrackWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.LaneLineWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.SpeedWidget;
import com.dalterex.app.ui.fw.gpstpl.widget.TrackWidget;

public class WidgetFactory {

    /**
     * Builds a new instance on every call; nothing is cached or shared between calls.
     */
    public static StyleRenderer createWidget(int type, Context context) {
        StyleRenderer renderer;
        switch (type) {
            case 1:
                renderer = new CommTxtImgWidget(context);
                break;
            case 2:
                renderer = new GsensorWidget(context);
                break;
            case 3:
                renderer = new TrackWidget(context);
                break;
            case 4:
                renderer = new SpeedWidget(context);
                break;
            case 5:
                renderer = new CommCurveWidget(context);
                break;
            case 6:
                renderer = new LaneLineWidget(context);
                break;
            case 7:
                renderer = new CarGroupWidget(context);
                break;
            case 8:
                renderer = new GyroEventWidget(context);
                break;
            case 9:
                renderer = new GyroTrackWidget(context);
                break;
            // Unknown codes, including 0 and negatives, return null instead of throwing.
            default:
                renderer = null;
        }
        return renderer;
    }

}
