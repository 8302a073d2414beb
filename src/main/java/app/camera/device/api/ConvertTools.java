package app.camera.device.api;

import android.graphics.Rect;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import lib.base.util.Logger;

public class ConvertTools {
    public static String tag = "ConvertTools";
    public static String timeFormat = "yyyyMMdd'T'HHmmss";

    /**
     * Parse string to long time
     *
     * @param time format:"yyyyMMdd'T'HHmmss"
     * @return time in long, 0 if the string can't be parsed
     */
    public static long parseTime(String time) {
        // A new formatter is built on every call because SimpleDateFormat keeps mutable state.
        // Parsing uses the default time zone.
        SimpleDateFormat format = new SimpleDateFormat(timeFormat);
        try {
            return format.parse(time).getTime();
        } catch (ParseException e) {
            Logger.error(tag, e);
        }
        return 0;
    }


    /**
     * Centers the view area on the bitmap's aspect ratio by trimming the excess
     * height or width on both sides.
     */
    public static Rect cropRect(int bmpWidth, int bmpHeoght, int viewWidth, int viewHeight) {
        Rect dst = new Rect();
        int left = 0;
        int top = 0;
        // Compares aspect ratios by cross-multiplying, which keeps the math in integers. For
        // example, a 100x50 bitmap in a 100x100 view gives top = (100 - 50) / 2 = 25, so the
        // result is Rect(0, 25, 100, 75).
        if (viewWidth * bmpHeoght < viewHeight * bmpWidth) {
            top = (viewHeight - viewWidth * bmpHeoght / bmpWidth) / 2;
            viewHeight -= top;
        } else if ((viewWidth * bmpHeoght > viewHeight * bmpWidth)) {
            left = (viewWidth - viewHeight * bmpWidth / bmpHeoght) / 2;
            viewWidth -= left;
        }
        dst = new Rect(left, top, viewWidth, viewHeight);
        return dst;
    }


}
