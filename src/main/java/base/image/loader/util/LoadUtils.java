package base.image.loader.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

import base.image.loader.AppGlobals;

/**
 * Helpers of the network image views: URL check, interruptible delay, task start and the cache
 * lookup that may run off the main thread.
 */
public class LoadUtils {

    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Returns early, without error, when the thread is interrupted.
     */
    public static void sleep(long millis) {
        if (millis <= 0) {
            return;
        }
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // woken on purpose
        }
    }

    @SuppressWarnings("unchecked")
    public static void execute(AsyncTask task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The bitmap ImageLoader.get(url, listener) would take from the app cache, as a finished
     * container, or null when it is not cached. Unlike ImageLoader it may run on any thread.
     */
    public static ImageLoader.ImageContainer getCacheImageContainer(ImageLoader loader, String url) {
        String cacheKey = "#W0#H0#S" + ImageView.ScaleType.CENTER_INSIDE.ordinal() + url;
        Bitmap bitmap = AppGlobals.imageCache.getBitmap(cacheKey);
        return bitmap == null ? null : loader.new ImageContainer(bitmap, url, cacheKey, null);
    }
}
