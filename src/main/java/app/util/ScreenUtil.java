package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Screen metrics and dp/sp/px conversion, plus rendering a view to a bitmap.
 */
public final class ScreenUtil {

    private ScreenUtil() {
    }

    /** Nothing to set up: metrics are read from the context on each call. */
    public static void init(Context context) {
    }

    /** Nothing to attach: metrics are read from the context on each call. */
    public static void attachTo(Activity activity) {
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** dp to whole pixels, rounded. */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * getDisplayMetrics(context).density);
    }

    public static int dpToPxRounded(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /** Pixels to sp, rounded, e.g. for TextView.setTextSize. */
    public static int px2sp(Context context, float px) {
        return Math.round(px / getDisplayMetrics(context).scaledDensity);
    }

    /** A fractional pixel size rounded to whole pixels. */
    public static int toPixels(Context context, float px) {
        return Math.round(px);
    }

    /** Draws the view at its measured (wrap-content) size into a new bitmap. */
    public static Bitmap toBitmap(View view) {
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()),
                Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
